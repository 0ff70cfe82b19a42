/*
 * Declares the calls an OTP login backend offers. Generate, verify and resend each send a
 * parameter map and deliver a response of the given class to the callback, and cancel stops the
 * pending request. The string constants are the map keys that callers use.
 */
package com.lannovel.tms.framework.network;

import android.content.Context;

import com.lannovel.tms.framework.network.utils.LannovelNetworkRequest;

import java.util.Map;

public interface TMSApiManager {
    String MOBILE = "mobile";
    String OTP_ID = "otpId";
    String OTP = "otp";
    String IS_OTP_REQUEST = "isOtpRequest";
    String LOGIN_ID = "loginId";
    String OTP_CLIENT_ID = "otpClientId";
    String PASSWORD = "password";
    String RESEND_OTP = "isResend";

    void callGenerateApi(Context activitycontext, Map params, Class responseClass, LannovelNetworkRequest.Callback callback);

    void callVerifyApi(Context activitycontext, Map params, Class responseClass, LannovelNetworkRequest.Callback callback);

    void callResendApi(Context activitycontext, Map params, Class responseClass, LannovelNetworkRequest.Callback callback);

    void cancel();
}
