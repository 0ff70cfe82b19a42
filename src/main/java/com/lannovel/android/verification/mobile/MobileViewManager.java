/*
 * Builds and drives a four-box code-entry screen for MobileVerification. createVerificationView
 * inflates the layout, starts the spinning refresh icon, prepares a countdown without starting it
 * and chains the four boxes through OtpTextWatchers. The boxes start unfocusable until "enter
 * manually" is tapped. State changes arrive from the owner through onVerificationStart,
 * onOtpSmsReceived, onOtpManuallyEntered, onVerificationError, onResend and
 * onVerificationComplete. User actions go back through the ViewCallback as onResendClick,
 * onOtpEntered, onTimeOut and onResendVerificationEmail. init must run before
 * createVerificationView, and that must run before any state call or destroy, since they all use
 * its views, watchers, timer and animator.
 */
package com.lannovel.android.verification.mobile;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovel.android.verification.R;
import com.lannovel.android.verification.VerificationHelper;
import com.lannovel.android.verification.VerificationManager;
import com.lannovel.android.verification.ViewCallback;
import com.lannovel.android.verification.ViewManager;

import java.util.HashMap;
import java.util.Map;

public class MobileViewManager implements ViewManager, View.OnClickListener,
        TextView.OnEditorActionListener {
    private Context mActivityContext;
    protected String mNewMobileNumber;
    private EditText mPin1, mPin2, mPin3, mPin4;
    private TextView mOtpMismatch;
    private TextView mResendOtp;
    private TextView mCountdownView;
    private TextView mEnterManually;
    private View mRootView;
    private String mTitle;
    private ViewCallback mViewCallback;
    private CountDownTimer mTimer;
    private ObjectAnimator mRefreshAnimator;
    private String mFrom;
    /**
     * Filled only through setProperty; an "email" entry makes createVerificationView show the
     * resend-email link.
     */
    private Map<String, Object> mProperties;

    private OtpTextWatcher mPin1Watcher;

    private OtpTextWatcher mPin2Watcher;

    private OtpTextWatcher mPin3Watcher;

    private OtpTextWatcher mPin4Watcher;

    @Override
    public void init(Context activityContext, Bundle properties) {
        mActivityContext = activityContext;
        mNewMobileNumber = properties.getString("mobile");
        mFrom = properties.getString("from");
        mProperties = new HashMap<>();
    }

    @Override
    public void setViewCallback(final ViewCallback callback) {
        mViewCallback = callback;
    }

    @Override
    public View createVerificationView() {
        mRootView = LayoutInflater.from(mActivityContext).inflate(R.layout.otp_verify, null);
        TextView otpSentText = (TextView) mRootView.findViewById(R.id.otp_sent_msg);
        // MobileVerification always calls setPageTitle in init, so for it this branch is taken and
        // the suffix text is not added.
        if (mTitle != null) {
            otpSentText.setText(mTitle);
        } else {
            otpSentText.setText(mActivityContext.getString(R.string.otp_sent)
                    + " "
                    + mNewMobileNumber
                    + ". "
                    + mActivityContext.getString(R.string.otp_sent_suffix));
        }

        final ImageView refreshIcon = (ImageView) mRootView.findViewById(R.id.refresh_icon);
        // The refresh icon turns once every two seconds, until destroy().
        ObjectAnimator anim = ObjectAnimator.ofFloat(refreshIcon, "rotation", 0f, 360f);
        anim.setDuration(2000L);
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setRepeatMode(ValueAnimator.RESTART);
        anim.start();
        mRefreshAnimator = anim;

        mOtpMismatch = (TextView) mRootView.findViewById(R.id.otp_mismatch);

        mEnterManually = (TextView) mRootView.findViewById(R.id.otp_manual_entry);
        mEnterManually.setOnClickListener(this);

        mCountdownView = (TextView) mRootView.findViewById(R.id.otp_auto_verify_countdown);
        // Built without starting, so the countdown begins only when onVerificationStart is called.
        createTimer(false);
        mResendOtp = (TextView) mRootView.findViewById(R.id.otp_resend);
        mResendOtp.setText(R.string.otp_resend);
        mResendOtp.setOnClickListener(this);
        setupEditTexts();

        if (mProperties.get("email") != null) {
            setupTextLink((TextView) mRootView.findViewById(R.id.otp_email_msg));
        }

        return mRootView;
    }

    private void setupEditTexts() {
        mPin1 = (EditText) mRootView.findViewById(R.id.pin1);
        mPin2 = (EditText) mRootView.findViewById(R.id.pin2);
        mPin3 = (EditText) mRootView.findViewById(R.id.pin3);
        mPin4 = (EditText) mRootView.findViewById(R.id.pin4);

        // Each watcher gets its own box plus the previous and next boxes, so pin1 has no previous
        // box, pin4 has no next box and only pin4 is marked last.
        mPin1Watcher = new OtpTextWatcher(mPin1, null, mPin2);
        mPin1Watcher.setIsLast(false);
        mPin1Watcher.setViewManager(this);
        mPin2Watcher = new OtpTextWatcher(mPin2, mPin1, mPin3);
        mPin2Watcher.setIsLast(false);
        mPin2Watcher.setViewManager(this);
        mPin3Watcher = new OtpTextWatcher(mPin3, mPin2, mPin4);
        mPin3Watcher.setIsLast(false);
        mPin3Watcher.setViewManager(this);
        mPin4Watcher = new OtpTextWatcher(mPin4, mPin3, null);
        mPin4Watcher.setIsLast(true);
        mPin4Watcher.setViewManager(this);

        mPin1.addTextChangedListener(mPin1Watcher);
        mPin2.addTextChangedListener(mPin2Watcher);
        mPin3.addTextChangedListener(mPin3Watcher);
        mPin4.addTextChangedListener(mPin4Watcher);

        mPin1.setOnEditorActionListener(this);
        mPin2.setOnEditorActionListener(this);
        mPin3.setOnEditorActionListener(this);
        mPin4.setOnEditorActionListener(this);

        // Ends with the boxes unfocusable, so a caller that needs another state, such as
        // onOtpSmsReceived, must set it afterwards.
        updateEditTextState(false);
    }

    /**
     * Focusable and focusable-in-touch-mode are both switched, so disabled boxes cannot gain focus
     * by keyboard or by touch.
     */
    private void updateEditTextState(boolean isEnabled) {
        mPin1.setFocusable(isEnabled);
        mPin2.setFocusable(isEnabled);
        mPin3.setFocusable(isEnabled);
        mPin4.setFocusable(isEnabled);
        mPin1.setFocusableInTouchMode(isEnabled);
        mPin2.setFocusableInTouchMode(isEnabled);
        mPin3.setFocusableInTouchMode(isEnabled);
        mPin4.setFocusableInTouchMode(isEnabled);
    }

    /**
     * The clickable span covers the first "here" in the formatted message. In "Tap here to resend"
     * that runs from index 4 to 8, and a tap calls onResendVerificationEmail on the callback.
     */
    private void setupTextLink(final TextView textView) {
        SpannableString text = new SpannableString(String.format(mActivityContext.getString(R.string.otp_email_msg), mProperties.get("email")));

        text.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View view) {
                mViewCallback.onResendVerificationEmail();
            }
        }, text.toString().indexOf("here"), text.toString().indexOf("here") + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Any earlier timer is cancelled first, so only one countdown ticks at a time; it runs for
     * OTP_TIMEOUT in one-second ticks.
     */
    private void createTimer(boolean restart) {
        if (mTimer != null) {
            mTimer.cancel();
        }

        mTimer = new CountDownTimer(VerificationHelper.OTP_TIMEOUT, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // One second is subtracted from the whole seconds left: at 30000 ms it shows 29,
                // and at 1999 ms it gives 1 - 1 = 0, which hides the countdown instead.
                long secondsLeft = (millisUntilFinished / 1000) - 1;
                if (secondsLeft < 1) {
                    mCountdownView.setVisibility(View.INVISIBLE);
                } else {
                    mCountdownView.setText(mActivityContext.getString(R.string.otp_auto_verify_msg)
                            + " " + secondsLeft + " sec");
                }
            }

            @Override
            public void onFinish() {
                mResendOtp.setEnabled(true);
                mViewCallback.onTimeOut();
            }
        };

        if (restart) {
            mTimer.start();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.otp_resend) {
            mViewCallback.onResendClick();
        } else if (id == R.id.otp_manual_entry) {
            // Manual entry makes the boxes typable, hides the link and countdown and opens the
            // keyboard on the first box. It also stops the countdown so onTimeOut never fires, and
            // it enables resend at once.
            VerificationManager.INSTANCE.getAnalyticsHelper().onEnterManuallyClicked();

            updateEditTextState(true);
            mEnterManually.setVisibility(View.GONE);
            mCountdownView.setVisibility(View.INVISIBLE);
            mPin1.requestFocus();
            InputMethodManager imm = (InputMethodManager) mActivityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mPin1, InputMethodManager.SHOW_IMPLICIT);

            mTimer.cancel();
            mResendOtp.setEnabled(true);
        }
    }

    @Override
    public void onOtpSmsReceived(String otp) {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mCountdownView.setVisibility(View.INVISIBLE);
        mEnterManually.setVisibility(View.GONE);

        // Listeners are removed before the boxes are filled, so these setText calls cannot start a
        // second verification. The caller has already sent the request. New ones are attached
        // after, with the boxes as typable as before, so a code typed after an error or a resend
        // is verified.
        boolean isEnabled = mPin1.isFocusable();
        cleanupEditTexts();

        mPin1.setText(String.valueOf(otp.charAt(0)));
        mPin2.setText(String.valueOf(otp.charAt(1)));
        mPin3.setText(String.valueOf(otp.charAt(2)));
        mPin4.setText(String.valueOf(otp.charAt(3)));
        setupEditTexts();
        updateEditTextState(isEnabled);
    }

    @Override
    public void onOtpManuallyEntered(String otp) {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mCountdownView.setVisibility(View.INVISIBLE);
        mEnterManually.setVisibility(View.GONE);
    }

    @Override
    public void onVerificationComplete() {
        mOtpMismatch.setVisibility(View.INVISIBLE);
        mRootView.findViewById(R.id.above_pin_layout).setVisibility(View.GONE);
        mRootView.findViewById(R.id.below_pin_layout).setVisibility(View.GONE);
        mRootView.findViewById(R.id.otp_verified).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.otp_verified).requestFocus();
    }

    @Override
    public void onVerificationError() {
        mOtpMismatch.setVisibility(View.VISIBLE);
        clearEditTexts();
        mPin1.requestFocus();
    }

    @Override
    public void onAutoVerify() {
        triggerOtpVerification();
    }

    @Override
    public void onResend() {
        updateEditTextState(false);
        clearEditTexts();
        mEnterManually.setVisibility(View.VISIBLE);
        mCountdownView.setVisibility(View.VISIBLE);
        mOtpMismatch.setVisibility(View.INVISIBLE);
        createTimer(true);
        mResendOtp.setEnabled(false);
    }

    private void clearEditTexts() {
        mPin1.setText("");
        mPin2.setText("");
        mPin3.setText("");
        mPin4.setText("");
    }

    @Override
    public void onVerificationStart() {
        mTimer.start();
    }

    /**
     * Detaches both kinds of listener from all four boxes before releasing each watcher, so later
     * text changes reach none of them.
     */
    private void cleanupEditTexts() {
        mPin1.removeTextChangedListener(mPin1Watcher);
        mPin2.removeTextChangedListener(mPin2Watcher);
        mPin3.removeTextChangedListener(mPin3Watcher);
        mPin4.removeTextChangedListener(mPin4Watcher);

        mPin1.setOnEditorActionListener(null);
        mPin2.setOnEditorActionListener(null);
        mPin3.setOnEditorActionListener(null);
        mPin4.setOnEditorActionListener(null);

        mPin1Watcher.cleanup();
        mPin2Watcher.cleanup();
        mPin3Watcher.cleanup();
        mPin4Watcher.cleanup();
    }

    @Override
    public void destroy() {
        cleanupEditTexts();

        mActivityContext = null;
        mTimer.cancel();
        mRefreshAnimator.cancel();
    }

    @Override
    public void setProperty(String key, Object value) {
        mProperties.put(key, value);
    }

    @Override
    public void setPageTitle(final String title) {
        mTitle = title;
    }

    @Override
    public Object getProperty(final String key) {
        return mProperties.get(key);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        triggerOtpVerification();
        return false;
    }

    /**
     * Joins the four boxes in order and reports only an exact four-character result: boxes "1",
     * "2", "" and "4" give "124", which is ignored.
     */
    private void triggerOtpVerification() {
        StringBuilder otp = new StringBuilder();
        if (mPin1.getText() != null) {
            otp.append(mPin1.getText().toString());
        }
        if (mPin2.getText() != null) {
            otp.append(mPin2.getText().toString());
        }
        if (mPin3.getText() != null) {
            otp.append(mPin3.getText().toString());
        }
        if (mPin4.getText() != null) {
            otp.append(mPin4.getText().toString());
        }

        if (otp.toString().length() == 4) {
            mEnterManually.setVisibility(View.GONE);
            mViewCallback.onOtpEntered(otp.toString());
        }
    }
}
