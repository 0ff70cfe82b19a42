package com.lannovel.android.network;

import android.util.Log;

import com.lannovel.android.network.converter.ResponseBodyConverter;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Executes Requests on an OkHttp client. Each call is tracked by its Request until it finishes, so
 * it can be cancelled or matched by the authenticator.
 */
public class OkHttpNetworkManagerImpl implements NetworkManager{

    private static final String TAG = "OkHttpNetworkManagerImpl";

    private OkHttpClient mClient;

    /**
     * Current network calls. Callers, dispatcher threads and the authenticator use it at once.
     */
    private Map<Request, OkHttpRequest> mOnGoingRequests;

    public OkHttpNetworkManagerImpl() {
        this(new OkHttpClient());
    }

    public OkHttpNetworkManagerImpl(OkHttpClient client) {
        Utils.throwIfNull(client, IllegalArgumentException.class, "Client cannot be null");
        mClient = client;
        mOnGoingRequests = new ConcurrentHashMap<Request, OkHttpRequest>();
    }

    @Override
    public void execute(Request request) {
        checkIfNullRequest(request);
        com.squareup.okhttp.Request okHttpRequestData = OkHttpUtils.getRequest(request);
        Call call = mClient.newCall(okHttpRequestData);

        OkHttpRequest okHttpCall = new OkHttpRequest(call, okHttpRequestData);
        // The entry keeps the wrapper until the call finishes, for cancel and the authenticator.
        mOnGoingRequests.put(request, okHttpCall);

        // There is no user callback here. RemoveEntryCallback only drops the map entry and closes
        // the body once the call finishes.
        call.enqueue(new RemoveEntryCallback(null, request, mOnGoingRequests));
    }

    @Override
    public void executeSynchronously(Request request) {
        checkIfNullRequest(request);
        com.squareup.okhttp.Request okHttpRequestData = OkHttpUtils.getRequest(request);
        Call call = mClient.newCall(okHttpRequestData);

        OkHttpRequest okHttpCall = new OkHttpRequest(call, okHttpRequestData);
        mOnGoingRequests.put(request, okHttpCall);

        // The result is discarded, its body closed to free the connection, and any I/O error is
        // ignored. The entry is removed either way.
        try {
            call.execute().body().close();
        } catch (IOException e) {
            // IGNORE
        }
        mOnGoingRequests.remove(request);
    }

    @Override
    public <T> void execute(Request request, Callback<T> callback, ResponseBodyConverter<T> converter) {
        checkIfNullRequest(request);
        com.squareup.okhttp.Request okHttpRequestData = OkHttpUtils.getRequest(request);
        Call call = mClient.newCall(okHttpRequestData);

        OkHttpRequest okHttpCall = new OkHttpRequest(call, okHttpRequestData);
        mOnGoingRequests.put(request, okHttpCall);

        OkHttpCallback<T> okHttpCallback = new OkHttpCallback<T>(callback, converter);
        call.enqueue(new RemoveEntryCallback(okHttpCallback, request, mOnGoingRequests));
    }

    @Override
    public <T> Response<T> executeSynchronously(Request request, ResponseBodyConverter<T> converter) throws NetworkException {
        checkIfNullRequest(request);
        com.squareup.okhttp.Request okHttpRequestData = OkHttpUtils.getRequest(request);
        Call call = mClient.newCall(okHttpRequestData);
        OkHttpRequest okHttpCall = new OkHttpRequest(call, okHttpRequestData);
        mOnGoingRequests.put(request, okHttpCall);
        try {
            com.squareup.okhttp.Response response = call.execute();
            mOnGoingRequests.remove(request);
            // Non-2xx statuses are thrown as NetworkException carrying the raw response, without
            // converting the body.
            if (response.isSuccessful()) {
                return new Response<T>(OkHttpUtils.getRawResponse(response), converter);
            } else {
                throw new NetworkException(new Response<Object>(OkHttpUtils.getRawResponse(response), null));
            }
        } catch (IOException e) {
            // Transport failures wrap the IOException as the cause.
            mOnGoingRequests.remove(request);
            throw new NetworkException("Failed to execute request", e);
        }
    }

    @Override
    public void cancel(Request request) {
        cancelInternal(request);
    }

    @Override
    public void cancelAll(Collection<? extends Request> requests) {
        for (Request request : requests) {
            cancelInternal(request);
        }
    }

    @Override
    public void cancelWithTag(Object tag) {
        // This reaches calls because OkHttpUtils.getRequest copies Request.getTag onto each OkHttp
        // request.
        mClient.cancel(tag);
    }

    @Override
    public void setAuthenticator(Authenticator authenticator) {
        // The adapter shares the live map so it can find the Request for a challenged response.
        // Each call replaces any earlier adapter.
        mClient.setAuthenticator(new OkHttpAuthenticatorAdapter(authenticator, mOnGoingRequests));
    }

    /**
     * This is a no-op for unknown and finished requests.
     */
    private void cancelInternal(Request request) {
        OkHttpRequest okHttpRequest = mOnGoingRequests.get(request);
        if (okHttpRequest != null) {
            okHttpRequest.call.cancel();
        }
    }

    private void checkIfNullRequest(Request request) {
        Utils.throwIfNull(request, IllegalArgumentException.class, "Request cannot be null");
    }

    static class OkHttpRequest {
        Call call;
        com.squareup.okhttp.Request request;

        OkHttpRequest(Call call, com.squareup.okhttp.Request request) {
            this.call = call;
            this.request = request;
        }
    }

    /**
     * Maps OkHttp outcomes: 2xx goes to onSuccess with the converted body, other statuses go to
     * onError with a NetworkException, and I/O failure (also while reading the body) goes to
     * onError with a NoConnectionException.
     */
    private class OkHttpCallback<T> implements com.squareup.okhttp.Callback {

        private Callback<T> mCallback;
        private ResponseBodyConverter<T> mConverter;

        OkHttpCallback(Callback<T> callback, ResponseBodyConverter<T> converter) {
            mCallback = callback;
            mConverter = converter;
        }

        @Override
        public void onResponse(com.squareup.okhttp.Response okHttpResponse) throws IOException {
            if (mCallback == null) {
                return;
            }
            try {
                if (okHttpResponse.isSuccessful()) {
                    mCallback.onSuccess(new Response<T>(OkHttpUtils.getRawResponse(okHttpResponse), mConverter));
                } else {
                    mCallback.onError(new NetworkException(new Response<Object>(OkHttpUtils.getRawResponse(okHttpResponse), null)));
                }
            } catch (IOException e) {
                // The body could not be read, so no answer came back.
                onFailure(okHttpResponse.request(), e);
            }
        }

        @Override
        public void onFailure(com.squareup.okhttp.Request request, IOException ex) {
            Log.d(TAG, "OkHttpResponse Failure");
            if (mCallback == null) {
                return;
            }
            mCallback.onError(new NoConnectionException("Failed to execute request", ex));
        }
    }

    /**
     * Delegates first and removes the entry afterwards, so the request is still tracked while the
     * wrapped callback runs. The response body is closed last, also when nothing read it.
     */
    private class RemoveEntryCallback implements com.squareup.okhttp.Callback {
        private com.squareup.okhttp.Callback mCallback;
        private Request mRequest;
        private Map<Request, OkHttpRequest> mReferenceMap;

        RemoveEntryCallback(com.squareup.okhttp.Callback callback, Request request, Map<Request, OkHttpRequest> map) {
            mCallback = callback;
            mRequest = request;
            mReferenceMap = map;
        }

        @Override
        public void onFailure(com.squareup.okhttp.Request request, IOException ex) {
            if (mCallback != null) {
                mCallback.onFailure(request, ex);
            }
            mReferenceMap.remove(mRequest);
        }

        @Override
        public void onResponse(com.squareup.okhttp.Response response) throws IOException {
            if (mCallback != null) {
                mCallback.onResponse(response);
            }
            mReferenceMap.remove(mRequest);
            response.body().close();
        }
    }
}
