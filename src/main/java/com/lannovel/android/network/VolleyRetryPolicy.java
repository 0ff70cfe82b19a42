package com.lannovel.android.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;

public class VolleyRetryPolicy extends DefaultRetryPolicy {

    /**
     * DefaultRetryPolicy adds timeout × multiplier before each retry, so a multiplier of 1 doubles
     * it: 7500, then 15000, then 30000 ms over three attempts.
     */
    public static final float DEFAULT_BACKOFF_MULTIPLIER = 1f;
    public static final int DEFAULT_TIMEOUT_MS = 7500;
    public static final int DEFAULT_MAX_RETRIES = 2;

    private Authenticator mAuthenticator;
    private VolleyRequest mVolleyRequest;

    public VolleyRetryPolicy(Authenticator authenticator, VolleyRequest volleyRequest) {
        super(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULTIPLIER);

        mAuthenticator = authenticator;
        mVolleyRequest = volleyRequest;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        // On an auth failure the authenticator builds the request for the next attempt. A null
        // result ends retrying at once with this error, so the caller still gets its response.
        if (error instanceof AuthFailureError && mAuthenticator != null) {
            Response response = VolleyUtils.getResponse(error.networkResponse, null);
            Request request = mAuthenticator.authenticate(mVolleyRequest.getRequest(), response);
            if (request == null) {
                throw error;
            }

            mVolleyRequest.setRequest(request);
        }

        // Auth retries still count against DEFAULT_MAX_RETRIES. When they run out, the error is
        // rethrown here.
        super.retry(error);
    }
}
