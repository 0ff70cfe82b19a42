package com.lannovel.android.verification;

/**
 * What VerificationService reports to the flow bound to it.
 */
public interface ServiceCallback {

    void onVerificationStart(String otp);

    void onVerificationSuccess(String response);

    void onVerificationError(String message);
}
