/*
 * Single enum constant holding the AnalyticsHelper the verification flow reports to; it starts
 * with a helper whose methods do nothing, so events can be sent before the client app sets its
 * own.
 */
package com.lannovel.android.verification;

/**
 * Holds the analytics helper that the client app sets; until it sets one, events go nowhere.
 */
public enum VerificationManager {
    INSTANCE;

    private AnalyticsHelper mAnalyticsHelper = new AnalyticsHelper() {
        public void onOtpTriggered() {
        }

        public void onVerificationScreenShown() {
        }

        public void onOtpVerificationStart(boolean fromClient) {
        }

        public void onOtpVerificationSuccess(boolean fromClient) {
        }

        public void onEnterManuallyClicked() {
        }

        public void onVerificationError() {
        }

        public void onVerificationComplete() {
        }
    };

    public AnalyticsHelper getAnalyticsHelper() {
        return mAnalyticsHelper;
    }

    /**
     * Passing null replaces the no-op helper, and getAnalyticsHelper then returns null.
     */
    public void setAnalyticsHelper(AnalyticsHelper analyticsHelper) {
        mAnalyticsHelper = analyticsHelper;
    }
}
