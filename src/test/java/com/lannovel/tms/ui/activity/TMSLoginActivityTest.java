/*
 * Drives the login screen through Robolectric against a stub server that each test starts fresh,
 * covering password login, OTP login through the verification screen, error and connectivity
 * paths, an abandoned OTP request and routing at launch. Tests click views and set text, then use
 * TestServer.idleUntil to wait for network answers before checking toasts, stored preferences, the
 * next started activity and the stub's records. The OTP tests share mOtpRequest: requestOtp stores
 * the intent the login screen started, and finish later returns the verification result against
 * that same intent, so requestOtp must run before finish.
 */
package com.lannovel.tms.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.lannovel.android.network.VolleyManager;
import com.lannovel.android.verification.VerificationActivity;
import com.lannovel.tms.Push;
import com.lannovel.tms.R;
import com.lannovel.tms.Sms;
import com.lannovel.tms.TMS;
import com.lannovel.tms.TestServer;
import com.lannovel.tms.framework.DriverPreference;
import com.lannovel.tms.framework.network.TMSMobileVerification;
import com.lannovel.tms.model.constants.NetworkRequestCode;
import com.lannovel.tms.stub.TMSStubServer;
import com.lannovel.tms.utils.PreferenceUtils;
import com.lannovel.tms.utils.TMSUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/** The login screen, started as the launcher starts it, against the stub TMS server. */
@RunWith(RobolectricTestRunner.class)
public class TMSLoginActivityTest {

    private TMSStubServer mServer;
    /**
     * Intent the login screen started for the verification screen, stored by requestOtp and reused
     * by finish; it stays null until requestOtp has run in the current test.
     */
    private Intent mOtpRequest;

    @Before
    public void setUp() throws Exception {
        // Both location permissions are granted before any activity is built, so every test starts
        // with location access already held.
        mServer = TestServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void passwordLoginStoresTheDriverSendsTheFcmTokenAndOpensOnOffDuty() throws Exception {
        Push.newToken(); // before any login: kept until a driver logs in
        TMSLoginActivity login = launch();
        type(login, R.id.etUserId, "DRV1001");
        type(login, R.id.etPassword, "ravi@1001");
        login.findViewById(R.id.btnLogin).performClick();

        // nextScreen waits for the activity start, so the stored driver fields are checked only
        // after the login answer has been handled.
        assertEquals(TMSOnOffDutyActivity.class.getName(), nextScreen(login));
        assertEquals("DRV1001", TMSUtils.getUserID());
        assertEquals("9876543210", DriverPreference.getDriver().getMobile());
        assertEquals("HEAVY_REGULAR", PreferenceUtils.getString("driverType", null));
        assertNotNull(PreferenceUtils.getString("appConfig", null));
        assertEquals("Login Successful", ShadowToast.getTextOfLatestToast());
        // The token upload can land after the screen change, so this waits until the stub's driver
        // record has an fcmId before comparing it with the token stored on the device.
        TestServer.idleUntil(() -> mServer.driver("DRV1001").has("fcmId"));
        assertEquals(PreferenceUtils.getString("fcmId", null), mServer.driver("DRV1001").get("fcmId").getAsString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldsSendNothing() throws Exception {
        TMSLoginActivity login = launch();
        type(login, R.id.etUserId, "DRV1001");
        login.findViewById(R.id.btnLogin).performClick();
        // With an empty password the check fails on the device: a toast and no progress dialog, so
        // no request reaches the server.
        assertEquals("Please enter valid password", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        type(login, R.id.etPassword, "wrong");
        login.findViewById(R.id.btnLogin).performClick();
        // Waits for a second toast, the server's answer, because the first toast came from the
        // local password check.
        TestServer.idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Invalid login id or password", ShadowToast.getTextOfLatestToast());
        // A rejected login clears the password field, starts no screen and stores no user id.
        assertEquals("", ((EditText) login.findViewById(R.id.etPassword)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(TMSUtils.getUserID());
    }

    @Test
    public void aPageInsteadOfJsonOrALostConnectionClosesTheDialogWithAMessage() throws Exception {
        TMSLoginActivity login = launch();
        // a gateway's or a Wi-Fi portal's page instead of the server's answer
        login.onError(502, "<html><body>Bad Gateway</body></html>", NetworkRequestCode.LOGIN);
        // onError and onSuccess are called directly with HTML bodies, without the network: an
        // error status reports a connection problem, while a success body that isn't JSON reports
        // a general failure.
        assertEquals("Something went wrong , Check internet connection", ShadowToast.getTextOfLatestToast());
        login.onSuccess("<html><body>Sign in to the Wi-Fi</body></html>", NetworkRequestCode.LOGIN);
        assertEquals("Something went wrong , Please try later", ShadowToast.getTextOfLatestToast());

        type(login, R.id.etUserId, "DRV1001");
        type(login, R.id.etPassword, "ravi@1001");
        login.findViewById(R.id.btnLogin).performClick();
        // the login is on its way; the config fetch after it finds no connection
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The config fetch that follows a successful login fails on the missing network and shows
        // network_error; the progress dialog must be closed, not left open.
        TestServer.idleUntil(() -> login.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void otpLoginReadsTheResentCodeFromTheSmsAndOpensOnOffDuty() throws Exception {
        TMSLoginActivity login = launch();
        // Granted here, so the verification screen can read the code from the incoming SMS.
        VerificationActivity verification = requestOtp(login, "8123456789", PackageManager.PERMISSION_GRANTED);
        // a resend replaces the code; the new one from the SMS logs in
        verification.findViewById(R.id.otp_manual_entry).performClick();
        verification.findViewById(R.id.otp_resend).performClick();
        // Waits for a second toast, the answer to the resend; requestOtp already waited for the
        // first send's toast.
        TestServer.idleUntil(() -> ShadowToast.shownToastCount() == 2);
        // delivered as the system does it: only to holders of RECEIVE_SMS
        TMS.getContext().sendBroadcast(Sms.received(new String[]{TMSStubServer.SMS_SENDER, mServer.lastSms("8123456789")}),
                Manifest.permission.RECEIVE_SMS);

        // The verification screen finishes by itself after reading the SMS; finish then passes its
        // result to the login screen.
        finish(login, verification);
        assertEquals(TMSOnOffDutyActivity.class.getName(), nextScreen(login));
        assertEquals("DRV1002", TMSUtils.getUserID());
        assertEquals("LIGHT_ON_DEMAND", PreferenceUtils.getString("driverType", null));
    }

    @Test
    public void otpLoginWithAWrongCodeEndsInTheServersError() throws Exception {
        TMSLoginActivity login = launch();
        // Denied here, so no SMS is read and the code must be typed in by hand.
        VerificationActivity verification = requestOtp(login, "8123456789", PackageManager.PERMISSION_DENIED);
        // The first four characters of the last SMS the stub sent to this number are taken as the
        // code.
        String code = mServer.lastSms("8123456789").substring(0, 4);
        verification.findViewById(R.id.otp_manual_entry).performClick();
        int[] pins = {R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4};
        for (int i = 0; i < 4; i++) {
            // Each digit is shifted by one modulo 10, so every digit differs from the real code:
            // code 4729 becomes 5830, and a 9 wraps to 0.
            type(verification, pins[i], String.valueOf((code.charAt(i) - '0' + 1) % 10));
        }

        finish(login, verification);
        assertNull(shadowOf(login).getNextStartedActivity());
        Intent result = shadowOf(verification).getResultIntent();
        // The verification result carries "error" and the server's response text, and the login
        // screen starts nothing.
        assertEquals("error", result.getStringExtra("verification_result"));
        assertTrue(result.getStringExtra("response").contains("Incorrect OTP"));
        assertNull(TMSUtils.getUserID());
    }

    @Test
    public void leavingTheOtpScreenWhileTheCodeAndAResendAreOnTheirWayDropsTheirAnswers() throws Exception {
        // Counts requests that the shared Volley queue reports as finished.
        AtomicInteger finished = new AtomicInteger();
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                finished.incrementAndGet();
            }
        };
        VolleyManager.getInstance(TMS.getContext()).getRequestQueue().addRequestEventListener(listener);
        Intent intent = new Intent(TMS.getContext(), VerificationActivity.class)
                .putExtra("className", TMSMobileVerification.class.getName()).putExtra("mobile", "8123456789");
        // While the test holds the stub's monitor the stub cannot answer, so the send and the
        // resend are both still pending when the back press leaves the screen.
        synchronized (mServer) { // a slow server: it answers once the screen is left
            VerificationActivity verification = Robolectric.buildActivity(VerificationActivity.class, intent).setup().get();
            verification.findViewById(R.id.otp_manual_entry).performClick();
            verification.findViewById(R.id.otp_resend).performClick();
            verification.onBackPressed();
        }
        // Two finished requests are the first send and the resend; zero toasts shows their answers
        // were dropped after the screen was left.
        TestServer.idleUntil(() -> finished.get() == 2);
        VolleyManager.getInstance(TMS.getContext()).getRequestQueue().removeRequestEventListener(listener);

        assertEquals(2, finished.get());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void startRoutesByForceUpdateLoginAndDuty() throws Exception {
        JsonObject config = new JsonObject();
        // force_update is one above the installed version, e.g. version 12 gives "13", so the app
        // always counts as outdated.
        config.addProperty("common_ccm_config", "[{\"key\":\"force_update\",\"value\":\"" + (TMSUtils.getAppVersion() + 1) + "\"}]");
        PreferenceUtils.setString("appConfig", config.toString());
        PreferenceUtils.setString("userId", "DRV1001");
        TMSLoginActivity login = launch();
        // The update dialog stops routing: no next screen even though a user id is stored.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());

        // With no config, a stored user id leads to on/off duty, and once the on-duty flag is set,
        // to home.
        PreferenceUtils.removeKey("appConfig");
        assertEquals(TMSOnOffDutyActivity.class.getName(), shadowOf(launch()).getNextStartedActivity().getComponent().getClassName());
        DriverPreference.setOnDuty(true);
        assertEquals(TMSHomeActivity.class.getName(), shadowOf(launch()).getNextStartedActivity().getComponent().getClassName());
    }

    private static TMSLoginActivity launch() {
        // setup() runs create, start and resume, so the returned screen is ready for clicks.
        Intent intent = TMS.getContext().getPackageManager().getLaunchIntentForPackage(TMS.getContext().getPackageName());
        return (TMSLoginActivity) Robolectric.buildActivity(TMSLoginActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Sends for an OTP from the login screen, answers its RECEIVE_SMS request and starts the
     * verification screen it asks for; waits for the code.
     */
    private VerificationActivity requestOtp(TMSLoginActivity login, String mobile, int smsAnswer) throws Exception {
        login.findViewById(R.id.tvOtpLogin).performClick();
        type(login, R.id.etMobile, mobile);
        login.findViewById(R.id.btnSendOtp).performClick();
        // RECEIVE_SMS is asked for once; the verification goes on whatever the answer
        assertEquals(Manifest.permission.RECEIVE_SMS, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(login).getNextStartedActivityForResult().intent.getAction());
        // The permission request also sits in the plain started list; it is taken off here so the
        // later read returns the verification intent.
        shadowOf(login).getNextStartedActivity();
        if (smsAnswer == PackageManager.PERMISSION_GRANTED) {
            // the system grants only what the manifest declares
            assertTrue(Arrays.asList(login.getPackageManager().getPackageInfo(login.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.RECEIVE_SMS));
            // Granted only after checking that the manifest declares RECEIVE_SMS.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        }
        // The answer is handed back by hand using the request code of the real permission request.
        login.onRequestPermissionsResult(shadowOf(login).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECEIVE_SMS}, new int[]{smsAnswer});
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        // The verification screen is started for result with request code 102.
        assertEquals(102, request.requestCode);
        mOtpRequest = shadowOf(login).getNextStartedActivity();
        VerificationActivity verification = Robolectric.buildActivity(VerificationActivity.class, mOtpRequest).setup().get();
        // Waits until the stub has acknowledged sending the code.
        TestServer.idleUntil(() -> "OTP Send Successfully".equals(ShadowToast.getTextOfLatestToast()));
        return verification;
    }

    /** Waits for the verification screen's result and hands it to the login screen. */
    private void finish(TMSLoginActivity login, VerificationActivity verification) throws Exception {
        TestServer.idleUntil(verification::isFinishing);
        // RESULT_OK is always passed; the login screen decides from the result intent's extras.
        shadowOf(login).receiveResult(mOtpRequest, Activity.RESULT_OK, shadowOf(verification).getResultIntent());
    }

    private static String nextScreen(Activity activity) throws Exception {
        // Peeks without taking until some activity has started, then takes it.
        TestServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
