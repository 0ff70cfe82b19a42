/*
 * Bridges OkHttp's authentication challenge to the app's Authenticator. It scans the
 * ongoing-request map shared with OkHttpNetworkManagerImpl to find the Lannovel Request behind the
 * challenged response. It passes that request and a body-less copy of the response to the
 * Authenticator, then turns any retry Request it returns back into an OkHttp request. Proxy
 * challenges are never retried.
 */
package com.lannovel.android.network;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.net.Proxy;
import java.util.Collections;
import java.util.Map;

class OkHttpAuthenticatorAdapter implements com.squareup.okhttp.Authenticator {

    private Authenticator mAuthenticator;

    private Map<Request, OkHttpNetworkManagerImpl.OkHttpRequest> mOnGoingRequest;

    public OkHttpAuthenticatorAdapter(Authenticator authenticator, Map<Request, OkHttpNetworkManagerImpl.OkHttpRequest> onGoingRequests) {
        mAuthenticator = authenticator;
        mOnGoingRequest = onGoingRequests;
    }

    @Override
    public com.squareup.okhttp.Request authenticate(Proxy proxy, com.squareup.okhttp.Response response) throws IOException {

        // Find Lannovel request which is associated with this OkHttp response.
        Request lannovelRequest = null;
        for (Map.Entry<Request, OkHttpNetworkManagerImpl.OkHttpRequest> entry : Collections.unmodifiableMap(mOnGoingRequest).entrySet()) {
            OkHttpNetworkManagerImpl.OkHttpRequest okHttpRequest = entry.getValue();
            // Matches by reference: the map holds the exact OkHttp request object each Call was
            // created from.
            if (response.request() == okHttpRequest.request) {
                lannovelRequest = entry.getKey();
                break;
            }
        }

        Request retryRequest = null;
        if (lannovelRequest != null
                && mAuthenticator != null) {
            // Read from a copy with an empty body: OkHttp hands this same response, body unread, to
            // the caller when no retry follows.
            com.squareup.okhttp.Response copy = response.newBuilder()
                    .body(ResponseBody.create(response.body().contentType(), new byte[0])).build();
            Response<Object> originalResponse = new Response<Object>(OkHttpUtils.getRawResponse(copy), null);
            retryRequest = mAuthenticator.authenticate(lannovelRequest, originalResponse);
        }

        // Null tells OkHttp not to retry, so the challenge response goes back to the caller. That
        // happens when no entry matched, no Authenticator is set, or it declined.
        if (retryRequest == null) {
            return null;
        }
        return OkHttpUtils.getRequest(retryRequest);
    }

    @Override
    public com.squareup.okhttp.Request authenticateProxy(Proxy proxy, com.squareup.okhttp.Response response) throws IOException {
        // Always null, so a proxy authentication challenge is never answered with a retry.
        return null;
    }
}
