package com.lannovel.android.verification;

import com.lannovel.android.network.Callback;

import java.util.Map;

/**
 * Sends the OTP API's generate, verify and resend requests; each answer is parsed into the given
 * class and handed to the callback.
 */
public interface ApiManager {

    void callGenerateApi(Map params, Callback callback, Class responseClass);

    void callVerifyApi(Map params, Callback callback, Class responseClass);

    void callResendApi(Map params, Callback callback, Class responseClass);

    void cancel();
}
