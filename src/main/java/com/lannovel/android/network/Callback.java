package com.lannovel.android.network;

public interface Callback<T> {

    /**
     * A 2xx answer, its body converted by the converter given with the call.
     */
    void onSuccess(Response<T> response);

    /**
     * Any other status (the exception carries the response), or no answer at all
     * ({@link NoConnectionException}).
     */
    void onError(NetworkException e);
}
