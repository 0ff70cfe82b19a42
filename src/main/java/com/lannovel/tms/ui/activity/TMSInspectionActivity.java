/*
 * Shows a trip's inspection checklist, takes photos for each item, and runs a local Wi-Fi hotspot
 * with a server service that sends an inspection report back through a local broadcast. Setup
 * needs write-settings and location permission. Whichever permission answer finds both granted
 * calls setHotspot. On older builds the hotspot thread starts the server, and on Android O and
 * later onHotspotCreated does. The server's "action_hotspot" broadcast opens the details popup.
 * NanoServerResponseBroadcast stores the report in lannovelReport, and proceed reads it. Once the
 * report is valid and every required item is done, the results are posted for a price, and the
 * price dialog either moves on to image capture or cancels the order.
 */
package com.lannovel.tms.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.lannovel.tms.R;
import com.lannovel.tms.framework.DBHelper;
import com.lannovel.tms.framework.ITMSConstants;
import com.lannovel.tms.framework.network.utils.AppUrls;
import com.lannovel.tms.inappcamera.CameraUtils;
import com.lannovel.tms.inappcamera.TMSCameraActivity;
import com.lannovel.tms.model.constants.NetworkRequestCode;
import com.lannovel.tms.model.constants.RuntimePermissionCode;
import com.lannovel.tms.model.constants.TripStatus;
import com.lannovel.tms.model.inputdao.UpdateTripDetails;
import com.lannovel.tms.nanoserver.TMSNanoServerService;
import com.lannovel.tms.stq.model.inputdao.NanoLannovelXReport;
import com.lannovel.tms.stq.model.outputdao.LannovelXGradationPriceResponseWrapper;
import com.lannovel.tms.stq.model.outputdao.TripInspections;
import com.lannovel.tms.ui.adapter.TMSInspectionListAdapter;
import com.lannovel.tms.ui.asynctask.TMSNetworkRequest;
import com.lannovel.tms.ui.listener.IInspectItemClick;
import com.lannovel.tms.ui.listener.INetworkRequestListener;
import com.lannovel.tms.ui.listener.IOnHotSpotCreateListener;
import com.lannovel.tms.utils.DebugUtils;
import com.lannovel.tms.utils.InspectionUtils;
import com.lannovel.tms.utils.PreferenceUtils;
import com.lannovel.tms.utils.TMSUtils;
import com.lannovel.tms.utils.WifiUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One object serves as the adapter's item callback, the Done button's click listener, the callback
 * for both network requests and the hotspot-creation callback. Each of those paths changes the
 * shared fields below.
 */
public class TMSInspectionActivity extends AppCompatActivity implements IInspectItemClick, View.OnClickListener, INetworkRequestListener, IOnHotSpotCreateListener {

    private static final String TAG = TMSInspectionActivity.class.getSimpleName();

    /**
     * The location answer is told apart from the write-settings answer by comparing requestCode
     * against this value and against RuntimePermissionCode.WRITE_SETTING separately.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 200;

    private RecyclerView mInspectionList;
    /**
     * Replaced by the adapter through sendInspectionResult, so proceed validates the results the
     * user last entered.
     */
    List<TripInspections> inspectionObjectList;

    private TMSInspectionListAdapter mAdapter;
    private Context mContext;

    long tripId;
    UpdateTripDetails updateTripDetails;
    /**
     * Only NanoServerResponseBroadcast assigns this. Until the server sends a report it stays
     * null, and proceed shows the report error instead of posting.
     */
    NanoLannovelXReport lannovelReport;
    /**
     * Scratch value reassigned for each image-required item inside allInspectionsChecked.
     */
    File imageFolder = null;
    private ProgressDialog mProgressDialog;

    /**
     * Holds BASE_FOLDER until initialize appends the trip id and "inspection" once. Each item's
     * photos then go in this path plus "_" and its index. For tripId 42, item 3 uses BASE_FOLDER +
     * "42/inspection_3/".
     */
    private String INSPECTION_IMAGE_FOLDER = ITMSConstants.BASE_FOLDER;

    HotSpotCreatedBroadcast mHotSpotListener;

    /**
     * Created in initialize, registered in onResume and unregistered in stopNanoServer.
     */
    NanoServerResponseBroadcast mNanoServerResponseListener;

    ProgressBar mHotspotLoader;
    RelativeLayout mBodyContainer;

    Button mDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tms_inspection);
        initialize();
    }

    private void initialize()
    {
        customizeToolBar();
        mContext = this;
        mInspectionList = (RecyclerView)findViewById(R.id.inspectionList);
        mInspectionList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mInspectionList.setLayoutManager(layoutManager);

        mBodyContainer = (RelativeLayout) findViewById(R.id.bodyContainer);
        mHotspotLoader = (ProgressBar) findViewById(R.id.loading);

        // Must exist before onResume registers it. onResume always runs after onCreate, so
        // creating it here is early enough.
        mNanoServerResponseListener = new NanoServerResponseBroadcast();

        mDone = (Button) findViewById(R.id.btnDone);
        mDone.setOnClickListener(this);

        if (getIntent() != null)
        {
            // The trip details travel under the "tripUpdateItem" extra. The trip id drives the
            // inspection lookup, the image folder path and the preference key for the server's
            // page.
            updateTripDetails = (UpdateTripDetails) getIntent().getSerializableExtra("tripUpdateItem");

            tripId = updateTripDetails.getTripId();

            inspectionObjectList = InspectionUtils.getTripInspection(String.valueOf(tripId));
            // The folder is built before setAdapter, because the adapter receives this path when
            // it is created.
            INSPECTION_IMAGE_FOLDER += tripId + File.separator + "inspection";
            setAdapter(inspectionObjectList);

            // Location is requested first, then write settings is checked. The write-settings
            // check may open a settings screen or raise its own request, so either answer can end
            // up starting the hotspot.
            if (!isLocationPermissionGranted())
            {
                requestLocationPermission();
            }

            checkWriteSettingPermissions();
        }
        else
        {
            Toast.makeText(mContext, "Some error occurred", Toast.LENGTH_LONG).show();
        }
    }

    private void requestLocationPermission()
    {
        // The answer comes back to onRequestPermissionsResult under
        // LOCATION_PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
    }

    private boolean isLocationPermissionGranted() {

        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void setHotspot()
    {
        // The body stays hidden from here until the server-details popup is closed, or the hotspot
        // or its server fails.
        toggleLoaderVisibility(true);

        // A fresh receiver is kept in the field so stopHotSpotReceiver can unregister the one that
        // is currently registered.
        mHotSpotListener = new HotSpotCreatedBroadcast();
        IntentFilter hotspotFilter = new IntentFilter();
        hotspotFilter.addAction("action_hotspot");
        LocalBroadcastManager.getInstance(this).registerReceiver(mHotSpotListener, hotspotFilter);
        // Registers this activity so WifiUtils can report the Android O and later hotspot result
        // through onHotspotCreated.
        WifiUtils.setHotSpotCreateListener(this);
        // Hotspot creation runs off the UI thread, and its outcome returns by broadcast or
        // callback.
        new HotspotThread().start();
    }

    public void setAdapter(List<TripInspections> tripInspections)
    {
        DebugUtils.printLog(TAG, "Inside setTripAdapter");

        // A null or invalid list leaves the screen unchanged. The adapter is built once, and later
        // calls only swap its data and refresh it.
        if(TMSUtils.isValidList(tripInspections) && mInspectionList != null)
        {
            if(mAdapter == null)
            {
                mAdapter = new TMSInspectionListAdapter(mContext, tripInspections, INSPECTION_IMAGE_FOLDER, this);
                mInspectionList.setAdapter(mAdapter);
            }
            else
            {
                mAdapter.setInspectionsList(tripInspections);
                mAdapter.notifyDataSetChanged();
            }
        }
    }


    public void customizeToolBar()
    {
        Toolbar myToolbar = (Toolbar)findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_inspection));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The toolbar's up arrow behaves exactly like the Back button.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btnDone)
        {
            proceed();
        }
    }

    public void showProgressDialog() {

        // The dialog is indeterminate and can't be cancelled. It stays until a network callback
        // calls hideProgressDialog.
        mProgressDialog = ProgressDialog.show(this, "Please wait ...", "Loading...", true);
        mProgressDialog.setCancelable(false);
    }

    public void hideProgressDialog() {

        // The null check covers callbacks that arrive when no dialog was ever shown.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /*
       ** Callback invoke from TMSInspectionListAdapter, called after inspection done
       */
    @Override
    public void sendInspectionResult(List<TripInspections> tripInspections) {
        DebugUtils.printLog(TAG, "inside sendInspectionResult");
        // Kept in the field so a later Done press checks these results and not the list loaded at
        // start.
        this.inspectionObjectList = tripInspections;
        setAdapter(tripInspections);
    }

    @Override
    public void inspectImage(int position) {
        captureImagesForInspections(position);
    }

    private void captureImagesForInspections(int index)
    {
        // The folder suffix is the adapter position, and allInspectionsChecked finds the same
        // folder by its loop counter. The list order therefore has to match adapter positions, so
        // position 2 maps to INSPECTION_IMAGE_FOLDER + "_2/".
        File file = CameraUtils.createInspectionImageFile(INSPECTION_IMAGE_FOLDER + "_" + index + File.separator);
        if(null != file && !TextUtils.isEmpty(file.getPath()))
        {
            Intent intent = new Intent(this,TMSCameraActivity.class);
            intent.putExtra("file_name",file.getPath());
            // Request code 100 is matched in onActivityResult to report the capture outcome.
            this.startActivityForResult(intent, 100);
        }
        else
        {
            Toast.makeText(mContext, "Unable to open camera activity due to file operation exception!!!", Toast.LENGTH_LONG).show();
        }
    }

    /*
    *** Setup nano server details popup
     */

    private void setServerDetailsPopup()
    {
        displayServerDetailPopup();

        // Stop listening for hotspot broadcasts
        stopHotSpotReceiver();

    }

    private void displayServerDetailPopup() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.nano_server_details, null);

        TextView txtNanoDetails = (TextView) popupView.findViewById(R.id.txtNanoDetails);
        final Button btnPopClose = (Button) popupView.findViewById(R.id.btnYes);

        // The connection details come from WifiUtils as an HTML string and are rendered as styled
        // text.
        txtNanoDetails.setText(Html.fromHtml(WifiUtils.getPopDetails()));

        // The popup is focusable and fills the screen, so it covers the activity until its button
        // is pressed.
        final PopupWindow pwindo = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pwindo.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        btnPopClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing the popup is the normal way the loader set up in setHotspot gives way to
                // the checklist.
                toggleLoaderVisibility(false);
                pwindo.dismiss();
            }
        });
    }

    /**
     * The loader and the checklist body are shown one at a time, never together.
     */
    private void toggleLoaderVisibility(boolean show) {

        if (show) {
            mHotspotLoader.setVisibility(View.VISIBLE);
            mBodyContainer.setVisibility(View.GONE);
        } else {
            mHotspotLoader.setVisibility(View.GONE);
            mBodyContainer.setVisibility(View.VISIBLE);
        }
    }

    private void stopHotSpotReceiver()
    {
        DebugUtils.printLog(TAG, "stopHotSpotReceiver");
        // The listener is null until setHotspot has run, for example while permissions are still
        // pending.
        if(mHotSpotListener != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mHotSpotListener);
        }
    }

    private void stopNanoServer()
    {
        if(mNanoServerResponseListener != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mNanoServerResponseListener);
        }

        // The access point and the server service are stopped along with the response receiver.
        WifiUtils.stopAccessPoint(mContext);
        stopService(new Intent(this, TMSNanoServerService.class));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reports from the server arrive as local broadcasts with the "nano_response" action.
        IntentFilter responseFilter = new IntentFilter();
        responseFilter.addAction("nano_response");
        LocalBroadcastManager.getInstance(this).registerReceiver(mNanoServerResponseListener, responseFilter);

    }
    @Override
    protected void onDestroy() {

        // Tears down the hotspot and response receivers, the access point and the server service
        // before the activity is destroyed.
        stopHotSpotReceiver();
        stopNanoServer();
        super.onDestroy();
    }

    /*
    ** Broadcast receiver which is used to receive the result from server
     */
    public class NanoServerResponseBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            parseLannovelXReportResponse(intent);
        }
    }

    /*
    ** Broadcast receiver which is used to receive the hotspot created notification
     */
    public class HotSpotCreatedBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            DebugUtils.printLog(TAG, "Inside onReceive of HotSpotCreatedBroadcast");

            if (intent == null)
                return;
            // false: the report server did not start, so there is nothing to connect to.
            if(intent.getBooleanExtra("extra_hotspot", false))
            {
                // The popup is shown first, then the receiver is dropped, so later hotspot
                // broadcasts have no effect.
                setServerDetailsPopup();
            }
            else
            {
                Toast.makeText(mContext, "Unable to create hotspot!!!", Toast.LENGTH_LONG).show();
                toggleLoaderVisibility(false);
                stopHotSpotReceiver();
            }
            return;
        }
    }


    private void parseLannovelXReportResponse(Intent intent)
    {
        // Each broadcast overwrites the stored report, so the most recent one is what proceed
        // validates.
        lannovelReport = (NanoLannovelXReport) intent.getSerializableExtra("lannovel_report");
        DebugUtils.printLog(TAG, "Lannovel report received recived");
    }

    class HotspotThread extends Thread {
        @Override
        public void run() {

            super.run();
            // A true result means the hotspot is already up, so the server starts at once. On
            // Android O and later a false result only means the answer comes later through the
            // callback.
            boolean status = WifiUtils.createWifiHost(mContext);

            if(status)
            {
                // The page name is looked up from the preference stored under the trip id, with
                // null passed on when no preference exists.
                String htmlFileName = TMSUtils.getResourceName(PreferenceUtils.getString(String.valueOf(tripId), null));
                Intent intent = new Intent(TMSInspectionActivity.this, TMSNanoServerService.class);
                intent.putExtra("htmlFileName", htmlFileName);
                // ContextCompat starts a foreground service on Android O and later and a plain
                // service below it.
                ContextCompat.startForegroundService(mContext, intent);
            }
            // From Android O on, the hotspot answers later, in onHotspotCreated.
            else if (!TMSUtils.isBuildVersionGreaterThenAndroidNougat())
            {
                DebugUtils.printLog(TAG,"Hotspot Thread CreateWifi:::"+status);
                // Toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "Unable to create hotspot!!!", Toast.LENGTH_LONG).show();
                        toggleLoaderVisibility(false);
                    }
                });

                stopHotSpotReceiver();
            }
        }
    }

    /**
     * The local-only hotspot's answer (Android O and later): once it is up the server starts, and
     * its "action_hotspot" broadcast shows the details popup.
     */
    @Override
    public void onHotspotCreated() {
        if (WifiUtils.isHotspotCreated) {
            Intent intent = new Intent(this, TMSNanoServerService.class);
            intent.putExtra("htmlFileName", TMSUtils.getResourceName(PreferenceUtils.getString(String.valueOf(tripId), null)));
            ContextCompat.startForegroundService(mContext, intent);
        } else {
            Toast.makeText(mContext, "Unable to create hotspot!!!", Toast.LENGTH_LONG).show();
            toggleLoaderVisibility(false);
            stopHotSpotReceiver();
        }
    }

    public  void checkWriteSettingPermissions() {

        boolean hasPermission = false;

        // From Android M, write settings is a special access checked with canWrite. Earlier builds
        // use the ordinary permission check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            DebugUtils.printLog(TAG, "Build.VERSION.SDK_INT >= Build.VERSION_CODES.M");
            hasPermission = Settings.System.canWrite(mContext);
        } else {
            hasPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED;
        }

        if (hasPermission) {
            // Without location access, the location answer starts the hotspot.
            if (isLocationPermissionGranted()) {
                setHotspot();
            }
        } else {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // Opens the system screen for this package only. That screen returns no grant
                // flag, so onActivityResult asks canWrite again.
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                startActivityForResult(intent, RuntimePermissionCode.WRITE_SETTING.getValue());
            } else {
                ActivityCompat.requestPermissions(TMSInspectionActivity.this, new String[]{Manifest.permission.WRITE_SETTINGS}, RuntimePermissionCode.WRITE_SETTING.getValue());
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent iData)
    {
        super.onActivityResult(requestCode, resultCode, iData);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (requestCode == RuntimePermissionCode.WRITE_SETTING.getValue()) {

                // Both conditions are re-checked here because the settings screen result carries
                // no grant data. A missing location grant leaves the start to the location answer.
                if (Settings.System.canWrite(this) && isLocationPermissionGranted())
                {
                    DebugUtils.printLog(TAG, "CODE_WRITE_SETTINGS_PERMISSION success");
                    setHotspot();
                }
            }
        }

        // 100 is the request code used by captureImagesForInspections.
        if (requestCode == 100)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                Toast.makeText(getApplicationContext(), "Image captured Sucessfully!!", Toast.LENGTH_SHORT).show();
                // The list is passed again so the adapter refreshes and can show the newly saved
                // photo.
                setAdapter(inspectionObjectList);
            }
            else if (resultCode == Activity.RESULT_CANCELED)
            {
                Toast.makeText(getApplicationContext(), "User cancelled image capture", Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);

        // An empty grant array, which Android gives when the request is interrupted, is ignored.
        if (grantResult.length > 0 && requestCode == RuntimePermissionCode.WRITE_SETTING.getValue()) {
            if (grantResult[0] == PackageManager.PERMISSION_GRANTED && isLocationPermissionGranted())
            {
                DebugUtils.printLog(TAG, "onRequestPermissionsResult success");
                setHotspot();
            }
        }
        // Location answered after write settings was allowed: the hotspot starts now.
        if (grantResult.length > 0 && requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            if (grantResult[0] == PackageManager.PERMISSION_GRANTED && Settings.System.canWrite(this)) {
                setHotspot();
            }
        }
    }

    private void proceed()
    {
        // The report is checked first and the checklist second, and the price request goes out
        // only when both pass. A failed checklist shows its own toast inside
        // allInspectionsChecked.
        if(InspectionUtils.isValidLannovelXReport(lannovelReport))
        {
            if(allInspectionsChecked(inspectionObjectList))
            {
                DebugUtils.printLog(TAG, "pass pass pass");
                lannovelXGradationPrice(inspectionObjectList, lannovelReport);
            }
        }
        else
        {
            Toast.makeText(mContext, getResources().getString(R.string.error_quikrx_report), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Walks the items in order and stops at the first failure with a toast naming it. An item
     * whose inspectFlag is true needs a non-null result. An item whose imageFlag is true needs its
     * "_" + counter folder to exist with at least one file. Items with neither flag pass. If the
     * third item needs images and its "_2" folder is empty, the method returns false.
     */
    private boolean allInspectionsChecked(List<TripInspections> inspectionsList)
    {
        boolean status = true;

        int counter = 0;
        for (TripInspections trip : inspectionsList) {

            // Defaults to false when there is no config or no key, so such items need no result.
            Boolean inspectFlag = false;

            if (trip.getConfig() != null && trip.getConfig().containsKey("inspectFlag")) {
                inspectFlag = (Boolean) trip.getConfig().get("inspectFlag");
            }

            if (trip.getResult() == null && inspectFlag) {
                Toast.makeText(mContext, "Please inspect " + trip.getDescription(), Toast.LENGTH_SHORT).show();
                status = false;
                break;
            }

            if (trip.getConfig() != null && trip.getConfig().containsKey("imageFlag")) {
                if ((Boolean) trip.getConfig().get("imageFlag")) {

                    // The counter goes up for every item, including ones that pass, so it stays
                    // equal to the adapter position used when saving.
                    imageFolder = new File(INSPECTION_IMAGE_FOLDER + "_" + counter + File.separator);

                    if (imageFolder != null && imageFolder.exists()) {
                        File[] imageList = imageFolder.listFiles();
                        if (imageList.length == 0) {
                            Toast.makeText(mContext, "Capture Atleast One Image in : " + trip.getDescription(), Toast.LENGTH_SHORT).show();
                            status = false;
                            break;
                        }
                    } else {
                        Toast.makeText(mContext, "Capture Atleast One Image in : " + trip.getDescription(), Toast.LENGTH_SHORT).show();
                        status = false;
                        break;
                    }
                }
            }
            counter++;
        }

        return status;
    }

    public void lannovelXGradationPrice(List<TripInspections> tripInspections, NanoLannovelXReport report)
    {
        long leadId = updateTripDetails.getClientRefId();
        // Nothing is sent, and no dialog appears, when the inspection map is null or empty.
        Map<String, Boolean> inspectionMap = InspectionUtils.getQuikxInspectionMap(tripInspections);

        if (inspectionMap != null && !inspectionMap.isEmpty())
        {
            showProgressDialog();

            String baseUrl = AppUrls.GET_QUIKRX_PRICE;
            Map<String, Object> params = new HashMap<>();
            params.put("leadId", leadId);
            params.put("inspections", inspectionMap);
            params.put("report", report.getReport());
            DebugUtils.printLog("Inside submit transcation ", new Gson().toJson(params));

            // The POST response comes back in onSuccess, onError or onInternetFailure, tagged with
            // the price request code.
            TMSNetworkRequest request = new TMSNetworkRequest(Request.Method.POST, baseUrl, String.class, null, params, true, this, NetworkRequestCode.GET_QUIKRX_PRICE);
            request.execute();
        }
        else
        {
            DebugUtils.printLog("Inside submit transcation ", "Not valid list");
        }
    }

    /**
     * Called from the price dialog's decline button. Without an order id the request is skipped
     * and only a log line is written.
     */
    public void cancelOrder(String reason)
    {
        if(!TextUtils.isEmpty(updateTripDetails.getOrderId()))
        {
            showProgressDialog();
            String baseUrl = AppUrls.CANCEL_ORDER;
            Map<String, String> params = new HashMap<>();
            params.put("orderId", updateTripDetails.getOrderId());
            params.put("updatedBy", TMSUtils.getUserName());
            params.put("statusReasonText", reason);

            DebugUtils.printLog("cancelOrder", new Gson().toJson(params));

            TMSNetworkRequest request = new TMSNetworkRequest(Request.Method.POST, baseUrl, String.class, null, params, true, this, NetworkRequestCode.CANCEL_ORDER);
            request.execute();
        }
        else
        {
            DebugUtils.printLog("Inside submit transcation ", "Not valid list");
        }

    }

    @Override
    public void onSuccess(String response, NetworkRequestCode networkRequestCode)
    {
        // Each branch hides the progress dialog that was shown before its request.
        switch (networkRequestCode)
        {
            case GET_QUIKRX_PRICE:
                hideProgressDialog();
                LannovelXGradationPriceResponseWrapper wrapper = null;

                DebugUtils.printLog("GET_QUIKRX_PRICE:: ONSUCCESS", response);
                String msg = null;

                if (!TextUtils.isEmpty(response)) {
                    wrapper = new Gson().fromJson(response, LannovelXGradationPriceResponseWrapper.class);
                    // The price popup opens only when the whole response chain down to the success
                    // object exists. Any missing layer shows the generic error text instead.
                    if(wrapper != null && wrapper.getGetGradationPriceResponse() != null && wrapper.getGetGradationPriceResponse().getSuccess() != null)
                    {
                        displayLannovelXPricePopup(String.valueOf(wrapper.getGetGradationPriceResponse().getSuccess().getGraditionPrice()));
                    }
                    else
                    {
                        msg = getResources().getString(R.string.error);
                    }
                }
                else
                {
                    msg = getResources().getString(R.string.error);
                }

                if (!TextUtils.isEmpty(msg)){
                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                }
                break;

            case CANCEL_ORDER:
                hideProgressDialog();

                DebugUtils.printLog("CANCEL_ORDER:: ONSUCCESS", response);
                switchToBaseActivity();

                break;
        }
    }

    public void switchToBaseActivity()
    {
        Toast.makeText(mContext, "Trip Cancelled successfully", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(this, TMSHomeActivity.class);
        // CLEAR_TOP returns to an existing home activity and removes the activities stacked above
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The trip is stored locally as COMPLETED, keeping its current sub-status, before this
        // screen finishes.
        DBHelper.updateTripByOrderId(updateTripDetails.getOrderId(), updateTripDetails.getSubStatus(), TripStatus.COMPLETED.getValue());

        startActivity(intent);
        finish();
    }


    @Override
    public void onError(int statusCode, String message, NetworkRequestCode networkRequestCode)
    {
        switch (networkRequestCode)
        {
            case GET_QUIKRX_PRICE:
                hideProgressDialog();

                String msg = getResources().getString(R.string.error);

                if (!TextUtils.isEmpty(msg)){
                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                }
                break;

            // A cancel failure shows the generic error only when the server sent a message, and
            // that message is only logged.
            case CANCEL_ORDER:
                hideProgressDialog();
                if (!TextUtils.isEmpty(message)){
                    msg = getResources().getString(R.string.error);
                    DebugUtils.printLog(TAG, "GET_QUIKRX_PRICE:error:" + message );
                    if (!TextUtils.isEmpty(msg)){
                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onInternetFailure(String message, NetworkRequestCode networkRequestCode)
    {
        // This runs for either request, since the dialog is hidden without checking the request
        // code.
        hideProgressDialog();
        if (!TextUtils.isEmpty(message)){
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
        }
    }

    private void displayLannovelXPricePopup(String price)
    {
        final Dialog dialog =new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.quikrx_price_dialog);

        TextView txtPrice = (TextView)dialog.findViewById(R.id.txtPrice);
        // append keeps any text the layout already sets and adds the price after it.
        txtPrice.append("" + price);

        Button btnYes = (Button)dialog.findViewById(R.id.btnApply);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            dialog.dismiss();
            // Accepting moves on to image capture. Declining cancels the order with a fixed
            // reason.
            proceedNext();
            }
        });

        Button btnClose = (Button)dialog.findViewById(R.id.btnCancel);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                cancelOrder("Order rejected by customer");
            }
        });



        dialog.show();
    }

    private void proceedNext()
    {
        DebugUtils.printLog(TAG, new Gson().toJson(updateTripDetails));

        Intent intent = new Intent(this, TMSCaptureImageActivity.class);
        // The same trip details are passed on under the same extra key this activity reads.
        intent.putExtra("tripUpdateItem", updateTripDetails);
        startActivity(intent);
    }
}
