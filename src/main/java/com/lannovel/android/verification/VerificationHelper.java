/*
 * Holds shared constants for launching verification and reading its result. It also parses an
 * incoming SMS broadcast into a one-time code.
 */
package com.lannovel.android.verification;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerificationHelper {

    public static final String PARAM_VERIFICATION_CLASS = "className";
    public static final String PARAM_CLIENT_ID = "clientId";
    public static final String PARAM_MOBILE = "mobile";
    public static final String PARAM_EMAIL = "email";
    public static final String VERIFICATION_RESULT = "verification_result";
    public static final String VERIFICATION_RESPONSE = "response";
    public static final String VERIFICATION_SUCCESS = "success";
    public static final String VERIFICATION_ERROR = "error";
    public static final String VERIFICATION_TIMEOUT = "timeout";
    public static final String ACTIVITY_TITLE = "title";
    public static final int OTP_TIMEOUT = 60000;
    public static final String MOBILE_VERIFICATION = "com.lannovel.android.verification.mobile.MobileVerification";
    /**
     * 5 * 1000 * 60 + 30 * 1000 = 300000 + 30000 = 330000 ms, the delay after which the service
     * stops itself.
     */
    public static final int BACKGROUND_TIMEOUT_DELAY = 5 * 1000 * 60 + 30 * 1000; //5mins 30seconds


    /**
     * Returns the first standalone four-digit number from the first message, in PDU order, whose
     * display sender contains the fixed lowercase token in any case. It returns null when the
     * intent has no extras or no message matches.
     */
    public static String extractOtpFromIntent(Intent intent) {

        String otp = null;
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Object[] pdus = (Object[]) bundle.get("pdus");

            final SmsMessage[] messages = new SmsMessage[pdus.length];

            for (int i = 0; i < pdus.length; i++) {
                messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                String sender = messages[i].getDisplayOriginatingAddress();
                String message = messages[i].getDisplayMessageBody();

                if (sender != null && sender.toLowerCase().contains("lannovel")) {
                    // Word boundaries demand exactly four digits. In "code 4821." it finds 4821,
                    // but a five-digit run such as 48215 yields no match.
                    Pattern pattern = Pattern.compile("(\\b\\d{4}\\b)");

                    Matcher matcher = pattern.matcher(message);
                    if (matcher.find()) {
                        otp = matcher.group();
                        // The first match ends the scan, so later messages in the same broadcast
                        // are ignored.
                        break;
                    }
                }
            }
        }

        return otp;
    }
}
