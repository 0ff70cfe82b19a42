package com.lannovel.tms.framework.network.utils;

import android.net.Uri;

import com.lannovel.android.api.LannovelRequest;
import com.lannovel.android.network.Method;
import com.lannovel.android.network.NetworkException;
import com.lannovel.android.network.Response;
import com.lannovel.android.network.converter.GsonRequestBodyConverter;
import com.lannovel.android.network.converter.GsonResponseBodyConverter;
import com.lannovel.android.network.converter.ResponseBodyConverter;
import com.lannovel.android.network.converter.ToStringResponseBodyConverter;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * An app request over {@link LannovelRequest}. Method ints follow Volley's (0 GET, 1 POST, ...).
 * GET params go on the query; for the other methods the params are the JSON body. The answer is
 * handed over as the requested type: String, or parsed by Gson (JsonObject, a DTO class).
 */
public class LannovelNetworkRequest<T> {

    /**
     * The code onError gets when no answer came back (no connection, timeout).
     */
    public static final int NO_RESPONSE = 0;

    /**
     * The app-facing result; neither method is called when the request was built with a null
     * callback.
     */
    public interface Callback<T> {

        void onSuccess(T response);

        /**
         * A non-2xx status with the body text, or {@link #NO_RESPONSE} with no body.
         */
        void onError(int code, String body);
    }

    /**
     * Only JSON exists, and execute sends application/json for every non-GET request whatever
     * value the constructor got.
     */
    public enum ContentType {
        JSON
    }

    private final int mMethod;
    private final String mUrl;
    private final Type mType;
    private final Map<String, String> mHeaders;
    private final Map<String, ?> mParams;
    private final Callback<T> mCallback;
    private final boolean mIsQDP;
    /**
     * Defaults to true and is passed to appendBasicParams on every execute.
     */
    private boolean mBasicParamsRequired = true;
    /**
     * Replaced on every execute, so cancel acts on the latest request.
     */
    private LannovelRequest mRequest;

    public LannovelNetworkRequest(int method, String url, Type type, Map<String, String> headers,
                                  Map<String, ?> params, Callback<T> callback, boolean isQDP) {
        this(method, url, type, headers, params, callback, ContentType.JSON, isQDP);
    }

    public LannovelNetworkRequest(int method, String url, Type type, Map<String, String> headers,
                                  Map<String, ?> params, Callback<T> callback, ContentType contentType,
                                  boolean isQDP) {
        mMethod = method;
        mUrl = url;
        mType = type;
        mHeaders = headers;
        mParams = params;
        mCallback = callback;
        mIsQDP = isQDP;
    }

    public LannovelNetworkRequest<T> setBasicParamsRequired(boolean required) {
        mBasicParamsRequired = required;
        return this;
    }

    public void execute() {
        // The int is used as the enum position, so 0 gives GET and 1 gives POST; a value outside
        // the enum's range throws ArrayIndexOutOfBoundsException.
        Method method = Method.values()[mMethod];
        String url = mUrl;
        LannovelRequest.Builder builder = new LannovelRequest.Builder()
                .setMethod(method)
                .addHeaders(mHeaders)
                .appendBasicParams(mBasicParamsRequired)
                .setQDP(mIsQDP);
        if (method == Method.GET) {
            if (mParams != null) {
                // Each param is added to the query after String.valueOf, for example "…/tms/trips"
                // with {userId: 7} becomes "…/tms/trips?userId=7"; a null value is sent as the
                // text "null".
                Uri.Builder uri = Uri.parse(url).buildUpon();
                for (Map.Entry<String, ?> entry : mParams.entrySet()) {
                    uri.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
                url = uri.build().toString();
            }
        } else {
            // For any method other than GET, the whole params map becomes the Gson-serialized JSON
            // body.
            builder.setContentType("application/json").setBody(mParams, new GsonRequestBodyConverter());
        }
        mRequest = builder.setUrl(url).build();

        // Only the exact String.class gets the plain-text converter; any other Type, such as
        // JsonObject or a DTO class, is parsed by Gson into T.
        ResponseBodyConverter<T> converter = mType == String.class
                ? (ResponseBodyConverter<T>) new ToStringResponseBodyConverter()
                : new GsonResponseBodyConverter<T>(mType);
        mRequest.execute(new com.lannovel.android.network.Callback<T>() {
            @Override
            public void onSuccess(Response<T> response) {
                if (mCallback != null) {
                    mCallback.onSuccess(response.getBody());
                }
            }

            @Override
            public void onError(NetworkException e) {
                if (mCallback == null) {
                    return;
                }
                // When no response came back, onError gets NO_RESPONSE and a null body; otherwise
                // it gets the HTTP status and the body's toString, or null when there is no body.
                Response response = e.getResponse();
                if (response == null) {
                    mCallback.onError(NO_RESPONSE, null);
                } else {
                    mCallback.onError(response.getStatusCode(),
                            response.getBody() == null ? null : response.getBody().toString());
                }
            }
        }, converter);
    }

    /**
     * Cancels the request sent by the last execute; nothing happens before one.
     */
    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }
}
