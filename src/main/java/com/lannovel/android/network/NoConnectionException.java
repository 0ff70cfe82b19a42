package com.lannovel.android.network;

/**
 * No answer came back from the server (refused connection, unknown host, I/O failure).
 */
public class NoConnectionException extends NetworkException {

    public NoConnectionException(Response response) {
        super(response);
    }

    public NoConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
