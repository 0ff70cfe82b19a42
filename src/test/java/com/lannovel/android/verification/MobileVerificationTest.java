/*
 * Drives the OTP screen in its default mode against the stub server. start opens
 * VerificationActivity with a mobile number and client id, then waits until the progress dialog
 * shown during the code request has closed. One test delivers the stub's SMS as a broadcast and
 * expects success; the other types a wrong code by hand and expects the mismatch message and an
 * error result.
 */
package com.lannovel.android.verification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lannovel.tms.Sms;
import com.lannovel.tms.TestServer;
import com.lannovel.tms.stub.TMSStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The library's default flow (MobileVerification in VerificationActivity) against the stub's OTP API. */
@RunWith(RobolectricTestRunner.class)
public class MobileVerificationTest {

    private static final String MOBILE = "7000000001";

    @Test
    public void theCodeFromTheSmsVerifiesAndCompletes() throws Exception {
        TMSStubServer server = TestServer.start();
        VerificationActivity screen = start();
        // server.lastSms gives the message the stub sent for this number, and the broadcast pairs
        // it with the stub's sender.
        RuntimeEnvironment.getApplication().sendBroadcast(Sms.received(new String[]{TMSStubServer.SMS_SENDER, server.lastSms(MOBILE)}));
        TestServer.idleUntil(screen::isFinishing);

        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(VerificationHelper.VERIFICATION_SUCCESS, result.getStringExtra(VerificationHelper.VERIFICATION_RESULT));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.otp_verified).getVisibility());
    }

    @Test
    public void aWrongCodeShowsTheMismatch() throws Exception {
        TMSStubServer server = TestServer.start();
        VerificationActivity screen = start();
        // Keeps only the digits of the SMS text, which leaves the code.
        String code = server.lastSms(MOBILE).replaceAll("\\D", "");
        screen.findViewById(R.id.otp_manual_entry).performClick();
        int[] pins = {R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4};
        // Each pin gets the code's digit plus one, with 9 wrapping to 0, so every digit differs:
        // 4821 becomes 5932.
        for (int i = 0; i < 4; i++) {
            ((EditText) screen.findViewById(pins[i])).setText(String.valueOf((code.charAt(i) - '0' + 1) % 10));
        }
        TestServer.idleUntil(screen::isFinishing);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.otp_mismatch).getVisibility());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(VerificationHelper.VERIFICATION_ERROR, result.getStringExtra(VerificationHelper.VERIFICATION_RESULT));
        assertEquals("OTP does not match", result.getStringExtra(VerificationHelper.VERIFICATION_RESPONSE));
    }

    /** Starts the screen with the default class and waits until the generate call has answered. */
    private static VerificationActivity start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerificationActivity.class)
                .putExtra(VerificationHelper.PARAM_MOBILE, MOBILE)
                .putExtra(VerificationHelper.PARAM_CLIENT_ID, "7");
        VerificationActivity screen = Robolectric.buildActivity(VerificationActivity.class, intent).setup().get();
        // Taken right after setup, while the dialog for the code request is still the latest one.
        Dialog requesting = ShadowDialog.getLatestDialog();
        TestServer.idleUntil(() -> !requesting.isShowing());
        return screen;
    }
}
