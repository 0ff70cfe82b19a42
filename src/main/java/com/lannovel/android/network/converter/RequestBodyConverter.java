package com.lannovel.android.network.converter;

/**
 * Turns a value into the bytes of a request body.
 */
public interface RequestBodyConverter<T> extends Converter<T, byte[]> {
}
