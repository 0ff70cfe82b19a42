/*
 * Hosts the Play services location-settings resolution for a Status passed in the
 * "locationStatusObject" extra and starts it as soon as it is created. If the user accepts, it
 * sends RESULT_OK to the ResultReceiver from the "locationSetting" extra and closes; if the user
 * declines, the resolution is shown again.
 */
package com.lannovel.tms.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.common.api.Status;
import com.lannovel.tms.R;
import com.lannovel.tms.utils.DebugUtils;

public class TMSLocationSettingDialog extends AppCompatActivity {

    private static final String TAG = TMSLocationSettingDialog.class.getSimpleName();
    private static final int REQUEST_CHECK_SETTINGS = 1000;
    /**
     * Null when the extra is absent; then no resolution starts and the activity stays open.
     */
    private Status locationSettingStatus;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tmslocation_setting_dialog);

        initialize();
        showLocationSettingDialog();
    }

    private void initialize(){

        if(getIntent()!= null){
            locationSettingStatus = getIntent().getParcelableExtra("locationStatusObject");
        }
    }

    private void showLocationSettingDialog(){

        if(locationSettingStatus != null){
            try {
                // A resolution that fails to start closes this activity, which has no dialog then.
                locationSettingStatus.startResolutionForResult(this,REQUEST_CHECK_SETTINGS);
            } catch (IntentSender.SendIntentException e) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A decline launches the same resolution again, so this activity finishes only on
        // acceptance or when the resolution fails to start.
        switch (requestCode){
            case REQUEST_CHECK_SETTINGS :
                if(resultCode== Activity.RESULT_OK){
                    DebugUtils.printLog(TAG, "GPS enabled");
                    sendResponseToLocationService();
                }else {
                    DebugUtils.printLog(TAG, "GPS not enabled");
                    showLocationSettingDialog();
                }

                break;
        }
    }

    /**
     * Needs the "locationSetting" receiver extra. Only success is ever reported, with an empty
     * bundle.
     */
    private void sendResponseToLocationService(){

        ResultReceiver receiver = getIntent().getParcelableExtra("locationSetting");
        receiver.send(Activity.RESULT_OK, new Bundle());
        finish();
    }
}
