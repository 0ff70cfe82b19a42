package com.lannovel.tms.model.constants;

public enum RuntimePermissionCode {
    /**
     * Request codes 5000 to 5007 are all distinct, so each permission result maps back to one
     * request.
     */
    LOCATION(5000),
    FILE(5001),
    CALL(5002),
    CAMERA(5003),
    WRITE_SETTING(5004),
    FILE_N_CAMERA(5005),
    ALL(5006),
    SMS(5007),
    ;
    private int value;

    public int getValue() {
        return value;
    }

    RuntimePermissionCode(int value) {
        this.value = value;
    }

}
