/*
 * Decodes a response body as UTF-8 text.
 */
package com.lannovel.android.network.converter;

import java.nio.charset.Charset;

/**
 * The body as UTF-8 text.
 */
public class ToStringResponseBodyConverter implements ResponseBodyConverter<String> {

    @Override
    public String convert(byte[] from) {
        // Malformed bytes become replacement characters rather than an exception.
        return new String(from, Charset.forName("UTF-8"));
    }
}
