package com.lannovel.tms.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

import com.lannovel.tms.R;

/**
 * Base of the alert screens (on-demand offer, force logout): a title, a description, an accept
 * button and a reject button that stays hidden until a subclass shows it. The "expiryTime" int
 * extra (seconds) is read into expireTime.
 */
public abstract class TMSBaseSnoozeActivity extends AppCompatActivity {

    protected TextView mTitle;
    protected TextView mDescription;
    protected Button mAccept;
    protected Button mReject;
    protected int expireTime;
    /** While set, the expiry timer does not close the screen (a request is in flight). */
    protected boolean flipDismiss;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tmsbase_snooze);
        mTitle = (TextView) findViewById(R.id.txtTitle);
        mDescription = (TextView) findViewById(R.id.txtDescription);
        mAccept = (Button) findViewById(R.id.btnAccept);
        mReject = (Button) findViewById(R.id.btnReject);
        expireTime = getIntent().getIntExtra("expiryTime", 0);
    }

    /**
     * Closes the screen after the given seconds, unless flipDismiss is set by then.
     */
    void dismissActivity(int timeInSeconds) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!flipDismiss) {
                    finish();
                }
            }
        }, timeInSeconds * 1000L);
    }

    public void showProgressDialog() {
        mProgressDialog = ProgressDialog.show(this, "Please wait ...", "Loading...", true);
        mProgressDialog.setCancelable(false);
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
