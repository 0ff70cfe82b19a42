package com.lannovel.android.network.converter;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.nio.charset.Charset;

/**
 * Parses a UTF-8 JSON body into the given type (a class such as a DTO or Gson's JsonObject).
 */
public class GsonResponseBodyConverter<T> implements ResponseBodyConverter<T> {

    private final Type mType;

    public GsonResponseBodyConverter(Type type) {
        mType = type;
    }

    @Override
    public T convert(byte[] from) {
        return new Gson().fromJson(new String(from, Charset.forName("UTF-8")), mType);
    }
}
