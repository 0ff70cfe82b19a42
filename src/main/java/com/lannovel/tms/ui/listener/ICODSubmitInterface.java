package com.lannovel.tms.ui.listener;

/**
 * Lets the COD fragments hand their actions to the host activity.
 */
public interface ICODSubmitInterface {

    /** Reload the pending transactions. */
    void pullToRefresh();

    /** Go on to the hub manager / OTP step for the given total. */
    void proceedToOTP(double amount);

    /** Submit the handover with the OTP the chosen user entered. */
    void submit(String otpId, String otp, String userId);
}
