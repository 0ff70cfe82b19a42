/*
 * Bridges one library Request onto Volley. Method, URL and priority are read once, at
 * construction. Headers, body and tag are read from the wrapped request each time Volley asks for
 * them, so a request that VolleyRetryPolicy swaps in on an auth failure changes what the next
 * attempt sends. The raw NetworkResponse is kept when it is parsed and is handed whole to the
 * listener.
 */
package com.lannovel.android.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

class VolleyRequest extends com.android.volley.Request<byte[]> {

    interface Listener {
        void onSuccess(NetworkResponse response);
    }

    private Listener mListener;
    private Request mRequest;
    private com.android.volley.Request.Priority mPriority;
    private NetworkResponse mNetworkResponse;

    public VolleyRequest(Request request, Authenticator authenticator) {
        this(request, null, null, authenticator);
    }

    public VolleyRequest(Request request, Listener listener, com.android.volley.Response.ErrorListener errorListener, Authenticator authenticator) {
        super( VolleyUtils.getMethod(request.getMethod()), request.getUrl(), errorListener);
        // The policy keeps this instance so that it can replace mRequest during retries.
        VolleyRetryPolicy retryPolicy = new VolleyRetryPolicy(authenticator, this);
        setRetryPolicy(retryPolicy);

        mRequest = request;
        mListener = listener;
        mPriority = VolleyUtils.getPriority(mRequest.getPriority());
    }

    public Request getRequest() {
        return mRequest;
    }

    @Override
    protected com.android.volley.Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // Kept because deliverResponse only receives the body bytes, while the listener also needs
        // the status code and headers.
        mNetworkResponse = response;
        return com.android.volley.Response.success(mNetworkResponse.data, HttpHeaderParser.parseCacheHeaders(mNetworkResponse));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        // The listener is null for requests queued without a callback, and the response is then
        // dropped.
        if (mListener != null) {
            mListener.onSuccess(mNetworkResponse);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mRequest.getHeaders().getHeaders();
    }

    @Override
    public com.android.volley.Request.Priority getPriority() {
        return mPriority;
    }

    @Override
    public Object getTag() {
        return mRequest.getTag();
    }

    public void setRequest(Request request) {
        mRequest = request;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return mRequest.getBody();
    }

    @Override
    public String getBodyContentType() {
        return null;
    }
}
