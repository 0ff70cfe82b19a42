package com.lannovel.android.network;

/**
 * Asked when a call is challenged for authentication (401/403).
 */
public interface Authenticator {

    /**
     * Returns the request to send instead, or null to stop retrying.
     */
    Request authenticate(Request request, Response<?> response);
}
