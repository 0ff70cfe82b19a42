/*
 * Adds the rider's reschedule/return action to the base trip details screen: the button fetches
 * reasons and slots for the order, and the reply decides the next step. After a non-empty reply,
 * pickup trips open TMSRescheduleNSlotActivity directly, while other trips get a dialog that
 * chooses between rescheduling and returning to origin. An empty reply or a server error falls
 * back to the base class's default flow. Callbacks for inspection and cancellation-reason requests
 * are passed on to the base class.
 */
package com.lannovel.tms.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Request;
import com.lannovel.tms.R;
import com.lannovel.tms.framework.network.utils.AppUrls;
import com.lannovel.tms.model.constants.NetworkRequestCode;
import com.lannovel.tms.model.constants.OrderStatus;
import com.lannovel.tms.model.constants.TripType;
import com.lannovel.tms.ui.asynctask.TMSNetworkRequest;
import com.lannovel.tms.ui.listener.INetworkRequestListener;
import com.lannovel.tms.ui.listener.ISuspendDialogListener;
import com.lannovel.tms.utils.DebugUtils;
import com.lannovel.tms.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public class TMSRiderTripDetailsActivity extends TMSBaseTripDetailsActivity implements View.OnClickListener,INetworkRequestListener {

    private static final String TAG = TMSRiderTripDetailsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    @Override
    void performRescheduleReturn() {
        DebugUtils.printLog(TAG,"performRescheduleReturn");
        fetchReasonsNSlots();
    }

    private void fetchReasonsNSlots() {
        // The dialog shown here is hidden by parseResponse, or by onError or onInternetFailure for
        // GET_REASON_SLOT.
        toggleStatusProgressBar(true);
        // The order id is appended to REASON_SLOTS as an "id=" query value; the params map stays
        // empty for this GET.
        String url = AppUrls.REASON_SLOTS + "id=" + tripDetails.getOrderId();
        Map<String, Object> params = new HashMap<>();
        TMSNetworkRequest request = new TMSNetworkRequest(Request.Method.GET, url, String.class, null, params, true, this, NetworkRequestCode.GET_REASON_SLOT);
        request.execute();
    }


    private void initialize() {

        // Both buttons are views owned by the base class; their clicks come back to onClick below.
        mRescheduleNReturn.setOnClickListener(this);
        mDispatchStatus.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDispatchStatus:
                performDispatchOperations();
                break;
            case R.id.btnRescheduleReturn:
                performRescheduleReturn();
                break;
        }
    }

    @Override
    public void onSuccess(String response, NetworkRequestCode requestCode) {
        DebugUtils.printLog(TAG,"Inside onsucess of child"+response);
        switch (requestCode) {
            case GET_REASON_SLOT:
                DebugUtils.printLog(TAG, "GET_REASON_SLOT:: ONSUCCESS" + response);
                parseResponse(response);
                break;
            case GET_INSPECTION:
                // Inspection and cancellation-reason replies go unchanged to the base class
                // handler.
                super.onSuccess(response,requestCode);
                break;
            case GET_CANCELLATION_REASONS:
                super.onSuccess(response,requestCode);
                break;
        }
    }

    private void parseResponse(String response) {
        // Hidden before any choice dialog, which the driver may cancel.
        toggleStatusProgressBar(false);
        if (!TextUtils.isEmpty(response)) {
            // Only a non-empty reply is stored, so an earlier stored value remains when the reply
            // is empty.
            PreferenceUtils.setString("reasonNSlot", response);
            // Pickup trips skip the choice dialog and go straight to the reschedule screen.
            if (tripDetails.getTripType() == TripType.PICK.getValue()) {
                proceedToRescheduleActivity();
            } else {
                displayRescheduleReturnDialog(new ISuspendDialogListener() {
                    @Override
                    public void onReschedule() {
                        proceedToRescheduleActivity();
                    }

                    @Override
                    public void onReturn() {
                        // Choosing return moves the order to RTO_TO_BE_SCHEDULED through the base
                        // class's rescheduleTrip, with the trip and order ids.
                        int orderStatus = OrderStatus.RTO_TO_BE_SCHEDULED.getValue();
                        rescheduleTrip(orderStatus,tripDetails.getTripId(),tripDetails.getOrderId(),true);
                    }
                });
            }
        } else {
            DebugUtils.printLog(TAG,"parseResponse::no response from server :: performing default reschedule");
            performDefaultRescheduleReturn();
        }
    }


    private void proceedToRescheduleActivity() {
        toggleStatusProgressBar(false);
        // Passes the trip under the "tripItem" key that TMSRescheduleNSlotActivity reads; this
        // activity is not finished, so it stays below the new screen.
        Intent intent = new Intent(TMSRiderTripDetailsActivity.this, TMSRescheduleNSlotActivity.class);
        intent.putExtra("tripItem", tripDetails);
        startActivity(intent);
    }

    @Override
    public void onInternetFailure(String errorString, NetworkRequestCode requestCode) {

        DebugUtils.printLog(TAG,"Inside interent failure of child");
        // Only the reason-and-slot request hides the dialog here; every request code is then
        // passed on to the base handler.
        if (requestCode == NetworkRequestCode.GET_REASON_SLOT)
            toggleStatusProgressBar(false);
        super.onInternetFailure(errorString,requestCode);
    }

    @Override
    public void onError(int responseCode, String errorString, NetworkRequestCode requestCode) {

        DebugUtils.printLog(TAG,"Inside onError of child"+errorString);
        switch (requestCode) {
            case GET_REASON_SLOT:
                toggleStatusProgressBar(false);
                if (!TextUtils.isEmpty(errorString)) {
                    DebugUtils.printLog(TAG, "GET_REASON_SLOT:error:" + errorString);
                }
                // As with an empty response, the default reschedule/return flow follows.
                performDefaultRescheduleReturn();
                break;
            case GET_INSPECTION:
                super.onError(responseCode,errorString,requestCode);
                break;
        }
    }
}
