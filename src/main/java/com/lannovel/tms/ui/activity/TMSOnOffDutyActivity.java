package com.lannovel.tms.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.lannovel.tms.R;
import com.lannovel.tms.framework.DriverPreference;
import com.lannovel.tms.framework.network.utils.AppUrls;
import com.lannovel.tms.location.LocationSyncManager;
import com.lannovel.tms.model.constants.DriverHistoryType;
import com.lannovel.tms.model.constants.DriverOffDutyReason;
import com.lannovel.tms.model.constants.NetworkRequestCode;
import com.lannovel.tms.model.outputdao.AppConfig;
import com.lannovel.tms.ui.asynctask.TMSNetworkRequest;
import com.lannovel.tms.ui.listener.INetworkRequestListener;
import com.lannovel.tms.utils.DebugUtils;
import com.lannovel.tms.utils.PreferenceUtils;
import com.lannovel.tms.utils.TMSUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The on/off duty screen: shows the driver and lets them go on duty. Going on duty is posted to
 * the server, starts location sync and opens Home.
 */
public class TMSOnOffDutyActivity extends AppCompatActivity implements INetworkRequestListener {

    private static final String TAG = "TMSOnOffDutyActivity";
    private ProgressDialog mProgressDialog;
    private AppConfig mConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tmson_off_duty);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ((TextView) findViewById(R.id.txtDriver)).setText(getString(R.string.txt_driver, TMSUtils.getUserName()));
        mConfig = new Gson().fromJson(PreferenceUtils.getString("appConfig", null), AppConfig.class);
        findViewById(R.id.btnOnDuty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goOnDuty();
            }
        });
    }

    private void goOnDuty() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (mConfig != null && mConfig.isLocationMandatory()
                && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Toast.makeText(this, R.string.location_off, Toast.LENGTH_LONG).show();
            return;
        }
        mProgressDialog = ProgressDialog.show(this, "Please wait ...", "Loading...", true);
        postDutyChange(true, this);
    }

    /**
     * Posts the driver's duty change; going off duty gives REQUESTED_BY_DRIVER as the reason.
     */
    public static void postDutyChange(boolean onDuty, INetworkRequestListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", TMSUtils.getUserID());
        params.put("type", (onDuty ? DriverHistoryType.ON_DUTY : DriverHistoryType.OFF_DUTY).getValue());
        if (!onDuty) {
            params.put("reason", DriverOffDutyReason.REQUESTED_BY_DRIVER.getValue());
        }
        params.put("updatedTime", System.currentTimeMillis());
        new TMSNetworkRequest(Request.Method.POST, AppUrls.ON_OFF_DUTY, String.class, null, params, true,
                listener, NetworkRequestCode.ON_OFF_DUTY).execute();
    }

    /**
     * Keeps the duty state and starts or stops location sync with it.
     */
    public static void setDuty(Context context, boolean onDuty) {
        DriverPreference.setOnDuty(onDuty);
        Intent service = new Intent(context, LocationSyncManager.class);
        if (onDuty) {
            ContextCompat.startForegroundService(context, service);
        } else {
            context.stopService(service);
        }
    }

    private void onDuty() {
        setDuty(this, true);
        startActivity(new Intent(this, TMSHomeActivity.class));
        finish();
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(String response, NetworkRequestCode requestCode) {
        hideProgressDialog();
        onDuty();
    }

    @Override
    public void onError(int errorCode, String errorMessage, NetworkRequestCode requestCode) {
        hideProgressDialog();
        DebugUtils.printLog(TAG, "ON_OFF_DUTY:error:" + errorMessage);
        Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
    }

    /**
     * Without a connection the driver still goes on duty, unless the config makes data mandatory.
     */
    @Override
    public void onInternetFailure(String errorMessage, NetworkRequestCode requestCode) {
        hideProgressDialog();
        if (mConfig != null && mConfig.isDataMandatory()) {
            if (!TextUtils.isEmpty(errorMessage)) {
                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
            }
        } else {
            onDuty();
        }
    }
}
