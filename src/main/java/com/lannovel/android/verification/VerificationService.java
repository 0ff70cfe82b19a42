/*
 * Listens for incoming SMS, pulls a four-digit code from them, and sends it with the stored otp id
 * to the verify API, reporting start, success or error to a registered ServiceCallback. Bound
 * clients use VerificationBinder to set the otp id, submit a manually entered code and register
 * that callback. The service stops itself after any verify response. If no SMS code arrives first,
 * it also stops when the background timeout fires.
 */
package com.lannovel.android.verification;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lannovel.android.network.Callback;
import com.lannovel.android.network.NetworkException;
import com.lannovel.android.network.Response;
import com.lannovel.android.verification.mobile.MobileApiManager;
import com.lannovel.android.verification.verify.VerifyOtpResponse;

import java.util.HashMap;
import java.util.Map;

public class VerificationService  extends Service implements Callback {

    private String mOtpId;
    private ServiceCallback mCallback;
    /**
     * Created along with the service on the main thread, so the timeout task runs there.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Registering in onCreate ties the receiver to the service's lifetime, whether or not a
        // client is bound.
        registerReceiver(mOtpReceiver, filter);

        // Stops the service 330000 ms after creation unless an SMS code cancels the task first.
        mHandler.postDelayed(mTimeOutTask, VerificationHelper.BACKGROUND_TIMEOUT_DELAY);
    }

    public class VerificationBinder extends Binder {

        public void setOtpId(String otpId) {
            // This must be set before a code is verified, or the request carries a null otpId.
            mOtpId = otpId;
        }

        public void onOtpReceived(String otp) {
            verifyOtp(otp);
        }

        public void setServiceCallback(ServiceCallback callback) {
            mCallback = callback;
        }
    }

    private IBinder mVerificationBinder = new VerificationBinder();

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return mVerificationBinder;
    }

    private Runnable mTimeOutTask = new Runnable() {
        @Override
        public void run() {
            VerificationService.this.stopSelf();
        }
    };

    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(mOtpReceiver);
        } catch (IllegalArgumentException e) {
            //receiver was probably already unregistered.
        }
        mHandler.removeCallbacks(mTimeOutTask);
        mHandler = null;
        super.onDestroy();
    }

    private BroadcastReceiver mOtpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                String otp = VerificationHelper.extractOtpFromIntent(intent);
                // Only exact four-character codes go on; anything else leaves the timeout running.
                if (otp != null && otp.length() == 4) {
                    mHandler.removeCallbacks(mTimeOutTask);
                    verifyOtp(otp);
                }
            }
        }
    };

    private void verifyOtp(String otp) {

        // The callback may be null before a client registers or after it clears it on destroy, and
        // the request is still sent.
        if (mCallback != null) {
            mCallback.onVerificationStart(otp);
        }

        Map<String, String> parameters = new HashMap<>();
        parameters.put("otpId", mOtpId);
        parameters.put("otp", otp);

        MobileApiManager apiManager = new MobileApiManager();
        // The response comes back to this service through onSuccess or onError.
        apiManager.callVerifyApi(parameters, this, VerifyOtpResponse.class);
    }

    @Override
    public void onSuccess(Response response) {
        // The API answers a wrong or expired code with success false and its reason first in errors.
        VerifyOtpResponse.Application answer = ((VerifyOtpResponse) response.getBody()).VerifyAndDeleteOTPApplicationResponse;
        if (mCallback != null && answer.VerifyAndDeleteOTPApplication.getSuccess()) {
            // On success the client receives the string form of the whole response body.
            mCallback.onVerificationSuccess(response.getBody().toString());
        } else if (mCallback != null) {
            // When no errors are listed, the message is an empty string.
            mCallback.onVerificationError(answer.errors.size() > 0 ? answer.errors.get(0).message : "");
        }

        // Any verify response ends the service, whether the code was accepted or not.
        stopSelf();
    }

    @Override
    public void onError(NetworkException error) {
        if (mCallback != null) {
            mCallback.onVerificationError(error.getMessage());
        }

        stopSelf();
    }
}
