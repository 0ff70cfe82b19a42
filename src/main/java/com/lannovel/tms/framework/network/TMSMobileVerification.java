/*
 * Runs an OTP check of a mobile number behind a verification screen. init keeps the context and
 * number, builds a MobileViewManager and a TMSOTPLoginApiManager, and listens for incoming SMS on
 * the application context. startVerification asks the server to generate an OTP, and onSuccess
 * keeps the returned otpId. The code then arrives either typed by the user or read from an SMS,
 * and verifyOtp sends it to the login call, whose outcome goes to both the view manager and the
 * VerificationCallback. destroy unregisters the receiver, cancels the request and clears the
 * context, which the network callbacks check first.
 */
package com.lannovel.tms.framework.network;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lannovel.android.verification.Verification;
import com.lannovel.android.verification.VerificationCallback;
import com.lannovel.android.verification.VerificationHelper;
import com.lannovel.android.verification.ViewCallback;
import com.lannovel.android.verification.ViewManager;
import com.lannovel.android.verification.mobile.MobileViewManager;
import com.lannovel.tms.R;
import com.lannovel.tms.framework.network.utils.LannovelNetworkRequest;
import com.lannovel.tms.model.outputdao.login.GenerateOTPResponse;
import com.lannovel.tms.model.outputdao.login.OTPLoginResponse;
import com.lannovel.tms.utils.DebugUtils;

import java.util.HashMap;
import java.util.Map;

public class TMSMobileVerification implements Verification, ViewCallback, LannovelNetworkRequest.Callback {

    protected VerificationCallback mCallback;
    protected Context mActivityContext;
    protected String mMobileNumber;
    protected ViewManager mViewManager;
    protected TMSApiManager mApiManager;
    protected ProgressDialog mProgressDialog;
    /**
     * Null until a generate or resend answer succeeds. verifyOtp and onResendClick send it back as
     * otpId, and each resend answer replaces it.
     */
    protected String mOtpId;
    protected boolean mIsAutoVerify;
    protected String mFrom;


    @Override
    public void init(final Context activityContext, final Bundle bundle) {

        mActivityContext = activityContext;
        // bundle must be non-null. The number read here becomes the mobile parameter for generate
        // and resend, and the loginId for verify.
        mMobileNumber = bundle.getString("mobile");

        mViewManager = new MobileViewManager();
        mViewManager.init(mActivityContext, bundle);
        mViewManager.setViewCallback(this);

        mApiManager = new TMSOTPLoginApiManager();

        final IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // The receiver is registered on the application context, which outlives the activity, so
        // destroy must unregister it there.
        mActivityContext.getApplicationContext().registerReceiver(mOtpReceiver, filter);
        mFrom = bundle.getString("from");
    }

    @Override
    public View createView() {
        return mViewManager.createVerificationView();
    }

    @Override
    public void startVerification() {

        // The dialog is not cancellable, so it stays up until onSuccess, onError or onTimeOut
        // hides it.
        showDialog(mActivityContext.getString(R.string.requesting), false);
        final Map<String, String> params = new HashMap<String, String>();
        params.put(TMSApiManager.MOBILE, mMobileNumber);
        mApiManager.callGenerateApi(mActivityContext.getApplicationContext(), params, GenerateOTPResponse.class, this);
        mViewManager.onVerificationStart();
    }

    @Override
    public void setCallback(final VerificationCallback callback) {
        mCallback = callback;
    }

    @Override
    public void destroy() {

        try {
            mActivityContext.getApplicationContext().unregisterReceiver(mOtpReceiver);
        } catch (IllegalArgumentException e) {
            // ignore will throw IllegalArgumentException if receiver is not registered or already unregisterd.
        }

        mViewManager.destroy();
        // cancel() reaches only the latest request; once mActivityContext is null, the answers of
        // earlier ones are dropped in onSuccess and onError.
        mApiManager.cancel();
        // Once these are cleared, verifyOtp, onResendClick and showDialog would dereference a null
        // context, so they must not run after destroy.
        mCallback = null;
        mActivityContext = null;
    }

    @Override
    public void onOtpEntered(final String otp) {
        verifyOtp(otp, false);
    }

    @Override
    public void onCancel(final Object object) {
        if (mCallback != null) {
            // A cancel is reported as a verification error with the fixed message "error".
            mCallback.onVerificationError("error");
        }
    }

    protected void verifyOtp(final String otp, final boolean isAuto) {
        // Disable broadcast
        try {
            // Unregistering first keeps a later SMS from starting a second verification while this
            // one is pending. When a manual entry follows an SMS-driven call, the receiver is
            // already gone and the catch absorbs the exception.
            mActivityContext.getApplicationContext().unregisterReceiver(mOtpReceiver);
        } catch (IllegalArgumentException e) {

        }
        if (isAuto) {
            mViewManager.onOtpSmsReceived(otp);
        } else {
            mViewManager.onOtpManuallyEntered(otp);
        }
        showDialog(mActivityContext.getString(R.string.verifying), false);
        final Map<String, String> otpVerifyParam = new HashMap<String, String>();
        otpVerifyParam.put(TMSApiManager.OTP_ID, mOtpId);
        otpVerifyParam.put(TMSApiManager.OTP, otp);
        otpVerifyParam.put(TMSApiManager.IS_OTP_REQUEST, "true");
        otpVerifyParam.put(TMSApiManager.LOGIN_ID, mMobileNumber);
        // Example: if generate returned otpId "abc" and the user typed "1234" for mobile M, the
        // body carries otpId abc, otp 1234, isOtpRequest true and loginId M.
        mApiManager.callVerifyApi(mActivityContext.getApplicationContext(), otpVerifyParam, OTPLoginResponse.class, this);
        mIsAutoVerify = isAuto;
    }

    @Override
    public void onResendClick() {
        final Map<String, String> params = new HashMap<String, String>();
        params.put(TMSApiManager.OTP_ID, mOtpId);
        params.put(TMSApiManager.IS_OTP_REQUEST, "true");
        params.put(TMSApiManager.MOBILE, mMobileNumber);
        // Unlike startVerification, this shows no progress dialog. The GenerateOTPResponse answer
        // goes through onSuccess and overwrites mOtpId.
        mApiManager.callResendApi(mActivityContext.getApplicationContext(), params, GenerateOTPResponse.class, this);
        mViewManager.onResend();
    }

    @Override
    public void onTimeOut() {
        hideDialog();
        if (mCallback != null) {
            mCallback.onVerificationTimeOut();
        }
    }

    @Override
    public void onSuccess(final Object success) {
        if (mActivityContext == null) {
            return;
        }
        hideDialog();

        // The JSON form is only logged; the branches below work on the typed object.
        final String jsonString = new Gson().toJson(success);
        DebugUtils.printLog("Jordan Response", jsonString);
        if (success instanceof GenerateOTPResponse) {
            final GenerateOTPResponse generateOTPResponse = (GenerateOTPResponse) success;
            // Server errors come back as a successful response with a non-empty error list, and
            // the callback sees the first error's message.
            if (generateOTPResponse.getAppGenerateOtpResponse().getErrors() != null && !generateOTPResponse.getAppGenerateOtpResponse().getErrors().isEmpty()) {
                if (mCallback != null) {
                    mCallback.onVerificationError(generateOTPResponse.getAppGenerateOtpResponse().getErrors().get(0).getMessage());
                    return;
                }
            }
            // This id ties the later verify or resend request to the generated code.
            mOtpId = generateOTPResponse.getAppGenerateOtpResponse().getSuccess().getOtpId();
            Toast.makeText(mActivityContext, "OTP Send Successfully", Toast.LENGTH_SHORT).show();

        } else if (success instanceof OTPLoginResponse) {
            final OTPLoginResponse loginResponse = (OTPLoginResponse) success;
            // A response without appLoginResponse marks the view as failed but reports nothing to
            // the callback.
            if (loginResponse.getAppLoginResponse() != null) {
                if (loginResponse.getAppLoginResponse().getErrors() != null && !loginResponse.getAppLoginResponse().getErrors().isEmpty()) {
                    mViewManager.onVerificationError();
                    if (mCallback != null) {
                        // A login error is a verification error with the first error's message.
                        mCallback.onVerificationError(loginResponse.getAppLoginResponse().getErrors().get(0).getMessage());
                    }
                } else {
                    mViewManager.onVerificationComplete();
                    if (mCallback != null) {
                        mCallback.onVerificationComplete(new Gson().toJson(loginResponse));
                    }
                }
            } else {
                mViewManager.onVerificationError();
            }
        }
    }

    @Override
    public void onError(final int error, final String message) {
        if (mActivityContext == null) {
            return;
        }
        hideDialog();

        DebugUtils.printLog("Jordan Response", "ON Error::" + error);
        DebugUtils.printLog("Jordan Response", "ON Error::" + message);

        String errorMessage = message;
        // TextUtils.isEmpty covers both null and "", so a missing server message becomes the
        // network_error string.
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = mActivityContext.getString(R.string.network_error);
        }

        if (mCallback != null) {
            mCallback.onVerificationError(errorMessage);
        }
    }

    @Override
    public void onResendVerificationEmail() {
        // Not supported
    }

    protected void showDialog(final String message, final boolean cancellable) {
        // Dismissing first keeps at most one dialog from this class on screen; for example, the
        // verifying dialog replaces the requesting one.
        hideDialog();
        mProgressDialog = new ProgressDialog(mActivityContext);
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(cancellable);
        mProgressDialog.show();
    }

    protected void hideDialog() {
        // The reference is cleared only when the dialog was showing. A dialog that is already
        // closed keeps its reference until the next showDialog replaces it.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    protected BroadcastReceiver mOtpReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                final String otpFromSms = VerificationHelper.extractOtpFromIntent(intent);
                // Only a four-character code is accepted. Other messages, or ones the helper
                // cannot read, are ignored, and the receiver stays registered.
                if (otpFromSms != null && otpFromSms.length() == 4) {
                    hideDialog();
                    verifyOtp(otpFromSms, true);
                }
            }
        }
    };
}
