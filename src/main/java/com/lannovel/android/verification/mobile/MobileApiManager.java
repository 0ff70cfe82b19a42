package com.lannovel.android.verification.mobile;

import com.lannovel.android.api.LannovelRequest;
import com.lannovel.android.network.Callback;
import com.lannovel.android.network.Method;
import com.lannovel.android.network.converter.GsonRequestBodyConverter;
import com.lannovel.android.network.converter.GsonResponseBodyConverter;
import com.lannovel.android.verification.ApiManager;

import java.util.Map;

/**
 * Builds and sends the three OTP POST requests with JSON bodies. Each response body is parsed into
 * the given class.
 */
public class MobileApiManager implements ApiManager {

    public static final String OTP_GENERATE = "https://api.verification.example/otp/generate";
    public static final String OTP_VERIFY = "https://api.verification.example/otp/verify";
    public static final String OTP_RESEND = "https://api.verification.example/otp/resend";
    /**
     * Holds only the latest request. Each call replaces it, so cancel reaches only that one.
     */
    protected LannovelRequest mCurrentRequest;

    /**
     * Makes generate api call
     *
     * @param params   parameters to send with request
     * @param callback callback to send response to
     */
    @Override
    public void callGenerateApi(final Map params, final Callback callback, Class responseClass) {

        // The three requests are identical apart from the URL.
        mCurrentRequest = new LannovelRequest.Builder()
                .setUrl(OTP_GENERATE)
                .setQDP(true)
                .setContentType("application/json")
                .setMethod(Method.POST)
                .appendBasicHeaders(true)
                .setBody(params, new GsonRequestBodyConverter())
                .build();

        mCurrentRequest.execute(callback, new GsonResponseBodyConverter(responseClass));
    }

    /**
     * Makes verify api call
     *
     * @param params   parameters to send with request
     * @param callback callback to send response to
     */
    @Override
    public void callVerifyApi(Map params, Callback callback, Class responseClass) {

        mCurrentRequest = new LannovelRequest.Builder()
                .setUrl(OTP_VERIFY)
                .setQDP(true)
                .setContentType("application/json")
                .setMethod(Method.POST)
                .appendBasicHeaders(true)
                .setBody(params, new GsonRequestBodyConverter())
                .build();

        mCurrentRequest.execute(callback, new GsonResponseBodyConverter(responseClass));
    }

    /**
     * Makes resend api call
     *
     * @param params   parameters to send with request
     * @param callback callback to send response to
     */
    @Override
    public void callResendApi(Map params, Callback callback, Class responseClass) {
        mCurrentRequest = new LannovelRequest.Builder()
                .setUrl(OTP_RESEND)
                .setQDP(true)
                .setContentType("application/json")
                .setMethod(Method.POST)
                .appendBasicHeaders(true)
                .setBody(params, new GsonRequestBodyConverter())
                .build();

        mCurrentRequest.execute(callback, new GsonResponseBodyConverter(responseClass));
    }

    /**
     * Cancels ongoing request
     */
    @Override
    public void cancel() {

        // Does nothing when no request has been sent yet.
        if (mCurrentRequest != null) {
            mCurrentRequest.cancel();
        }
    }
}
