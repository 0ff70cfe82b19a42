/*
 * Describes one HTTP call: its URL, headers, body bytes, method, priority, tag and content type.
 * It is assembled through Builder, which defaults to GET and MEDIUM. The constructor reconciles
 * the content type with the headers in initContentType. Requests order by Priority value, hash by
 * URL, headers and body, and serve as keys of the manager's ongoing-request map.
 */
package com.lannovel.android.network;

import com.lannovel.android.network.body.RequestBody;
import com.lannovel.android.network.converter.GenericRequestBodyConverter;
import com.lannovel.android.network.converter.RequestBodyConverter;

import java.util.Arrays;
import java.util.Map;

public class Request implements Comparable<Request> {

    public enum Priority {
        /**
         * compareTo subtracts these values, so only their order matters. For example, IMMEDIATE
         * against LOW gives 40 - 10 = 30.
         */
        LOW(10), MEDIUM(20), HIGH(30), IMMEDIATE(40);

        int value;
        Priority(int value) {
            this.value = value;
        }
    }

    /**
     * Url.
     */
    private String mUrl;

    /**
     * Http headers.
     */
    private Headers mHeaders;

    /**
     * Body.
     */
    private byte[] mBody;

    /**
     * Http method
     */
    private Method mMethod;

    /**
     * Request priority
     */
    private Priority mPriority;

    /**
     * Object tag.
     */
    private Object mTag;

    /**
     * Content type.
     */
    private String mContentType;

    /**
     * Builder starts with an empty Headers.Builder and setHeaders ignores null, so mHeaders is set
     * before initContentType reads it.
     */
    Request(Builder builder) {
        mUrl = builder.url;
        mHeaders = builder.headers.build();
        mBody = builder.body;
        mMethod = builder.method;
        mContentType = builder.contentType;
        mPriority = builder.priority;
        mTag = builder.tag;
        initContentType();
    }

    private void initContentType() {
        // With no explicit content type, a header named content-type in any letter case supplies
        // it. For example, "content-type: text/plain" yields "text/plain". With one set, it is
        // instead added as a Content-Type header so the sent request carries it.
        if (mContentType == null && mHeaders != null) {
            for (Map.Entry<String, String> entry : mHeaders.getHeaders().entrySet()) {
                if ("content-type".equalsIgnoreCase(entry.getKey())) {
                    mContentType = entry.getValue();
                    return;
                }
            }
        } else if (mContentType != null) {
            putHeader("Content-Type", mContentType);
        }
    }

    public String getUrl() {
        return mUrl;
    }

    public Headers getHeaders() {
        return mHeaders;
    }

    public byte[] getBody() {
        return mBody;
    }

    public Method getMethod() {
        return mMethod;
    }

    public Priority getPriority() {
        return mPriority;
    }

    public Object getTag() {
        return mTag;
    }

    public String getContentType() {
        return mContentType;
    }

    public void putHeader(String name, String value) {
        // hashCode includes the headers, so adding one changes this request's hash.
        mHeaders = mHeaders.newBuilder().addHeader(name, value).build();
    }

    public void putHeaders(Map<String, String> headers) {
        mHeaders = mHeaders.newBuilder().addAll(headers).build();
    }

    public Builder newBuilder() {
        // Every field is carried over and the body array is shared by reference. The new request
        // runs initContentType again with the copied content type.
        Builder builder = new Builder();
        builder.url = mUrl;
        builder.headers = mHeaders.newBuilder();
        builder.body = mBody;
        builder.method = mMethod;
        builder.contentType = mContentType;
        builder.priority = mPriority;
        builder.tag = mTag;
        return builder;
    }

    public static class Builder {

        private String url;
        private Headers.Builder headers;
        private byte[] body;
        private Method method;
        private String contentType;
        private Request.Priority priority;
        private Object tag;

        public Builder() {
            headers = new Headers.Builder();
            method = Method.GET;
            priority = Priority.MEDIUM;
        }

        public Builder setMethod(Method method) {
            this.method = method;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setHeaders(Headers headers) {
            // Null keeps the headers gathered so far instead of clearing them.
            this.headers = headers == null ? this.headers : headers.newBuilder();
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.addHeader(name, value);
            return this;
        }

        public Builder setBody(RequestBody requestBody) {
            // A null body clears the content type too, unlike the other two setBody overloads,
            // which leave it as is.
            if (requestBody == null) {
                body = null;
                setContentType(null);
            } else {
                body = new GenericRequestBodyConverter().convert(requestBody);
                setContentType(requestBody.getContentType());
            }
            return this;
        }

        public <T> Builder setBody(T source, RequestBodyConverter<T> converter) {
            // The converter is required even when source is null. This overload never touches the
            // content type.
            if (converter == null) {
                throw new IllegalArgumentException("Converter cannot be null");
            }
            if (source == null) {
                body = null;
            } else {
                body = converter.convert(source);
            }
            return this;
        }

        public Builder setBody(byte[] body) {
            // The array is stored as given, not copied, and the built Request holds the same
            // array.
            this.body = body;
            return this;
        }

        public Builder setPriority(Request.Priority priority) {
            this.priority = priority;
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }

    @Override
    public int compareTo(Request another) {
        // Ascending order puts lower priority first. For example, HIGH against MEDIUM gives 30 -
        // 20 = 10, so HIGH sorts after MEDIUM.
        return this.mPriority.value - another.mPriority.value;
    }

    @Override
    public int hashCode() {
        // Only URL, headers and body count, and null ones are skipped. equals is inherited from
        // Object, so distinct requests with equal hashes stay distinct map keys.
        int result = 17;

        if (mUrl != null) {
            result = 31 * result + mUrl.hashCode();
        }

        if (mHeaders != null) {
            result = 31 * result + mHeaders.hashCode();
        }

        if (mBody != null) {
            result = 31 * result + Arrays.hashCode(mBody);
        }
        return result;
    }
}
