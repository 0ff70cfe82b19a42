/*
 * Shows a notice dialog that logs the driver out, reusing the views and fields of
 * TMSBaseSnoozeActivity with the accept button hidden. When expireTime is nonzero it passes that
 * time to dismissActivity and posts a logout request. Every outcome of that request, whether
 * success, server error or no connection, runs the same local logout. It clears stored user info,
 * marks the driver off duty, stops the location sync service, opens the login screen and finishes.
 */
package com.lannovel.tms.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Request;
import com.lannovel.tms.framework.DriverPreference;
import com.lannovel.tms.framework.network.utils.AppUrls;
import com.lannovel.tms.location.LocationSyncManager;
import com.lannovel.tms.model.constants.NetworkRequestCode;
import com.lannovel.tms.ui.asynctask.TMSNetworkRequest;
import com.lannovel.tms.ui.listener.INetworkRequestListener;
import com.lannovel.tms.utils.DebugUtils;
import com.lannovel.tms.utils.TMSUtils;

import java.util.HashMap;
import java.util.Map;

public class TMSForceLogoutDialogActivity extends TMSBaseSnoozeActivity implements INetworkRequestListener{

    /**
     * Activity context
     */
    private Context mContext;
    private final static String TAG = TMSOnDemandDialogActivity.class.getSimpleName();
    /**
     * Called when activity created
     * @param savedInstanceState instance of saved bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    /**
     * Method to initialize views and global object
     */
    private void initialize(){
        mContext = this;
        mAccept.setVisibility(View.GONE);
        mTitle.setText("Lannovel TMS Notification");
        mDescription.setText("Logging out from app");
        // With an expireTime of 0, neither the dismissal nor the server logout is started.
        if(expireTime  != 0) {
            dismissActivity(expireTime);
            serverLogout();
        }
    }

    public void serverLogout(){
        // flipDismiss stays true while the request is in flight, and logout sets it back to false.
        flipDismiss = true;
        showProgressDialog();
        String requestUrl = AppUrls.LOGOUT;
        Map<String,Object> params= new HashMap<>();
        params.put("userId",TMSUtils.getUserID());
        // The logout is stamped with the device's current time in epoch milliseconds.
        params.put("updatedTime",System.currentTimeMillis());
        TMSNetworkRequest logoutRequest = new TMSNetworkRequest(Request.Method.POST, requestUrl,
                String.class,null,params,true,this, NetworkRequestCode.LOGOUT);
        logoutRequest.execute();
    }

    private void logout(){
        flipDismiss = false;
        hideProgressDialog();
        TMSUtils.removeUserInfo();
        DriverPreference.setOnDuty(false);
        stopService(new Intent(TMSForceLogoutDialogActivity.this, LocationSyncManager.class));
        Intent loginIntent = new Intent(this, TMSLoginActivity.class);
        // CLEAR_TOP removes the activities above an existing login screen, so back does not return
        // to this session.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        DebugUtils.printLog(TAG,"INside Backpress");
    }

    @Override
    public void onSuccess(String response, NetworkRequestCode requestCode) {
        // Success, error and no-connection callbacks all call logout, so the local session ends
        // even when the server call fails.
        logout();
    }

    @Override
    public void onError(int code, String error, NetworkRequestCode requestCode) {
        logout();
    }

    @Override
    public void onInternetFailure(String url, NetworkRequestCode requestCode) {
        logout();
    }

}
