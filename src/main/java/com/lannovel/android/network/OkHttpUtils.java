/*
 * Translates between the Lannovel Request and RawResponse types and OkHttp's. getRequest first
 * picks the HTTP method and body, then adds the URL, headers and tag. getRawResponse copies the
 * status, headers, content type and the fully read body. OkHttpNetworkManagerImpl and the
 * authenticator adapter run every outgoing request and every response they read through these.
 */
package com.lannovel.android.network;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.List;
import java.util.Map;

class OkHttpUtils {

    private OkHttpUtils() {

    }

    private static com.squareup.okhttp.Request.Builder getRequestBuilder(Request request) {
        com.squareup.okhttp.Request.Builder okRrequestBuilder;
        // POST, PUT, PATCH and DELETE get a body from getRequestBody. HEAD, GET and any other
        // listed method get none.
        switch (request.getMethod()) {

            case POST :
                okRrequestBuilder = new com.squareup.okhttp.Request.Builder()
                        .post(getRequestBody(request));
                break;
            case PUT:
                okRrequestBuilder = new com.squareup.okhttp.Request.Builder()
                        .put(getRequestBody(request));
                break;
            case PATCH:
                okRrequestBuilder = new com.squareup.okhttp.Request.Builder()
                        .patch(getRequestBody(request));
                break;
            case DELETE:
                okRrequestBuilder = new com.squareup.okhttp.Request.Builder().
                        delete(getRequestBody(request));
                break;
            case HEAD:
                okRrequestBuilder = new com.squareup.okhttp.Request.Builder()
                        .head()
                        ;
                break;
            case TRACE:
                // The exception comes out of getRequest, so in OkHttpNetworkManagerImpl it is
                // thrown before any Call is created or tracked.
                throw new UnsupportedOperationException("TRACE is not supported");
            case GET:
            // Any method without its own case is sent as GET.
            default:
                okRrequestBuilder = new com.squareup.okhttp.Request.Builder()
                        .get()
                ;
                break;
        }
        return okRrequestBuilder;
    }

    private static RequestBody getRequestBody(Request request) {
        byte[] bytes = request.getBody();
        if (bytes == null) {
            // A missing body is sent empty, since OkHttp requires one for POST, PUT and PATCH.
            bytes = new byte[0];
        }
        String contentType = request.getContentType();
        // With no content type, the body is sent without a media type.
        return RequestBody.create(contentType == null ? null : MediaType.parse(contentType), bytes);
    }

    public static com.squareup.okhttp.Request getRequest(Request lannovelRequest) {
        com.squareup.okhttp.Request.Builder builder = getRequestBuilder(lannovelRequest);
        builder.url(lannovelRequest.getUrl());
        if (lannovelRequest.getHeaders() != null) {
            for (Map.Entry<String, String> entry : lannovelRequest.getHeaders().getHeaders().entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        // The tag lets OkHttpNetworkManagerImpl.cancelWithTag reach this call through
        // OkHttpClient.cancel(tag).
        builder.tag(lannovelRequest.getTag());
        return builder.build();
    }

    public static RawResponse getRawResponse(com.squareup.okhttp.Response okHttpRes) throws IOException {
        RawResponse.Builder builder = new RawResponse.Builder();
        Map<String, List<String>> headerMap = okHttpRes.headers().toMultimap();
        if (headerMap != null) {
            for (Map.Entry<String, List<String>> entry : headerMap.entrySet()) {
                // Only the first value of each header survives. For example, two Set-Cookie lines
                // keep just the first one.
                builder.addHeader(entry.getKey(), entry.getValue().get(0));
            }
        }
        builder.statusCode(okHttpRes.code());
        // The content type comes from the body's media type, not from the headers, and is null
        // when either is missing.
        builder.contentType(okHttpRes.body() == null || okHttpRes.body().contentType() == null
                ? null : okHttpRes.body().contentType().toString());
        // bytes() reads the whole body into memory. A read failure, such as a dropped connection,
        // is thrown to the caller.
        builder.body(okHttpRes.body() == null ? null : okHttpRes.body().bytes());
        return builder.build();
    }
}
