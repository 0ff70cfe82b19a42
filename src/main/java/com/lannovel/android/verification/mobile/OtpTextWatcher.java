package com.lannovel.android.verification.mobile;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.lannovel.android.verification.ViewManager;

/**
 * Watches one OTP box: a typed digit moves on to the next box (the last box asks the view
 * manager to verify), a deleted one moves back to the previous box.
 */
public class OtpTextWatcher implements TextWatcher {

    private EditText mCurrent, mPrevious, mNext;
    private boolean mIsLast;
    private ViewManager mViewManager;

    public OtpTextWatcher(EditText current, EditText previous, EditText next) {
        mCurrent = current;
        mPrevious = previous;
        mNext = next;
    }

    public void setIsLast(boolean isLast) {
        mIsLast = isLast;
    }

    public void setViewManager(ViewManager viewManager) {
        mViewManager = viewManager;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            if (mNext != null) {
                mNext.requestFocus();
            }
            if (mIsLast && mViewManager != null) {
                mViewManager.onAutoVerify();
            }
        } else if (mPrevious != null && mCurrent.hasFocus()) {
            mPrevious.requestFocus();
        }
    }

    public void cleanup() {
        mCurrent = null;
        mPrevious = null;
        mNext = null;
        mViewManager = null;
    }
}
