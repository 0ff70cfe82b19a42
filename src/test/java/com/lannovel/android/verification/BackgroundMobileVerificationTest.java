/*
 * Drives the OTP screen in its background mode against the stub server, with SMS arrival simulated
 * by broadcasts. start plays the system's part for the bound service, opens VerificationActivity
 * with BackgroundMobileVerification and waits until the progress dialog has closed. Each test then
 * sends or withholds an SMS and reads the result the screen finishes with. The tests cover a
 * resent code, a wrong code, and leaving once the countdown has run out.
 */
package com.lannovel.android.verification;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.android.volley.RequestQueue;
import com.lannovel.android.network.VolleyManager;
import com.lannovel.android.verification.mobile.BackgroundMobileVerification;
import com.lannovel.tms.Sms;
import com.lannovel.tms.TestServer;
import com.lannovel.tms.stub.TMSStubServer;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The library's background flow (BackgroundMobileVerification with VerificationService) against the stub's OTP API. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundMobileVerificationTest {

    private static final String MOBILE = "7000000002";

    private final Application app = RuntimeEnvironment.getApplication();
    private VerificationService service;

    /** Opens the background flow once its code was asked for. */
    private VerificationActivity start() throws Exception {
        // The system's part: the started service is created and its binder handed to the flow.
        service = Robolectric.buildService(VerificationService.class).create().get();
        // Robolectric does not bind services by itself; registering the component name with the
        // service's binder makes bindService hand that binder to the flow.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VerificationService.class), service.onBind(null));

        Intent intent = new Intent(app, VerificationActivity.class)
                .putExtra(VerificationHelper.PARAM_VERIFICATION_CLASS, BackgroundMobileVerification.class.getName())
                .putExtra(VerificationHelper.PARAM_MOBILE, MOBILE);
        VerificationActivity screen = Robolectric.buildActivity(VerificationActivity.class, intent).setup().get();
        // Done once the latest dialog exists and is no longer showing, which is taken as the code
        // request having answered.
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    @Test
    public void theServiceVerifiesTheResentCodeFromTheSmsAndCompletes() throws Exception {
        TMSStubServer server = TestServer.start();
        VerificationActivity screen = start();

        // Resend voids the first code; the service must verify the new one under the new id.
        AtomicBoolean resent = new AtomicBoolean();
        RequestQueue.RequestEventListener listener = (request, event) ->
                resent.compareAndSet(false, event == RequestQueue.RequestEvent.REQUEST_FINISHED);
        VolleyManager.getInstance(app).getRequestQueue().addRequestEventListener(listener);
        screen.findViewById(R.id.otp_resend).performClick();
        TestServer.idleUntil(resent::get);
        VolleyManager.getInstance(app).getRequestQueue().removeRequestEventListener(listener);
        // lastSms now holds the resent message, and the broadcast pairs it with the stub's sender.
        app.sendBroadcast(Sms.received(new String[]{TMSStubServer.SMS_SENDER, server.lastSms(MOBILE)}));
        TestServer.idleUntil(screen::isFinishing);

        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(VerificationHelper.VERIFICATION_SUCCESS, result.getStringExtra(VerificationHelper.VERIFICATION_RESULT));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.otp_verified).getVisibility());
        // The service must also have stopped itself once the flow ended.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aWrongCodeFromTheSmsEndsInTheServersError() throws Exception {
        TMSStubServer server = TestServer.start();
        VerificationActivity screen = start();
        String code = server.lastSms(MOBILE).replaceAll("\\D", "");
        // For example, code 4821 gives 4822 % 9000 + 1000 = 5822; for any four-digit code the
        // formula yields a different four-digit number.
        String wrong = String.valueOf((Integer.parseInt(code) + 1) % 9000 + 1000);
        app.sendBroadcast(Sms.received(new String[]{TMSStubServer.SMS_SENDER, "Your verification code is " + wrong + "."}));
        TestServer.idleUntil(screen::isFinishing);

        assertEquals(VerificationHelper.VERIFICATION_ERROR, shadowOf(screen).getResultIntent().getStringExtra(VerificationHelper.VERIFICATION_RESULT));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void leavingAfterTheCountdownRanOutWithoutAnSmsCancels() throws Exception {
        TestServer.start();
        VerificationActivity screen = start();
        // Moves the paused main looper's clock 61 seconds forward, past the countdown, with no SMS
        // sent.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Going back then ends the flow as an error.
        screen.onBackPressed();

        assertEquals(VerificationHelper.VERIFICATION_ERROR, shadowOf(screen).getResultIntent().getStringExtra(VerificationHelper.VERIFICATION_RESULT));
    }
}
