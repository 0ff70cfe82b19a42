/*
 * Holds HTTP headers that can't change once built: the Builder collects name/value pairs in
 * insertion order, build freezes a copy, and newBuilder starts a new Builder from that copy so an
 * edited set can be made without touching the original.
 */
package com.lannovel.android.network;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Immutable HTTP headers, one value per name; a name added again replaces the earlier value.
 */
public class Headers {

    private final Map<String, String> mHeaders;

    private Headers(Builder builder) {
        // Copying before wrapping keeps later addHeader calls on the same builder from showing
        // through in a Headers already built from it.
        mHeaders = Collections.unmodifiableMap(new LinkedHashMap<String, String>(builder.headers));
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public Builder newBuilder() {
        return new Builder().addAll(mHeaders);
    }

    @Override
    public int hashCode() {
        return mHeaders.hashCode();
    }

    public static class Builder {

        private final Map<String, String> headers = new LinkedHashMap<String, String>();

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder addAll(Map<String, String> headers) {
            this.headers.putAll(headers);
            return this;
        }

        public Headers build() {
            return new Headers(this);
        }
    }
}
