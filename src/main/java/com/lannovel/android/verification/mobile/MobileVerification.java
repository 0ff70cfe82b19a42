/*
 * Runs a mobile one-time-code verification by tying a view manager, an API manager and an SMS
 * broadcast receiver together. init checks the bundle, builds both managers, sets the page title
 * and registers the receiver on the application context; createView and startVerification must
 * follow it. startVerification sends the generate request, and onSuccess keeps the otpId from each
 * generate or resend response in mOtpId. A four-character code from an SMS or from the view's
 * boxes goes through verifyOtp, which sends that otpId. The verify response is then reported to
 * the view and to the optional VerificationCallback, and destroy releases the receiver, view,
 * requests and references.
 */
package com.lannovel.android.verification.mobile;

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
import com.lannovel.android.network.Callback;
import com.lannovel.android.network.NetworkException;
import com.lannovel.android.network.Response;
import com.lannovel.android.verification.ApiManager;
import com.lannovel.android.verification.R;
import com.lannovel.android.verification.Verification;
import com.lannovel.android.verification.VerificationCallback;
import com.lannovel.android.verification.VerificationHelper;
import com.lannovel.android.verification.VerificationManager;
import com.lannovel.android.verification.ViewCallback;
import com.lannovel.android.verification.ViewManager;
import com.lannovel.android.verification.generate.GenerateOtpResponse;
import com.lannovel.android.verification.generate.OtpError;
import com.lannovel.android.verification.resend.ResendOtpResponse;
import com.lannovel.android.verification.verify.VerifyOtpResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileVerification implements Verification, ViewCallback, Callback {
    protected String mMobileNumber;

    protected String mEmail;

    protected String mClientId;

    protected String mOtpId;

    protected boolean mIsAutoVerify;

    protected ViewManager mViewManager;

    protected ApiManager mApiManager;

    protected VerificationCallback mCallback;

    protected Context mActivityContext;

    protected ProgressDialog mProgressDialog;

    protected String mFrom;

    /**
     * Only SMS_RECEIVED broadcasts are used, and only a code of exactly four characters starts
     * verification: "4821" is verified, while "48213" or a null result is ignored and the receiver
     * stays registered.
     */
    protected BroadcastReceiver mOtpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                String otp = VerificationHelper.extractOtpFromIntent(intent);
                if ((otp != null) && (otp.length() == 4)) {
                    hideDialog();
                    verifyOtp(otp, true);
                }
            }

        }
    };

    @Override
    public void init(final Context activityContext, final Bundle properties) {
        mActivityContext = activityContext;

        mEmail = properties.getString("email");

        mMobileNumber = properties.getString("mobile");

        mClientId = properties.getString("clientId");

        if (TextUtils.isEmpty(mClientId)) {
            throw new IllegalArgumentException("Please provide a valid OTP Client Id");
        }

        // An empty number is rejected first, so isValidNumber never runs its regex on a null
        // string.
        if (TextUtils.isEmpty(mMobileNumber) || !isValidNumber()) {
            throw new IllegalArgumentException("Please provide a valid mobile number");
        }

        mViewManager = new MobileViewManager();
        mViewManager.init(mActivityContext, properties);
        mViewManager.setViewCallback(this);
        // The title is set before createView because MobileViewManager reads it only when it
        // inflates the view.
        mViewManager.setPageTitle(mActivityContext.getString(R.string.otp_sent)
                + " "
                + mMobileNumber);

        mApiManager = new MobileApiManager();

        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // The receiver is registered on the application context, and destroy and verifyOtp
        // unregister it from that same context.
        mActivityContext.getApplicationContext().registerReceiver(mOtpReceiver, filter);

        mFrom = properties.getString("from");
    }

    /**
     * Accepts exactly ten ASCII-range digits with nothing else: "9876543210" passes, while
     * "+919876543210" or "98765 43210" fails.
     */
    private boolean isValidNumber() {
        Pattern pattern = Pattern.compile("^\\d{10}$");
        Matcher matcher = pattern.matcher(mMobileNumber);
        return matcher.matches();
    }

    @Override
    public View createView() {
        return mViewManager.createVerificationView();
    }

    @Override
    public void startVerification() {
        showDialog(mActivityContext.getString(R.string.requesting), false);
        JSONObject attributesJson = new JSONObject();
        try {
            attributesJson.put("mobile", mMobileNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("otpClientId", mClientId);
        paramsMap.put("email", mEmail);
        paramsMap.put("mobile", mMobileNumber);
        // The JSON object is round-tripped through Gson into the same HashMap class as paramsMap,
        // so "attributes" is sent as a nested map holding the mobile number.
        paramsMap.put("attributes", new Gson().fromJson(attributesJson.toString(), paramsMap.getClass()));

        mApiManager.callGenerateApi(paramsMap, this, GenerateOtpResponse.class);
        // For MobileViewManager this starts the countdown timer that createView prepared, so
        // createView must come before this call.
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
            // Receiver may already be unregistered
        }

        mViewManager.destroy();

        mApiManager.cancel();

        mCallback = null;
        mActivityContext = null;
    }

    @Override
    public void onOtpEntered(String otp) {
        verifyOtp(otp, false);
    }

    /**
     * Unregistering first stops a later SMS from starting a second verification for the same
     * attempt.
     */
    protected void verifyOtp(String otp, boolean autoVerified) {
        try {
            mActivityContext.getApplicationContext().unregisterReceiver(mOtpReceiver);
        } catch (IllegalArgumentException e) {
            // Unregister can be called multiple times
        }
        if (autoVerified) {
            mViewManager.onOtpSmsReceived(otp);
        } else {
            mViewManager.onOtpManuallyEntered(otp);
        }
        showDialog(mActivityContext.getString(R.string.verifying), false);

        Map<String, Object> paramsMap = new HashMap<>();
        // mOtpId holds whatever the latest generate or resend response returned, so that response
        // has to arrive before a code is verified.
        paramsMap.put("otpId", mOtpId);
        paramsMap.put("otp", otp);
        paramsMap.put("otpClientId", mClientId);

        mApiManager.callVerifyApi(paramsMap, this, VerifyOtpResponse.class);

        VerificationManager.INSTANCE.getAnalyticsHelper().onOtpVerificationStart(autoVerified);

        // Kept so that onSuccess can report to analytics whether the verified code came from an
        // SMS or from typing.
        mIsAutoVerify = autoVerified;
    }

    @Override
    public void onResendClick() {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("otpId", mOtpId);
        paramsMap.put("clientId", mClientId);

        mApiManager.callResendApi(paramsMap, this, ResendOtpResponse.class);
        mViewManager.onResend();

    }

    @Override
    public void onTimeOut() {
        hideDialog();
    }

    @Override
    public void onResendVerificationEmail() {
        // Not handled
    }

    @Override
    public void onCancel(Object tag) {

    }

    @Override
    public void onSuccess(Response response) {
        hideDialog();
        if (response.getBody() instanceof GenerateOtpResponse) {
            GenerateOtpResponse generateResponse = (GenerateOtpResponse) response.getBody();
            mOtpId = generateResponse.GenerateOTPApplicationResponse.getGenerateOTPApplication().getOtpId();
        }else if (response.getBody() instanceof ResendOtpResponse) {
            ResendOtpResponse resendResponse = (ResendOtpResponse) response.getBody();
            mOtpId = resendResponse.ResendOTPApplicationResponse.ResendOTPApplication.getOtpId();

            // isSmsSent is compared as a string, so only the exact text "false" shows the failure
            // toast.
            if (resendResponse.ResendOTPApplicationResponse.ResendOTPApplication.getIsSmsSent().equals("false")) {
                Toast.makeText(mActivityContext, mActivityContext.getString(R.string.resend_fail), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mActivityContext, mActivityContext.getString(R.string.resend_success), Toast.LENGTH_SHORT).show();
            }
        } else if (response.getBody() instanceof VerifyOtpResponse) {
            VerifyOtpResponse verifyResponse = (VerifyOtpResponse) response.getBody();
            if (verifyResponse.VerifyAndDeleteOTPApplicationResponse.VerifyAndDeleteOTPApplication.getSuccess()) {
                VerificationManager.INSTANCE.getAnalyticsHelper().onOtpVerificationSuccess(mIsAutoVerify);
                mViewManager.onVerificationComplete();
                if (mCallback != null) {
                    mCallback.onVerificationComplete("");
                }
            } else {
                mViewManager.onVerificationError();
                List<OtpError> errors = verifyResponse.VerifyAndDeleteOTPApplicationResponse.errors;
                // An empty error list yields an empty message, and otherwise the first error's
                // message is used.
                String errorMessage = errors.size() > 0 ? errors.get(0).message : "";
                if (mCallback != null) {
                    mCallback.onVerificationError(errorMessage);
                }
            }
        }

    }

    @Override
    public void onError(NetworkException error) {
        hideDialog();
        if (mCallback != null) {
            mCallback.onVerificationError(error.getMessage());
        }
    }

    /**
     * Hides any current dialog first, so at most one progress dialog is referenced at a time.
     */
    protected void showDialog(String text, boolean isCancellable) {
        hideDialog();
        mProgressDialog = new ProgressDialog(mActivityContext);
        mProgressDialog.setMessage(text);
        mProgressDialog.setCancelable(isCancellable);
        mProgressDialog.show();
    }

    /**
     * The reference is cleared only after a successful dismiss.
     */
    protected void hideDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            } catch (IllegalArgumentException ex) {
                // Dialog may no longer be attached to a window
            }
        }
    }
}
