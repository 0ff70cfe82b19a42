/*
 * Sends a Lannovel Request through Retrofit as a GET to the request's URL. An OkHttp interceptor
 * replaces the outgoing headers with the request's own. Each execute clones the shared client and
 * attaches a fresh interceptor holding that request. It then builds a Retrofit instance with a
 * placeholder base URL and a byte-array converter, and enqueues the call, whose result arrives as
 * raw bytes.
 */
package com.lannovel.android.network;

import android.util.Log;

import com.lannovel.android.network.converter.ResponseBodyConverter;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Collection;

import retrofit.Call;
import retrofit.Converter;
import retrofit.Retrofit;
import retrofit.http.GET;
import retrofit.http.Url;

class RetrofitImpl {
    private static final String TAG = "RetrofitNetworkManager";
    private static final String DUMMY_URL = "http://www.dummy.com";
    private OkHttpClient mClient = new OkHttpClient();

    public void cancel(Request request) {

    }

    public void cancelAll(Collection<? extends Request> requests) {

    }

    public void cancelWithTag(Object tag) {

    }

    public <T> void execute(Request request, final Callback<T> callback, ResponseBodyConverter<T> converter) {
        // The interceptor holds a single request, read when the call runs, so each call gets its
        // own interceptor on its own copy of the client.
        RequestInterceptor interceptor = new RequestInterceptor();
        interceptor.setRequest(request);
        // Cloning keeps interceptors off the shared mClient. Adding them to mClient itself would
        // stack one more interceptor on every call.
        OkHttpClient client = mClient.clone();
        client.interceptors().add(interceptor);
        Retrofit retrofitClient = new Retrofit.Builder().baseUrl(DUMMY_URL)
                .client(client)
                .addConverterFactory(new ByteConverter())
                .build();
        // General declares only GET, so the call is a GET whatever request.getMethod() says.
        Call<byte[]> call = retrofitClient.create(General.class).getData(request.getUrl());
        call.enqueue(new retrofit.Callback<byte[]>() {
            @Override
            public void onResponse(retrofit.Response<byte[]> response, Retrofit retrofit) {

            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    private class RequestInterceptor implements Interceptor {

        Request mRequest;
        @Override
        public com.squareup.okhttp.Response intercept(Chain chain) throws IOException {
            Log.d("Interceptor", "intercepting request ");

            // Request from the retrofit.
            com.squareup.okhttp.Request origialRequest = chain.request();

            // The Lannovel request's headers replace everything Retrofit set, rather than being
            // merged with it.
            com.squareup.okhttp.Headers headers = com.squareup.okhttp.Headers.of(mRequest.getHeaders().getHeaders());

            // The URL Retrofit resolved is rebuilt unchanged.
            HttpUrl.Builder urlBuilder = origialRequest.httpUrl().newBuilder();

            com.squareup.okhttp.RequestBody body = null;
            // For General's GET this branch is skipped, so no body goes out.
            if (!"get".equalsIgnoreCase(origialRequest.method())) {
                body = com.squareup.okhttp.RequestBody.create(MediaType.parse(mRequest.getContentType()), mRequest.getBody());
            }

            com.squareup.okhttp.Request request = origialRequest.newBuilder()
                    .headers(headers)
                    .method(origialRequest.method(), body)
                    .url(urlBuilder.build())
                    .build();

            return chain.proceed(request);
        }

        private void setRequest(Request request) {
            this.mRequest = request;
        }
    }

    interface General {
        @GET
        Call<byte[]> getData(@Url String url);
    }

    class ByteConverter extends Converter.Factory {

        @Override
        public Converter<ResponseBody, byte[]> fromResponseBody(Type type, Annotation[] annotations) {
            return new Converter<ResponseBody, byte[]>() {
                @Override
                public byte[] convert(ResponseBody value) throws IOException {
                    // Reads the whole response body into memory as the call's result.
                    return value.bytes();
                }
            };
        }

        @Override
        public Converter<byte[], RequestBody> toRequestBody(Type type, Annotation[] annotations) {
            // Null declines request body conversion, which getData never needs since it takes only
            // a URL.
            return null;
        }
    }
}
