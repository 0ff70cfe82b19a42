/*
 * Carries one HTTP answer as a value built through its Builder, whose headers go into a
 * Headers.Builder that is frozen only when build runs. Any field left unset keeps its default:
 * status 0, no headers, and a null content type and body.
 */
package com.lannovel.android.network;

import java.util.Map;

/**
 * An HTTP answer as received: status, headers, content type and body bytes.
 */
public class RawResponse {

    private final int mStatusCode;
    private final Headers mHeaders;
    private final String mContentType;
    private final byte[] mBody;

    private RawResponse(Builder builder) {
        mStatusCode = builder.statusCode;
        // Headers are frozen here, so headers added to the builder after build don't appear in
        // this response.
        mHeaders = builder.headers.build();
        mContentType = builder.contentType;
        // The body array is stored and handed out by getBody as the same array the builder got, so
        // changing it changes this response.
        mBody = builder.body;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public Headers getHeaders() {
        return mHeaders;
    }

    public String getContentType() {
        return mContentType;
    }

    public byte[] getBody() {
        return mBody;
    }

    /**
     * Built empty (status 0, no headers, no body) when nothing came back.
     */
    public static class Builder {

        private int statusCode;
        private Headers.Builder headers = new Headers.Builder();
        private String contentType;
        private byte[] body;

        public Builder statusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.addHeader(name, value);
            return this;
        }

        /**
         * Volley may hand over a response without a header map.
         */
        public Builder addHeaders(Map<String, String> headers) {
            if (headers != null) {
                this.headers.addAll(headers);
            }
            return this;
        }

        public Builder contentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder body(byte[] body) {
            this.body = body;
            return this;
        }

        public RawResponse build() {
            return new RawResponse(this);
        }
    }
}
