/*
 * Runs mobile OTP verification with a view and a background service. init reads email and mobile
 * from the extras and builds a MobileViewManager that reports back here. startVerification starts
 * and binds VerificationService, and only when the binding connects does this object register as
 * the service callback and request an OTP. Generate and resend responses supply the otp id handed
 * to the service, which verifies SMS or typed codes and reports through the ServiceCallback
 * methods here. Those methods update the view and progress dialog and forward results to the
 * VerificationCallback. destroy tears everything down and leaves mActivityContext null.
 */
package com.lannovel.android.verification.mobile;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.google.gson.Gson;
import com.lannovel.android.network.Callback;
import com.lannovel.android.network.NetworkException;
import com.lannovel.android.network.Response;
import com.lannovel.android.verification.ApiManager;
import com.lannovel.android.verification.R;
import com.lannovel.android.verification.ServiceCallback;
import com.lannovel.android.verification.Verification;
import com.lannovel.android.verification.VerificationCallback;
import com.lannovel.android.verification.VerificationHelper;
import com.lannovel.android.verification.VerificationService;
import com.lannovel.android.verification.ViewCallback;
import com.lannovel.android.verification.ViewManager;
import com.lannovel.android.verification.generate.GenerateOtpResponse;
import com.lannovel.android.verification.resend.ResendOtpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundMobileVerification implements Verification, ViewCallback, Callback, ServiceCallback {

    private ApiManager mApiManager;
    private ViewManager mViewManager;
    private VerificationCallback mCallback;
    private String mEmailId;
    private String mMobileNumber;
    /**
     * Latest otp id from a generate or resend response; resend sends it, and each new one is
     * passed to the service.
     */
    private String mOtpId;
    /**
     * Non-null only while the service binding is connected.
     */
    private VerificationService.VerificationBinder mService;
    /**
     * Null once destroy has run, which is how destroy acts only once.
     */
    private Context mActivityContext;
    private ProgressDialog mProgressDialog;

    @Override
    public void init(Context context, Bundle extras) {

        mActivityContext = context;
        mEmailId = extras.getString(VerificationHelper.PARAM_EMAIL);
        mMobileNumber = extras.getString(VerificationHelper.PARAM_MOBILE);

        mViewManager = new MobileViewManager();
        mViewManager.init(mActivityContext, extras);
        mViewManager.setViewCallback(this);

        // The email property reaches the view only when it is non-empty.
        if (mEmailId != null && !mEmailId.isEmpty()) {
            mViewManager.setProperty("email", mEmailId);
        }

        mApiManager = new MobileApiManager();
    }

    @Override
    public View createView() {
        return mViewManager.createVerificationView();
    }

    @Override
    public void startVerification() {

        // Both calls use the application context, so the service and its binding do not belong to
        // the activity, and the OTP request waits for onServiceConnected.
        Intent service = new Intent(mActivityContext.getApplicationContext(), VerificationService.class);
        mActivityContext.getApplicationContext().startService(service);
        mActivityContext.getApplicationContext().bindService(service, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Call the generate api
     */
    private void callGenerateApi() {

        // The requesting dialog stays up until onSuccess or onError hides it.
        showDialog(mActivityContext.getString(R.string.requesting));

        JSONObject attributes = new JSONObject();
        try {
            // JSONObject.put with a null mobile removes the key, so attributes ends up empty
            // instead of failing.
            attributes.put("mobile", mMobileNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, Object> map = new HashMap<>();
        map.put("email", mEmailId);
        map.put("mobile", mMobileNumber);
        // Round-tripping through Gson turns attributes into a plain map, so the body holds email,
        // mobile and a nested attributes object that repeats mobile.
        map.put("attributes", new Gson().fromJson(attributes.toString(), map.getClass()));

        mApiManager.callGenerateApi(map, this, GenerateOtpResponse.class);
        mViewManager.onVerificationStart();
    }

    @Override
    public void setCallback(VerificationCallback callback) {
        mCallback = callback;
    }

    @Override
    public void destroy() {
        // onTimeOut has already destroyed the flow when the screen destroys it again.
        if (mActivityContext == null) {
            return;
        }
        mViewManager.destroy();
        mApiManager.cancel();
        // Clearing the callback keeps late network or service results from reaching the finished
        // screen.
        mCallback = null;

        //stop listening/observing the service
        if (mService != null) {
            mService.setServiceCallback(null);
        }
        //unbinding will not kill(bad pun) the service now since
        //a separate start-service call was done so even if no one
        //is bound to it, it will continue running in the background.
        try {
            mActivityContext.getApplicationContext().unbindService(mConnection);
        } catch (IllegalArgumentException e) {
            //service was probably already unbound;
        }

        mActivityContext = null;
    }

    /****************************************************************
     * ViewCallback
     ****************************************************************/
    @Override
    public void onOtpEntered(String otp) {
        // A typed code takes the same service path as an SMS code, so the service's callbacks
        // drive the dialog and the result.
        mService.onOtpReceived(otp);
    }

    @Override
    public void onResendClick() {

        Map<String, Object> map = new HashMap<>();
        // Resend is keyed by the current otp id, and its response replaces that id in onSuccess.
        map.put("otpId", mOtpId);

        mApiManager.callResendApi(map, this, ResendOtpResponse.class);
        mViewManager.onResend();
    }

    @Override
    public void onTimeOut() {
        if (mCallback != null) {
            mCallback.onVerificationTimeOut();
        }
        destroy();
    }

    @Override
    public void onResendVerificationEmail() {
        //not applicable here.
    }


    /****************************************************************
     * Callback
     ****************************************************************/
    @Override
    public void onSuccess(Response response) {

        hideDialog();

        // Branching on the body type lets one callback serve both generate and resend. Each new
        // otp id goes to the service so the next verify uses it, and any other body type is
        // ignored.
        if (response.getBody() instanceof GenerateOtpResponse) {
            mOtpId = ((GenerateOtpResponse) response.getBody()).GenerateOTPApplicationResponse.getGenerateOTPApplication().getOtpId();
            //tell the service about the otp id
            mService.setOtpId(mOtpId);
        } else if (response.getBody() instanceof ResendOtpResponse) {
            mOtpId = ((ResendOtpResponse) response.getBody()).ResendOTPApplicationResponse.ResendOTPApplication.getOtpId();
            mService.setOtpId(mOtpId);
        }
    }

    @Override
    public void onError(NetworkException error) {
        // Handles failures of both the generate and resend requests.
        hideDialog();
        if (mCallback != null) {
            mCallback.onVerificationError(error.getMessage());
        }
    }

    @Override
    public void onCancel(Object object) {

    }

    /**********************************************************************
     * Service Connection object
     *********************************************************************/
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast holds because VerificationService.onBind returns a VerificationBinder.
            mService = (VerificationService.VerificationBinder) iBinder;
            mService.setServiceCallback(BackgroundMobileVerification.this);
            // Requesting the OTP only here means mService is set by the time the generate response
            // calls setOtpId.
            callGenerateApi();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mService = null;
        }
    };

    @Override
    public void onVerificationStart(String otp) {
        mViewManager.onOtpSmsReceived(otp);
        // The verifying dialog replaces any requesting dialog, since showDialog hides the previous
        // one first.
        showDialog(mActivityContext.getString(R.string.verifying));
    }

    @Override
    public void onVerificationSuccess(String response) {

        hideDialog();
        // The view is updated before the screen is told, because the screen's completion handler
        // destroys this flow.
        mViewManager.onVerificationComplete();
        if (mCallback != null) {
            mCallback.onVerificationComplete(response);
        }
    }

    @Override
    public void onVerificationError(String message) {

        hideDialog();
        if (mCallback != null) {
            mCallback.onVerificationError(message);
        }
    }

    /**
     * Shows a progress dialog
     *
     * @param message message to show in the dialog
     */
    private void showDialog(String message) {

        hideDialog();

        mProgressDialog = new ProgressDialog(mActivityContext);
        mProgressDialog.setMessage(message);
        // A non-cancelable dialog keeps the user from dismissing it while a request is pending.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Hide progress dialog if visible
     */
    private void hideDialog() {

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
