/*
 * Adapts the library's NetworkManager calls onto Volley: each request is wrapped in a
 * VolleyRequest and added to the queue obtained from VolleyManager, and cancellation goes through
 * that same queue, matching by wrapped request or by tag. Callback-based calls attach a success
 * listener, which converts the raw NetworkResponse with the given converter, and an error
 * listener, which turns a VolleyError into a NetworkException. The authenticator set here is
 * passed to each VolleyRequest built afterwards. Both synchronous methods throw.
 */
package com.lannovel.android.network;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.lannovel.android.network.converter.ResponseBodyConverter;

import java.util.Collection;

public class VolleyNetworkManagerImpl implements NetworkManager {

    private Context mContext;
    private Authenticator mAuthenticator;

    public VolleyNetworkManagerImpl(Context context) {
        // Keeps the application context so that this long-lived manager does not hold on to an
        // Activity or other short-lived context passed in.
        mContext = context.getApplicationContext();
    }

    @Override
    public void setAuthenticator(Authenticator authenticator) {
        // Only requests built after this call get the new authenticator; requests already queued
        // keep the one they were created with.
        mAuthenticator = authenticator;
    }

    @Override
    public void cancelAll(Collection<? extends Request> requests) {
        VolleyManager.getInstance(mContext).getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(com.android.volley.Request<?> request) {
                // Matches by the wrapped request through Collection.contains, so equality follows
                // the caller's Request type; a null collection cancels nothing.
                return requests != null
                        && request instanceof VolleyRequest
                        && requests.contains(((VolleyRequest) request).getRequest());
            }
        });
    }

    @Override
    public void cancel(final Request cancelRequest) {
        VolleyManager.getInstance(mContext).getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(com.android.volley.Request<?> request) {
                // Uses identity, so only the exact Request instance that was passed to execute is
                // cancelled, not an equal copy.
                return request instanceof VolleyRequest
                        && ((VolleyRequest) request).getRequest() == cancelRequest;
            }
        });
    }

    @Override
    public void cancelWithTag(Object tag) {
        // Volley compares this against VolleyRequest.getTag, which returns the wrapped request's
        // tag.
        VolleyManager.getInstance(mContext).getRequestQueue().cancelAll(tag);
    }

    @Override
    public void execute(Request request) {
        // No listeners are attached, so VolleyRequest.deliverResponse drops a successful response.
        VolleyRequest volleyRequest = new VolleyRequest(request, mAuthenticator);
        VolleyManager.getInstance(mContext).getRequestQueue().add(volleyRequest);
    }

    @Override
    public void executeSynchronously(Request request) {
        throw new UnsupportedOperationException("Synchronous Requests are not supported");
    }

    @Override
    public <T> void execute(Request request, Callback<T> callback, ResponseBodyConverter<T> converter) {
        VolleyRequest volleyRequest = new VolleyRequest(request, new VolleyListener<T>(callback, converter), new VolleyErrorListener(callback), mAuthenticator);
        VolleyManager.getInstance(mContext).getRequestQueue().add(volleyRequest);
    }

    @Override
    public <T> Response<T> executeSynchronously(Request request, ResponseBodyConverter<T> responseConverter) {
        throw new UnsupportedOperationException("Synchronous Requests are not supported");
    }

    private class VolleyListener<T> implements VolleyRequest.Listener {

        private Callback<T> mCallback;
        private ResponseBodyConverter<T> mConverter;

        VolleyListener(Callback<T> callback, ResponseBodyConverter<T> converter) {
            mCallback = callback;
            mConverter = converter;
        }

        @Override
        public void onSuccess(NetworkResponse responseData) {
            if (mCallback == null) {
                return;
            }

            Response<T> response = VolleyUtils.getResponse(responseData, mConverter);
            mCallback.onSuccess(response);
        }
    }

    private class VolleyErrorListener implements com.android.volley.Response.ErrorListener {

        private Callback mCallback;

        VolleyErrorListener(Callback callback) {
            mCallback = callback;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (mCallback == null) {
                return;
            }

            // networkResponse is null when no reply arrived, for example with no connection;
            // getRawResponse then yields an empty response instead of failing.
            Response<String> response = VolleyUtils.getErrorResponse(error.networkResponse);
            NetworkException exception = VolleyUtils.getNetworkException(error, response);
            mCallback.onError(exception);
        }
    }
}
