/*
 * Wraps a RawResponse, exposing its headers, status code and content type. It converts the raw
 * body to T once, in the constructor, with the given converter. getBody returns null when the raw
 * body or the converter is null, as with error responses built with a null converter.
 */
package com.lannovel.android.network;

import com.lannovel.android.network.converter.ResponseBodyConverter;

import java.util.Map;

public class Response<T> {

    private RawResponse mResponse;
    private T mBody;

    public Response(RawResponse response, ResponseBodyConverter<T> bodyConverter) {
        if (response == null) {
            throw new IllegalArgumentException("Response cannot be null");
        }
        mResponse = response;
        if (mResponse.getBody() != null && bodyConverter != null) {
            mBody = bodyConverter.convert(mResponse.getBody());
        }
    }

    public Map<String, String> getHeaders() {
        return mResponse.getHeaders().getHeaders();
    }

    public T getBody() {
        return mBody;
    }

    public int getStatusCode() {
        return mResponse.getStatusCode();
    }

    public String getContentType() {
        return mResponse.getContentType();
    }

}
