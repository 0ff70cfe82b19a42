/*
 * Buffers a RequestBody in memory by letting it write into a byte array stream, then returns those
 * bytes.
 */
package com.lannovel.android.network.converter;

import com.lannovel.android.network.body.RequestBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Reads a RequestBody (bytes, a file...) into memory.
 */
public class GenericRequestBodyConverter implements RequestBodyConverter<RequestBody> {

    @Override
    public byte[] convert(RequestBody from) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            from.writeTo(os);
        } catch (IOException e) {
            // A failed write throws unchecked, keeping the IOException as its cause; partial bytes
            // are never returned.
            throw new IllegalArgumentException("Cannot read request body", e);
        }
        return os.toByteArray();
    }
}
