package com.lannovel.android.verification;

/**
 * The user's actions on the verification view, reported by the ViewManager to the flow.
 */
public interface ViewCallback {

    void onOtpEntered(String otp);

    void onResendClick();

    void onTimeOut();

    void onResendVerificationEmail();

    void onCancel(Object tag);
}
