package com.lannovel.android.verification;

/**
 * Receives the verification flow's analytics events; the client app hands one in through
 * VerificationManager.
 */
public interface AnalyticsHelper {

    void onOtpTriggered();

    void onVerificationScreenShown();

    void onOtpVerificationStart(boolean fromClient);

    void onOtpVerificationSuccess(boolean fromClient);

    void onEnterManuallyClicked();

    void onVerificationError();

    void onVerificationComplete();
}
