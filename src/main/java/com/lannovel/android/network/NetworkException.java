/*
 * Signals a failed network call: either it carries the server's Response for an unsuccessful
 * status, or a message and cause, in which case getResponse returns null.
 */
package com.lannovel.android.network;

public class NetworkException extends Exception {

    private Response mResponse;

    public NetworkException(Response response) {
        mResponse = response;
    }

    public NetworkException(String message) {
        super(message);
    }

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }

    public Response getResponse() {
        return mResponse;
    }
}
