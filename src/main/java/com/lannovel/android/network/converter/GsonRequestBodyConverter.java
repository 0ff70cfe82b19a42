package com.lannovel.android.network.converter;

import com.google.gson.Gson;

import java.nio.charset.Charset;

/**
 * Any object (a Map, a model) as UTF-8 JSON.
 */
public class GsonRequestBodyConverter implements RequestBodyConverter<Object> {

    @Override
    public byte[] convert(Object from) {
        return new Gson().toJson(from).getBytes(Charset.forName("UTF-8"));
    }
}
