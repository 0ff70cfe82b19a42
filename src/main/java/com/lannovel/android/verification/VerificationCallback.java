package com.lannovel.android.verification;

/**
 * The outcome of a Verification, reported to the screen that runs it.
 */
public interface VerificationCallback {

    void onVerificationComplete(String response);

    void onVerificationError(String error);

    void onVerificationTimeOut();
}
