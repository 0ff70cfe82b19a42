package com.lannovel.android.network;

class Utils {

    private Utils() {
    }

    /**
     * Throws an exception of the given type (built with its String constructor) when the object is
     * null.
     */
    static void throwIfNull(Object object, Class<? extends RuntimeException> type, String message) {
        if (object != null) {
            return;
        }
        RuntimeException exception;
        try {
            exception = type.getConstructor(String.class).newInstance(message);
        } catch (Exception e) {
            exception = new IllegalArgumentException(message);
        }
        throw exception;
    }
}
