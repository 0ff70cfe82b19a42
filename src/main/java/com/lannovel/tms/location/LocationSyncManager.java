/*
 * Runs as a sticky foreground service that tracks the device location and posts each fix it
 * receives to the location sync API. onStartCommand drives the flow. init builds the
 * GoogleApiClient once and a fresh high-accuracy LocationRequest, startSyncing connects, and
 * onConnected checks the location settings. onResult then either registers this service as the
 * fused location listener or opens a settings dialog, whose ResultReceiver registers it once the
 * user agrees. The mLocationUpdateRequested flag is the shared state that keeps registration and
 * removal paired, and a partial wake lock and a foreground notification stay up until onDestroy
 * tears everything down.
 */
package com.lannovel.tms.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.os.ResultReceiver;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.gson.Gson;
import com.lannovel.android.api.LannovelRequest;
import com.lannovel.android.network.Method;
import com.lannovel.android.network.converter.GsonRequestBodyConverter;
import com.lannovel.tms.R;
import com.lannovel.tms.framework.ITMSConstants;
import com.lannovel.tms.framework.network.utils.AppUrls;
import com.lannovel.tms.location.model.LocationRequestModel;
import com.lannovel.tms.model.outputdao.AppConfig;
import com.lannovel.tms.ui.activity.TMSLocationSettingDialog;
import com.lannovel.tms.utils.DebugUtils;
import com.lannovel.tms.utils.PreferenceUtils;
import com.lannovel.tms.utils.TMSUtils;

public class LocationSyncManager extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<LocationSettingsResult>, LocationListener {

    private static final String TAG = "LocationSyncManager";
    /**
     * Static and non-final, so one value is shared across service instances in the process; it
     * starts at one minute until setLocationSyncInterval replaces it, and LocationRequest reads it
     * as milliseconds.
     */
    private static int LOCATION_SYNC_INTERVAL = ITMSConstants.Time.ONE_MIN.value;
    public static final long TIMER_DELAY_INTERVAL = ITMSConstants.Time.ONE_SECOND.value * 20;
    public static final long TIMER_REPEAT_INTERVAL = ITMSConstants.Time.ONE_MIN.value * 5;
    /**
     * startForeground rejects zero, and reusing one id on each start replaces the notification
     * instead of adding another.
     */
    private static final int NOTIFICATION_ID = 5487;

    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    /**
     * True only between a successful FusedLocationApi registration and its removal; both helpers
     * check it, so the listener is never registered twice or removed when absent.
     */
    private boolean mLocationUpdateRequested = false;
    private android.os.PowerManager.WakeLock mWakeLock;

    private Context mContext;

    /**
     * Can run on each start: the client is built only while the field is null, so its connection
     * survives repeated calls, but the LocationRequest is rebuilt every time so it carries the
     * interval just read.
     */
    public void init(Context context) {
        setLocationSyncInterval();
        if(mGoogleApiClient == null) {
            DebugUtils.printLog(TAG, "Inside init::inside if");
            mGoogleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        // Equal interval and fastest interval cap delivery at the configured period; a stored
        // interval of 45 makes both 45 seconds.
        mLocationRequest = new LocationRequest()
                .setInterval(LOCATION_SYNC_INTERVAL)
                .setFastestInterval(LOCATION_SYNC_INTERVAL)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * The outcome arrives later in onConnected or onConnectionFailed. Connecting an already
     * connected or connecting client does nothing, so registered updates are moved over to the
     * request that init rebuilt.
     */
    public void startSyncing() {
        if(mGoogleApiClient != null) {
            DebugUtils.printLog(TAG, "Inside startSyncing::inside if");
            mGoogleApiClient.connect();
            // On the first start the flag is still false, so registration waits for onConnected
            // and onResult; both helpers also require isConnected, so this re-registration is
            // skipped if connect has not finished.
            if (mLocationUpdateRequested) {
                removeLocationUpdates();
                requestLocationUpdates();
            }
        }
    }

    /**
     * Removal must come before disconnect, because removeLocationUpdates acts only while
     * connected; in the other order the flag would stay true and a later requestLocationUpdates
     * would refuse to register.
     */
    public void stopSyncing() {
        removeLocationUpdates();
        if(mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onResult(@NonNull LocationSettingsResult result) {
        final Status status = result.getStatus();
        DebugUtils.printLog(TAG, "Inside onResult::" + status.getStatusCode());
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                DebugUtils.printLog(TAG, "Inside onResult::SUCCESS");
                requestLocationUpdates();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                DebugUtils.printLog(TAG, "Inside onResult::RESOLUTION_REQUIRED");
                startLocationSettingDialogActivity(status);
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                DebugUtils.printLog(TAG, "Inside onResult::SETTINGS_CHANGE_UNAVAILABLE");
                break;
            default:
                break;
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        DebugUtils.printLog(TAG, "Inside onConnected");
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest)
                .setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.
                checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(this);
    }

    @Override
    public void onConnectionSuspended(int i) {
        DebugUtils.printLog(TAG, "Inside onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        DebugUtils.printLog(TAG, "Inside onConnectionFailed");
    }

    @Override
    public void onLocationChanged(Location location) {
        DebugUtils.printLog(TAG, "Inside onLocationChanged:::"
                + mLocationRequest.getExpirationTime());
        LocationRequestModel requestModel = new LocationRequestModel();
        requestModel.timestamp = "" + System.currentTimeMillis();
        requestModel.userId = TMSUtils.getUserID();
        LocationRequestModel.Location locationInfo = new LocationRequestModel.Location();
        locationInfo.lat = ""+location.getLatitude();
        locationInfo.lon = ""+location.getLongitude();
        requestModel.location = locationInfo;
        // Written before the request is built, so the cached lastLocation holds the newest fix
        // whatever happens to the POST.
        PreferenceUtils.setString("lastLocation", new Gson().toJson(requestModel));

        DebugUtils.printLog(TAG, "url:"+AppUrls.LOCATION_SYNC_API);
        DebugUtils.printLog(TAG, "object:"+new Gson().toJson(requestModel));

        new LannovelRequest.Builder()
                .setUrl(AppUrls.LOCATION_SYNC_API)
                .setContentType("application/json")
                .appendBasicHeaders(true)
                .appendBasicParams(true)
                .setQDP(true)
                .setBody(requestModel, new GsonRequestBodyConverter())
                .setMethod(Method.POST)
                .build()
                .execute();
    }

    /**
     * Registers with the current mLocationRequest only when connected and not yet registered; it
     * is reached from onResult, startSyncing and the settings receiver.
     */
    public void requestLocationUpdates() {
        DebugUtils.printLog(TAG, "Inside requestLocationUpdates");
        if (mGoogleApiClient.isConnected() && !mLocationUpdateRequested) {
            // The method returns only when both checks fail, so either fine or coarse permission
            // is enough; the flag then stays false, so a later call can still register.
            if(ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                DebugUtils.printLog(TAG, "Permission not provided");
                return;
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
            DebugUtils.printLog(TAG, "Inside requestLocationUpdates::inside if");
            mLocationUpdateRequested = true;
        }
    }

    /**
     * Does nothing unless the client is connected and a registration is recorded, and it clears
     * the flag only after the removal call.
     */
    public void removeLocationUpdates() {
        DebugUtils.printLog(TAG, "Inside removeLocationUpdates");
        if (mGoogleApiClient.isConnected() && mLocationUpdateRequested) {
            DebugUtils.printLog(TAG, "Inside removeLocationUpdates::inside if");
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mLocationUpdateRequested = false;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        DebugUtils.printLog(TAG, "Inside onBind");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        setLocationSyncInterval();
    }

    /**
     * When no appConfig string is stored, the current static value is kept (one minute in a fresh
     * process). If the config parses to null, or its interval is null or negative, the interval
     * becomes 30 * 10 = 300 seconds. Otherwise the number counts as seconds, so 90 gives 90
     * seconds and 0 gives a zero interval. A malformed string makes fromJson throw, and nothing
     * here catches it.
     */
    private void setLocationSyncInterval() {
        String appConfigString = PreferenceUtils.getString("appConfig", null);
        if(!TextUtils.isEmpty(appConfigString)) {
            AppConfig appConfig = new Gson().fromJson(appConfigString, AppConfig.class);
            if(appConfig != null) {
                Integer timer = appConfig.getLocationSyncInterval();
                if (timer != null && timer >= 0) {
                    LOCATION_SYNC_INTERVAL = ITMSConstants.Time.ONE_SECOND.value * timer;
                } else {
                    LOCATION_SYNC_INTERVAL = ITMSConstants.Time.ONE_SECOND.value * 30 * 10;
                }
            } else {
                LOCATION_SYNC_INTERVAL = ITMSConstants.Time.ONE_SECOND.value * 30 * 10;
            }
        }
        DebugUtils.printLog(TAG, "Inside setLocationSyncInterval::interval"+LOCATION_SYNC_INTERVAL);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugUtils.printLog(TAG, "Inside onStartCommand");
        DebugUtils.printLog(TAG, "Inside onCreate::interval"+LOCATION_SYNC_INTERVAL);
        init(mContext);
        startSyncing();
        changeServiceToForeground();
        wakeUp();
        return START_STICKY;
    }

    /**
     * Partial wake locks keep the CPU running with the screen off and are reference-counted by
     * default, so the isHeld check matters: without it each start would add an acquire, and the
     * single release in onDestroy would leave the lock held.
     */
    private void wakeUp() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (mWakeLock == null) {
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
        }
        if(!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    private void changeServiceToForeground() {
        String notificationTitle = this.getString(R.string.foreground_notification_message);
        startForeground(NOTIFICATION_ID, TMSUtils.getForegroundNotification(this, notificationTitle));
    }

    @Override
    public void onDestroy() {
        DebugUtils.printLog(TAG, "Inside onDestroy");
        stopSyncing();
        stopForeground(true);
        releaseWakeLock();
        super.onDestroy();
    }

    private void releaseWakeLock() {
        if(mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK; the Parcelable Status
     * carries the resolution, and the receiver lets the dialog send a result code back here.
     */
    private void startLocationSettingDialogActivity(Status status) {
        Intent locationSettingDialog = new Intent(this, TMSLocationSettingDialog.class);
        locationSettingDialog.putExtra("locationSetting", new LocationSettingChangeReceiver());
        locationSettingDialog.putExtra("locationStatusObject", status);
        locationSettingDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(locationSettingDialog);
    }

    @SuppressLint("ParcelCreator")
    class LocationSettingChangeReceiver extends ResultReceiver {

        public LocationSettingChangeReceiver() {
            super(null);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            DebugUtils.printLog(TAG, "Inside onReceiveResult");
            // if user turned on location setting, start getting location
            if (resultCode == Activity.RESULT_OK) {
                requestLocationUpdates();
            }
        }
    }
}
