package com.lannovel.android.verification.generate;

/**
 * One error of an OTP API answer.
 */
public class OtpError {

    public String message;
}
