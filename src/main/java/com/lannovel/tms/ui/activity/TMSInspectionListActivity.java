/*
 * Runs a trip's inspection flow. It first confirms that the app may write system settings, then
 * stacks a physical inspection screen, and puts a functional inspection screen on top when the
 * physical one calls proceedToFunctionalCheck. When a screen calls done, it posts the trip's
 * stored inspections and a report to a price endpoint and shows the returned price in a dialog.
 * Applying the price opens image capture with the same trip details; cancelling may lead to a
 * reason choice and a cancel-order request. A successful cancel marks the trip completed locally
 * and returns home. The trip details from the launching intent feed every step, and one progress
 * dialog field serves both requests.
 */
package com.lannovel.tms.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.lannovel.tms.R;
import com.lannovel.tms.framework.DBHelper;
import com.lannovel.tms.framework.ITMSConstants;
import com.lannovel.tms.framework.network.utils.AppUrls;
import com.lannovel.tms.model.constants.NetworkRequestCode;
import com.lannovel.tms.model.constants.RuntimePermissionCode;
import com.lannovel.tms.model.constants.TripStatus;
import com.lannovel.tms.model.inputdao.UpdateTripDetails;
import com.lannovel.tms.model.outputdao.Reasons;
import com.lannovel.tms.stq.model.inputdao.NanoLannovelXReport;
import com.lannovel.tms.stq.model.outputdao.LannovelXGradationPriceResponseWrapper;
import com.lannovel.tms.stq.model.outputdao.TripInspections;
import com.lannovel.tms.ui.asynctask.TMSNetworkRequest;
import com.lannovel.tms.ui.customview.ReasonDialog;
import com.lannovel.tms.ui.fragment.TMSFunctionalInspectionFragment;
import com.lannovel.tms.ui.fragment.TMSPhysicalInspectionFragment;
import com.lannovel.tms.ui.listener.IInspectionListener;
import com.lannovel.tms.ui.listener.INetworkRequestListener;
import com.lannovel.tms.utils.DebugUtils;
import com.lannovel.tms.utils.InspectionUtils;
import com.lannovel.tms.utils.PreferenceUtils;
import com.lannovel.tms.utils.ReasonsUtils;
import com.lannovel.tms.utils.TMSUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TMSInspectionListActivity extends AppCompatActivity implements IInspectionListener, INetworkRequestListener {

    private static final String TAG = TMSInspectionListActivity.class.getSimpleName();

    /**
     * Both screens are created lazily the first time they are shown and then reused. Only the
     * functional one is looked up again by tag after recreation, because onBackPressed reads it.
     */
    TMSPhysicalInspectionFragment physicalInspectionFragment;
    TMSFunctionalInspectionFragment functionalInspectionFragment;
    FragmentManager mFragmentManager;
    Context mContext;
    /**
     * Loaded once in initialize from stored inspections for this trip; done reloads its own fresh
     * list instead of using this one.
     */
    List<TripInspections> inspectionObjectList;
    long tripId;

    /**
     * Read from the "tripUpdateItem" extra. Its trip id, mobile type, client ref id and order id
     * feed the fragments and both requests, and the object is passed on as is to image capture.
     */
    UpdateTripDetails updateTripDetails;

    /**
     * Replaced on each showProgressDialog call; hideProgressDialog dismisses whichever dialog it
     * holds at that moment.
     */
    private ProgressDialog mProgressDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tmsinspection_list);
        initialize(savedInstanceState);
    }

    private void initialize(Bundle savedInstanceState) {
        mFragmentManager = getSupportFragmentManager();
        // After a recreation (e.g. a rotation) the fragment manager has already restored the
        // screens and their back stack.
        functionalInspectionFragment = (TMSFunctionalInspectionFragment) mFragmentManager.findFragmentByTag(ITMSConstants.TAG_FUNCTIONAL_INSPECTION_FRAGMENT);
        mContext = this;
        customizeToolBar();
        if(getIntent() !=null){

            // The trip id taken here keys both the stored-inspection lookup and the arguments
            // given to each fragment.
            updateTripDetails = (UpdateTripDetails) getIntent().getSerializableExtra("tripUpdateItem");
            tripId = updateTripDetails.getTripId();
            inspectionObjectList = InspectionUtils.getTripInspection(String.valueOf(tripId));
            // The physical inspection screen opens only once write-settings access is confirmed,
            // here or in onActivityResult. A recreated screen has its screens back already.
            if (savedInstanceState == null) {
                checkWriteSettingPermissions();
            }

        }else{
            Toast.makeText(mContext,"Some error occurred",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Must run after setContentView, since it finds my_toolbar in the inflated layout and makes it
     * the action bar that changeActionBarTitle later edits.
     */
    public void customizeToolBar() {

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_inspection));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Called on every screen change so that the title tracks the screen on top.
     */
    private void changeActionBarTitle(String title){

        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow does exactly what back does, so the title and back stack handling live in
        // one place.
        onBackPressed();
        return false;
    }


    @Override
    public void onBackPressed() {

        // Each start method adds one back stack entry. With only the physical screen there is 1
        // entry, so back finishes the activity; with the functional screen on top there are 2, so
        // back pops it and restores the physical title.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            // Any popup the functional screen has open is closed before its screen is removed.
            if(functionalInspectionFragment.isPopUpWIndowShowing()){
                functionalInspectionFragment.dismissPopUpWIndow();
            }
            getSupportFragmentManager().popBackStack();
            changeActionBarTitle(getResources().getString(R.string.title_physical_inspection));

        } else {
            finish();
        }
    }


    // checks whether TMS has permissions to write settings
    public void checkWriteSettingPermissions() {
        boolean permissionGranted;

        // On API 23 and above, write-settings access is a special grant read through
        // Settings.System.canWrite; below that it is checked as an ordinary manifest permission.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            DebugUtils.printLog(TAG, "Build.VERSION.SDK_INT >= Build.VERSION_CODES.M");
            permissionGranted = Settings.System.canWrite(mContext);
        } else {
            permissionGranted = (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED);
        }

        if (permissionGranted) {
            startPhysicalInspectionFragment();

        } else {
            // enable write settings permission from outside tms app
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // Opens the system grant screen for this package only; its result comes back to
                // onActivityResult under the WRITE_SETTING request code.
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                startActivityForResult(intent, RuntimePermissionCode.WRITE_SETTING.getValue());
            } else {
                // Below API 23 the same request code is used with the runtime permission API.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_SETTINGS}, RuntimePermissionCode.WRITE_SETTING.getValue());
            }

        }
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only on API 23 and above does the result decide anything. The physical screen starts
        // when the code matches and the grant is now present; any other result, including one from
        // a different request, finishes the activity. Below API 23 results are ignored here.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (requestCode == RuntimePermissionCode.WRITE_SETTING.getValue() && Settings.System.canWrite(this)) {
                DebugUtils.printLog(TAG, "CODE_WRITE_SETTINGS_PERMISSION success");
                startPhysicalInspectionFragment();
            } else {
                finish();
            }
        }
    }


    @Override
    public void proceedToFunctionalCheck() {
        startFunctionalInspectionFragment();
    }


    /**
     * The arguments carry only the trip id. The fragment is added over the container, not
     * replaced, and pushed on the back stack, which is the count onBackPressed relies on.
     */
    private void startPhysicalInspectionFragment() {
        if (physicalInspectionFragment == null) {
            physicalInspectionFragment = new TMSPhysicalInspectionFragment();
        }
        changeActionBarTitle(getResources().getString(R.string.title_physical_inspection));

        Bundle b = new Bundle();
        b.putLong("tripId", tripId);
        physicalInspectionFragment.setArguments(b);
        mFragmentManager.beginTransaction().add(R.id.fragContainer, physicalInspectionFragment, ITMSConstants.TAG_PHYSICAL_INSPECTION_FRAGMENT).addToBackStack(ITMSConstants.TAG_PHYSICAL_INSPECTION_FRAGMENT).commit();
    }


    /**
     * Also passes the trip's mobile type. Adding over the physical screen keeps that screen
     * underneath, so popping returns to it.
     */
    private void startFunctionalInspectionFragment() {
        if (functionalInspectionFragment == null) {
            functionalInspectionFragment = new TMSFunctionalInspectionFragment();
        }
        changeActionBarTitle(getResources().getString(R.string.title_functional_inspection));

        Bundle b = new Bundle();
        b.putLong("tripId", tripId);
        b.putString("mobileType", updateTripDetails.getStqMobileType());
        functionalInspectionFragment.setArguments(b);
        mFragmentManager.beginTransaction().add(R.id.fragContainer, functionalInspectionFragment, ITMSConstants.TAG_FUNCTIONAL_INSPECTION_FRAGMENT).addToBackStack(ITMSConstants.TAG_FUNCTIONAL_INSPECTION_FRAGMENT).commit();
    }

    @Override
    public void onSuccess(String responseData, NetworkRequestCode networkRequestCode) {
        // Only the two request codes this class sends are handled; any other code is ignored.
        switch (networkRequestCode) {
            case GET_QUIKRX_PRICE:
                hideProgressDialog();
                DebugUtils.printLog("GET_QUIKRX_PRICE:: ONSUCCESS", responseData);
                String errMsg=null;
                if(!TextUtils.isEmpty(responseData)){
                    LannovelXGradationPriceResponseWrapper lannovelXGradationPriceResponseWrapper =new Gson().fromJson(responseData,LannovelXGradationPriceResponseWrapper.class);
                    // Each level of the parsed wrapper is checked, so a body that parses but lacks
                    // the success part shows the generic error instead of a price.
                    if(lannovelXGradationPriceResponseWrapper!=null && lannovelXGradationPriceResponseWrapper.getGetGradationPriceResponse()!=null && lannovelXGradationPriceResponseWrapper.getGetGradationPriceResponse().getSuccess()!=null){
                        displayLannovelXPricePopup(String.valueOf(lannovelXGradationPriceResponseWrapper.getGetGradationPriceResponse().getSuccess().getGraditionPrice()));
                    }else{
                        errMsg = getResources().getString(R.string.error);

                    }
                }else{
                    errMsg = getResources().getString(R.string.error);

                }

                if(!TextUtils.isEmpty(errMsg)){
                    Toast.makeText(mContext,errMsg,Toast.LENGTH_LONG).show();
                }
                break;
                // A successful cancel is acted on without reading the response body.
                case CANCEL_ORDER:
                hideProgressDialog();
                DebugUtils.printLog("CANCEL_ORDER:: ONSUCCESS", responseData);
                switchToBaseActivity();
                break;
        }
    }

    /**
     * Marks the trip COMPLETED in the local database by order id while keeping its current
     * sub-status. It then opens home with CLEAR_TOP, so activities above an existing home instance
     * are removed, and finishes this one.
     */
    public void switchToBaseActivity() {
        Toast.makeText(mContext, "Trip Cancelled successfully", Toast.LENGTH_LONG).show();
        Intent i = new Intent(this, TMSHomeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        DBHelper.updateTripByOrderId(updateTripDetails.getOrderId(), updateTripDetails.getSubStatus(), TripStatus.COMPLETED.getValue());
        startActivity(i);
        finish();
    }


    /**
     * Apply continues to image capture. Cancel reads the cached cancellation reasons: a valid
     * parsed list leads to a reason picker; a string that yields no valid list cancels with fixed
     * text and code 0; a missing or empty string only closes the dialog.
     */
    private void displayLannovelXPricePopup(String lannovelXPrice){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.quikrx_price_dialog);
        TextView txtPrice = (TextView) dialog.findViewById(R.id.txtPrice);
        // append keeps any text the layout already has in the price view and places the price
        // after it.
        txtPrice.append(""+lannovelXPrice);
        Button btnApply = (Button) dialog.findViewById(R.id.btnApply);
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                proceedNext();
            }
        });

        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                String reasonsString = PreferenceUtils.getString("cancellationReason", null);
                if (!TextUtils.isEmpty(reasonsString)) {
                    List<Reasons> cancellationReasonsList = ReasonsUtils.getCancellationReasons(reasonsString);
                    if (TMSUtils.isValidList(cancellationReasonsList)) {
                        displayCancellationReason(cancellationReasonsList);
                    } else {
                      cancelOrder("Order cancelled by customer",0);
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Builds a fixed list of six reasons with codes 1 to 6.
     */
    public List<Reasons> getDummy(){
        List<Reasons> dummy = new ArrayList<>();
        dummy.add(new Reasons(1,"Seller - Dismantling issue"));
        dummy.add(new Reasons(2,"Seller - Invalid Number"));
        dummy.add(new Reasons(3,"Seller - Changed Mind/Not Interested"));
        dummy.add(new Reasons(4,"Seller - Amount Dispute"));

        dummy.add(new Reasons(5,"Not in town"));
        dummy.add(new Reasons(6,"Seller - Wants Cash"));
        return  dummy;
    }

    /**
     * The clicked position indexes list directly, and that reason's text and code go to
     * cancelOrder.
     */
    private void displayCancellationReason(final List<Reasons> list) {
        final ReasonDialog dialog = new ReasonDialog(this,list);
        dialog.setTitle("Select Cancellation Reason");
        dialog.setOnItemClickListner(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dialog.dismiss();
                Reasons reason = list.get(i);
                cancelOrder(reason.getReasonText(),reason.getReasonCode());
            }
        });
        dialog.show();
    }

    /**
     * This activity is not finished here, so it stays on the stack beneath the capture screen.
     */
    private void proceedNext(){

        DebugUtils.printLog(TAG, "" + new Gson().toJson(updateTripDetails));

        Intent intent = new Intent(this, TMSCaptureImageActivity.class);
        intent.putExtra("tripUpdateItem", updateTripDetails);

        startActivity(intent);
    }

    @Override
    public void onError(int responseCode, String message, NetworkRequestCode networkRequestCode) {
        // A price error always shows the generic error toast. A cancel error shows that same
        // generic toast only when the server message is non-empty, and never shows the message
        // itself.
        switch (networkRequestCode) {
            case GET_QUIKRX_PRICE:
                hideProgressDialog();
                String errMsg = getResources().getString(R.string.error);
                if(!TextUtils.isEmpty(errMsg)){
                    Toast.makeText(mContext,errMsg,Toast.LENGTH_LONG).show();
                }
                break;
            case CANCEL_ORDER:
                hideProgressDialog();
                if(!TextUtils.isEmpty(message)){

                    errMsg = getResources().getString(R.string.error);
                    DebugUtils.printLog(TAG, "GET_QUIKRX_PRICE:error:" + message);
                    if(!TextUtils.isEmpty(errMsg)){
                        Toast.makeText(mContext,errMsg,Toast.LENGTH_LONG).show();
                    }

                }
                break;
        }
    }





    /**
     * A connectivity failure on either request dismisses the progress dialog and shows the given
     * message when it is non-empty.
     */
    @Override
    public void onInternetFailure(String failureMessage, NetworkRequestCode networkRequestCode) {
        hideProgressDialog();
        if(!TextUtils.isEmpty(failureMessage)){
            Toast.makeText(mContext,failureMessage,Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void done(NanoLannovelXReport nanoLannovelXReport, String mode) {
        List<TripInspections> tripInspectionList = InspectionUtils.getTripInspection(String.valueOf(tripId));
        lannovelXGradationPrice(tripInspectionList,nanoLannovelXReport,mode);
    }

    /**
     * Sends nothing and shows no progress when the physical inspection map is null or empty.
     * Otherwise the body holds leadId, inspections, report and mode, and the reply arrives in
     * onSuccess or onError tagged GET_QUIKRX_PRICE.
     */
    public void lannovelXGradationPrice(List<TripInspections> tripInspectionList, NanoLannovelXReport nanoLannovelXReport, String mode) {
        long leadId = updateTripDetails.getClientRefId();
        Map<String, Boolean> inspections = InspectionUtils.getQuikxPhysicalInspectionMap(tripInspectionList);
        if (inspections == null || inspections.isEmpty()) {
            DebugUtils.printLog("Inside submit transcation ", "Not valid list");
            return;
        }

        showProgressDialog();
        String url = AppUrls.GET_QUIKRX_PRICE;
        Map<String, Object> params = new HashMap<>();
        params.put("leadId", leadId);
        params.put("inspections", inspections);
        // In "manual" mode (any case), the passed report is replaced by one built from stored
        // inspections. In other modes nanoLannovelXReport must be non-null. mode must never be null.
        if (mode.equalsIgnoreCase("manual")) {
            nanoLannovelXReport = InspectionUtils.getQuikrxManualReport(tripInspectionList);
            DebugUtils.printLog("Report ", new Gson().toJson(nanoLannovelXReport));
        }
        params.put("report", nanoLannovelXReport.getReport());
        params.put("mode", mode);
        DebugUtils.printLog("Inside submit transcation ", new Gson().toJson(params));

        // This activity is the listener, so the progress dialog shown above is hidden in whichever
        // callback runs.
        TMSNetworkRequest request = new TMSNetworkRequest(Request.Method.POST, url, String.class, null, params, true, this, NetworkRequestCode.GET_QUIKRX_PRICE);
        request.execute();
    }



    /**
     * Modal and indeterminate; with setCancelable(false) back cannot close it, so each request
     * must end in onSuccess, onError or onInternetFailure to hide it.
     */
    public void showProgressDialog() {

        mProgressDialog = ProgressDialog.show(this, "Please wait ...", "Loading...", true);
        mProgressDialog.setCancelable(false);

    }




    public void hideProgressDialog() {

        // Does nothing until a progress dialog has been shown at least once.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
    /**
     * Sends nothing when the order id is empty. A code of 0 means no code: cancelOrder("Order
     * cancelled by customer", 0) sends orderId, updatedBy and statusReasonText only, while picking
     * a reason with code 4 also adds statusReasonCode 4.
     */
    public void cancelOrder(String statusReasonText,int statusReasonCode) {

        if (!TextUtils.isEmpty(updateTripDetails.getOrderId())) {
            showProgressDialog();
            String url = AppUrls.CANCEL_ORDER;
            Map<String, Object> params = new HashMap<>();
            params.put("orderId", updateTripDetails.getOrderId());
            params.put("updatedBy", TMSUtils.getUserName());
            params.put("statusReasonText", statusReasonText);
            if(statusReasonCode!=0) {
                params.put("statusReasonCode", statusReasonCode);
            }
            DebugUtils.printLog("cancelOrder", new Gson().toJson(params));
            TMSNetworkRequest request = new TMSNetworkRequest(Request.Method.POST, url, String.class, null, params, true, this, NetworkRequestCode.CANCEL_ORDER);
            request.execute();
        } else {
            DebugUtils.printLog("cancelOrder ", "Not valid list");
            return;
        }
    }


}
