package com.lannovel.android.network.converter;

/**
 * Turns the bytes of a response body into a value.
 */
public interface ResponseBodyConverter<T> extends Converter<byte[], T> {
}
