package com.lannovel.android.api;

import android.content.Context;

import com.lannovel.android.network.Callback;
import com.lannovel.android.network.Method;
import com.lannovel.android.network.NetworkManager;
import com.lannovel.android.network.Request;
import com.lannovel.android.network.VolleyNetworkManagerImpl;
import com.lannovel.android.network.converter.RequestBodyConverter;
import com.lannovel.android.network.converter.ResponseBodyConverter;

import java.util.Collections;
import java.util.Map;

/**
 * A request of the app, sent through the library's Volley manager, so callbacks arrive on the
 * main thread. {@link #init} must run once at app start.
 */
public class LannovelRequest {

    /**
     * Setting that points every request at another server: its value (e.g.
     * "http://127.0.0.1:8123") replaces the scheme, host and port of each URL.
     */
    static final String API_HOST_PROPERTY = "lannovel.api.host";

    private static NetworkManager sNetworkManager;
    private static Map<String, String> sClientHeaders = Collections.emptyMap();

    private final Request mRequest;

    private LannovelRequest(Request request) {
        mRequest = request;
    }

    /**
     * Sets up the manager that sends every request, and the client headers that QDP requests and
     * requests with basic headers carry.
     */
    public static void init(Context context, Map<String, String> clientHeaders) {
        sNetworkManager = new VolleyNetworkManagerImpl(context);
        sClientHeaders = clientHeaders;
    }

    /**
     * Sends the request and drops the answer.
     */
    public void execute() {
        sNetworkManager.execute(mRequest);
    }

    public <T> void execute(Callback<T> callback, ResponseBodyConverter<T> converter) {
        sNetworkManager.execute(mRequest, callback, converter);
    }

    public void cancel() {
        sNetworkManager.cancel(mRequest);
    }

    public static class Builder {

        private final Request.Builder mBuilder = new Request.Builder();
        private String mUrl;
        private Map<String, String> mHeaders = Collections.emptyMap();
        private boolean mQDP;
        private boolean mBasicHeaders;

        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }

        public Builder setMethod(Method method) {
            mBuilder.setMethod(method);
            return this;
        }

        /**
         * The Content-Type of the body.
         */
        public Builder setContentType(String contentType) {
            mBuilder.setContentType(contentType);
            return this;
        }

        public Builder addHeaders(Map<String, String> headers) {
            mHeaders = headers;
            return this;
        }

        public Builder setBody(byte[] body) {
            mBuilder.setBody(body);
            return this;
        }

        public <T> Builder setBody(T source, RequestBodyConverter<T> converter) {
            mBuilder.setBody(source, converter);
            return this;
        }

        /**
         * A QDP request carries the client headers given to {@link LannovelRequest#init}.
         */
        public Builder setQDP(boolean qdp) {
            mQDP = qdp;
            return this;
        }

        /**
         * The basic headers are the same client headers.
         */
        public Builder appendBasicHeaders(boolean append) {
            mBasicHeaders = append;
            return this;
        }

        /**
         * The app defines no basic params, so this adds nothing to the request.
         */
        public Builder appendBasicParams(boolean append) {
            return this;
        }

        /**
         * Headers given to addHeaders win over the client headers of the same name.
         */
        public LannovelRequest build() {
            if (mQDP || mBasicHeaders) {
                for (Map.Entry<String, String> entry : sClientHeaders.entrySet()) {
                    mBuilder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
                mBuilder.addHeader(entry.getKey(), entry.getValue());
            }
            String host = System.getProperty(API_HOST_PROPERTY);
            mBuilder.setUrl(host == null ? mUrl : mUrl.replaceFirst("^[^:/]+://[^/]+", host));
            return new LannovelRequest(mBuilder.build());
        }
    }
}
