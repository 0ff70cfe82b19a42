/*
 * Hosts a verification flow chosen at run time. The class name in the launch extras, or the mobile
 * flow by default, is instantiated by reflection, given those extras and this activity as its
 * callback, and its view becomes the screen before verification starts. Completion, error, or back
 * and up navigation destroys the flow and finishes with RESULT_OK. The outcome goes in result
 * extras alongside the caller's own extras.
 */
package com.lannovel.android.verification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;

public class VerificationActivity extends AppCompatActivity implements VerificationCallback {

    private Verification mVerification;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An absent or empty class-name extra falls back to the mobile flow, so callers pass it
        // only to pick another implementation.
        String className = getIntent().getExtras().getString(VerificationHelper.PARAM_VERIFICATION_CLASS);
        if (TextUtils.isEmpty(className)) {
            className = VerificationHelper.MOBILE_VERIFICATION;
        }

        String error = null;
        try {
            // Reflection needs a public no-argument constructor. Any of the three failures leaves
            // mVerification null and keeps the message for the exception below.
            mVerification = (Verification) Class.forName(className).newInstance();
        } catch (InstantiationException e) {
            error = e.getMessage();
        } catch (IllegalAccessException e) {
            error = e.getMessage();
        } catch (ClassNotFoundException e) {
            error = e.getMessage();
        }

        if (mVerification != null) {
            // The flow gets its extras and callback before it builds its view, and the view is on
            // screen before startVerification runs.
            mVerification.init(this, getIntent().getExtras());
            mVerification.setCallback(this);

            setContentView(mVerification.createView());
            mVerification.startVerification();

            VerificationManager.INSTANCE.getAnalyticsHelper().onOtpTriggered();
            VerificationManager.INSTANCE.getAnalyticsHelper().onVerificationScreenShown();
        } else {
            throw new IllegalArgumentException("Unable to create an instance of the Verification class : " + error);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            String title = getIntent().getStringExtra(VerificationHelper.ACTIVITY_TITLE);
            if (title == null) {
                title = getString(R.string.verification);
            }
            actionBar.setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        cleanup();
        returnResult(VerificationHelper.VERIFICATION_ERROR, getString(R.string.verification_cancelled));
        super.onBackPressed();
    }

    @Override
    public void onVerificationTimeOut() {

    }

    @Override
    public void onVerificationComplete(String response) {
        VerificationManager.INSTANCE.getAnalyticsHelper().onVerificationComplete();
        cleanup();
        returnResult(VerificationHelper.VERIFICATION_SUCCESS, response);
    }

    @Override
    public void onVerificationError(String error) {
        VerificationManager.INSTANCE.getAnalyticsHelper().onVerificationError();
        cleanup();
        returnResult(VerificationHelper.VERIFICATION_ERROR, error);
    }

    private void returnResult(String result, String message) {
        Intent intent = new Intent();
        intent.putExtra(VerificationHelper.VERIFICATION_RESULT, result);
        intent.putExtra(VerificationHelper.VERIFICATION_RESPONSE, message);
        // Copying the launch extras lets the caller match the result to its request. They are
        // added last, so any launch extra with the same name as a result key would replace it.
        intent.putExtras(getIntent().getExtras());
        // Every outcome returns RESULT_OK, and the caller reads the verification_result extra to
        // tell success from error.
        setResult(RESULT_OK, intent);
        finish();
    }

    private void cleanup(){
        // Nulling the field makes cleanup idempotent, so the flow's destroy runs at most once.
        if (mVerification != null) {
            mVerification.destroy();
            mVerification = null;
        }
    }
}
