/*
 * Shows the details of one trip order passed in through the launching intent and moves that order
 * through its sub-statuses. onCreate calls initialize, which reads the trip and its list position
 * and then fills the toolbar, the detail views and the footer buttons; the footer's label and
 * enabled state come from the trip's current sub-status. The footer buttons, the abort menu item
 * and the reschedule dialog all send either a status update or a reschedule request to the server.
 * When there is no connection, the request is queued in preferences and treated as a success.
 * Every outcome goes through postStatusUpdateSuccess or postStatusUpdateFailure, which refresh the
 * footer and, for actions that close the screen, return result code 100 to the caller.
 */
package com.lannovel.tms.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.lannovel.tms.R;
import com.lannovel.tms.TMS;
import com.lannovel.tms.TextViewRobotMedium;
import com.lannovel.tms.framework.network.utils.AppUrls;
import com.lannovel.tms.framework.network.utils.LannovelNetworkRequest;
import com.lannovel.tms.location.LocationHelper;
import com.lannovel.tms.model.constants.MobileOSType;
import com.lannovel.tms.model.constants.OrderStatus;
import com.lannovel.tms.model.constants.TripType;
import com.lannovel.tms.model.inputdao.RescheduleTripDetails;
import com.lannovel.tms.model.inputdao.UpdateTripDetails;
import com.lannovel.tms.model.outputdao.AddressDetails;
import com.lannovel.tms.model.outputdao.TripDetails;
import com.lannovel.tms.ui.DialogHelper;
import com.lannovel.tms.utils.DebugUtils;
import com.lannovel.tms.utils.PreferenceUtils;
import com.lannovel.tms.utils.TMSUtils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class TMSOrderDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = TMSOrderDetailsActivity.class.getSimpleName();
    private TripDetails tripDetails;
    /**
     * Position of this trip in the caller's list, read from the "itemPosition" extra (0 when
     * absent). It is echoed back in the result intent so the caller knows which row changed.
     */
    private int itemPosition;
    private Context mContext;
    private Button mDispatchStatus;
    private Button mRescheduleNReturn;
    /**
     * True while the trip still has a next step. It is cleared by updateFooter or
     * performDispatchOperations and never set back to true, so once it is false the abort item and
     * both footer buttons stay off for the life of the screen.
     */
    private boolean isActive;
    /**
     * Kept from onCreateOptionsMenu so disableTripOperation can disable the abort item. It stays
     * null until the menu has been created.
     */
    private Menu mMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tmsorder_details);
        // initialize must run after setContentView, because every step it takes looks views up
        // with findViewById.
        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menuAbort:

                // Abort is guarded here by isActive as well as by disabling the menu item, because
                // the item is only disabled if the menu existed when the trip became inactive.
                if (isActive)
                    performAbort();
                else
                    Toast.makeText(mContext, "Abort can not be performed!!!", Toast.LENGTH_LONG).show();
                return true;

            case android.R.id.home:  // Respond to the action bar's Up/Home button
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_order_details, menu);
        mMenu = menu;
        return true;
    }

    /**
     * Order matters: tripDetails must be read before setUIFooter, because updateFooter reads
     * tripDetails.getTripType() without a null check. Only setUIDetails tolerates a null trip.
     */
    private void initialize() {
        mContext = this;
        isActive = true;
        if (getIntent() != null) {
            tripDetails = (TripDetails) getIntent().getSerializableExtra("tripItem");
            itemPosition = getIntent().getIntExtra("itemPosition", 0);
            setUpToolBar();
            setUIDetails(tripDetails);
            setUIFooter();
        } else {
            Toast.makeText(mContext, "Some error occurred", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void setUIFooter() {
        mDispatchStatus = (Button) findViewById(R.id.btnDispatchStatus);
        mDispatchStatus.setOnClickListener(this);
        mRescheduleNReturn = (Button) findViewById(R.id.btnRescheduleReturn);
        mRescheduleNReturn.setOnClickListener(this);
        // Sets the dispatch button label, or disables the footer straight away when the trip is
        // already past its last intermediate step.
        updateFooter();
    }

    private void setUIDetails(final TripDetails tripDetails) {
        if (tripDetails != null) {

            TextViewRobotMedium tvDelivery = (TextViewRobotMedium) findViewById(R.id.tvDelivery);
            TextViewRobotMedium tvTitleSlot = (TextViewRobotMedium) findViewById(R.id.tvTitleSlot);
            // The time range is shown only when both ends are present. Otherwise the slot views
            // keep their layout defaults.
            if (!TextUtils.isEmpty(tripDetails.getTripStartTime()) && !TextUtils.isEmpty(tripDetails.getTripEndTime())) {
                // Keeps the first five characters of each time, so "10:30:00" and "12:00:00"
                // display as "10:30 - 12:00". Each time string must have at least five characters,
                // or substring throws.
                tvDelivery.setText(tripDetails.getTripStartTime().substring(0, 5) + " - " + tripDetails.getTripEndTime().substring(0, 5));
                // DROP trips get the delivery-time caption; every other trip type gets the
                // picked-time caption.
                if (tripDetails.getTripType() == TripType.DROP.getValue())
                    tvTitleSlot.setText(TMS.getContext().getResources().getString(R.string.txt_delivery_time));
                else {
                    tvTitleSlot.setText(TMS.getContext().getResources().getString(R.string.txt_picked_time));
                }
            }

            ((TextViewRobotMedium) findViewById(R.id.tvOrderType)).setText(TMSUtils.getTripType(tripDetails.getTripType()));
            ((TextViewRobotMedium) findViewById(R.id.tvAdId)).setText("" + tripDetails.getAdId());
            ((TextViewRobotMedium) findViewById(R.id.tvStatus)).setText(TMSUtils.getOrderStatus(tripDetails.getOrderStatus()));

            ((TextViewRobotMedium) findViewById(R.id.tvPaymentMode)).setText(TMSUtils.getPaymentType(tripDetails.getPaymentType()));
            ((TextViewRobotMedium) findViewById(R.id.tvPaymentDate)).setText(tripDetails.getPaymentDate().substring(0, 10));
            ((TextViewRobotMedium) findViewById(R.id.tvPaymentAmount)).setText(String.valueOf(tripDetails.getPaidAmount()));


            TextViewRobotMedium tvSellerName = (TextViewRobotMedium) findViewById(R.id.tvSellerName);
            // The seller name comes from the pickup location. When it is missing, the whole parent
            // row is hidden rather than left blank.
            if (tripDetails.getPickupLocation() != null && !TextUtils.isEmpty(tripDetails.getPickupLocation().getUserName()))
                tvSellerName.setText(String.valueOf(tripDetails.getPickupLocation().getUserName()));
            else
                ((View) tvSellerName.getParent()).setVisibility(View.GONE);

            setProductDesc(tripDetails);

            // The address title is expected to hold two captions separated by a colon, for example
            // "A : B" becomes {"A", "B"} after trimming. Without a colon, title[1] does not exist
            // and the index throws.
            String[] title = TMSUtils.getAddressTitle(tripDetails.getDispatchType()).split(":");
            // For PICK trips, the pickup location fills the pickup views and the drop location
            // fills the drop views. For other types the slots swap: the pickup location goes into
            // the drop views under title[0], and the drop location goes into the pickup views
            // under title[1].
            if (tripDetails.getTripType() == TripType.PICK.getValue()) {
                updateToAddress(title[0].trim(), tripDetails.getPickupLocation());
                updateFromAddress(title[1].trim(), tripDetails.getDropLocation());
            } else {
                updateFromAddress(title[0].trim(), tripDetails.getPickupLocation());
                updateToAddress(title[1].trim(), tripDetails.getDropLocation());
            }
            updateProductDetails(tripDetails.getProductImage());

            setPickDropNavigation(tripDetails);
        }

    }

    /**
     * Hides the title row when the product title is empty. The whole product section still opens a
     * dialog showing the title and description separated by a blank line.
     */
    private void setProductDesc(final TripDetails tripDetails) {
        TextViewRobotMedium tvAdTitle = (TextViewRobotMedium) findViewById(R.id.tvAdTitle);
        if (!TextUtils.isEmpty(tripDetails.getProductTitle()))
            tvAdTitle.setText(String.valueOf(tripDetails.getProductTitle()));
        else {
            ((View) tvAdTitle.getParent()).setVisibility(View.GONE);
        }
        findViewById(R.id.lytProductDetails).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showCustomAlert(TMSOrderDetailsActivity.this, "Product Details",
                        tripDetails.getProductTitle() + "\n\n" + tripDetails.getProductDescription()
                        , "OK", false, null, null, null, true);
            }
        });

    }

    /**
     * Writes to the drop header and address views whatever location it is given; the caller
     * decides which location lands here. The address is formatted as "address ,\ncity,\npincode".
     */
    private void updateFromAddress(String header, AddressDetails dropLocation) {
        ((TextViewRobotMedium) findViewById(R.id.tvDropHeader)).setText(header);
        ((TextViewRobotMedium) findViewById(R.id.tvDropAddress)).setText(dropLocation.getAddress() + " ,\n" + dropLocation.getCityName() + ",\n" + dropLocation.getPincode());

    }

    /**
     * Counterpart of updateFromAddress for the pickup header and address views, using the same
     * three-line address format.
     */
    private void updateToAddress(String header, AddressDetails pickupLocation) {
        ((TextViewRobotMedium) findViewById(R.id.tvPickupHeader)).setText(header);
        ((TextViewRobotMedium) findViewById(R.id.tvPickupAddress)).setText(pickupLocation.getAddress() + " ,\n" + pickupLocation.getCityName() + ",\n" + pickupLocation.getPincode());
    }

    public void updateProductDetails(String imageUrl) {

        ImageView itemImage = (ImageView) findViewById(R.id.ivItemImage);
        // A null or empty URL skips loading, so the image view keeps whatever the layout defines.
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.with(this).load(imageUrl).into(itemImage);
        }
    }

    public void setUpToolBar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        // Turns on the Up arrow, which onOptionsItemSelected handles through android.R.id.home by
        // going back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(TMS.getContext().getResources().getString(R.string.title_order_details));
        myToolbar.setTitleTextColor(Color.parseColor("#007fbf"));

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

    /**
     * PICK trips reschedule directly with PENDING_TO_BE_SCHEDULED. Any other trip type first asks
     * in a dialog whether to return or reschedule. Both paths finish the screen once the request
     * completes.
     */
    private void performRescheduleReturn() {
        if (tripDetails.getTripType() == TripType.PICK.getValue())
            rescheduleTrip(OrderStatus.PENDING_TO_BE_SCHEDULED.getValue(), tripDetails.getTripId(), tripDetails.getOrderId(), true);
        else {
            displayRescheduleReturnDialog();
        }
    }

    /**
     * Three cases, checked in order. If both pickup and delivery are complete, the footer is
     * disabled. If the button reads the "complete" text, the capture-image screen takes over the
     * update. Otherwise the next sub-status is posted right away with shouldFinishActivity false,
     * so the screen stays open and updateFooter relabels the button.
     */
    private void performDispatchOperations() {

        String btnDispatchText = mDispatchStatus.getText().toString();
        if (TMSUtils.isPickupCompleted(tripDetails.getSubStatus()) && TMSUtils.isDeliveryCompleted(tripDetails.getSubStatus())) {
            isActive = false;
            disableTripOperation();
        } else if (btnDispatchText.trim().equalsIgnoreCase(getResources().getString(R.string.txt_complete))) {
            proceedNext();
        } else {
            updateDispatchStatus(TMSUtils.getNextStatusCode(tripDetails.getSubStatus(), tripDetails.getTripType()), tripDetails.getOrderId(), tripDetails.getTripId(), false);
        }

    }

    private void disableTripOperation() {

        // This only acts when isActive is already false, so callers must clear isActive before
        // calling it. There is no matching path that re-enables the controls.
        if (!isActive) {
            if (mMenu != null)
                mMenu.findItem(R.id.menuAbort).setEnabled(isActive);
            mRescheduleNReturn.setEnabled(false);
            mRescheduleNReturn.setTextColor(Color.parseColor("#FFFFFF"));
            mRescheduleNReturn.setBackgroundColor(Color.parseColor("#C0C0C0"));
            mDispatchStatus.setEnabled(false);
            mDispatchStatus.setBackgroundColor(Color.parseColor("#C0C0C0"));
        }

    }

    /**
     * Trips of a type other than PICK or DROP fall through both branches and keep the footer as it
     * is.
     */
    private void updateFooter() {

        if (tripDetails.getTripType() == TripType.PICK.getValue()) {
            // The button stays active only while the step is intermediate and not yet complete.
            // Any other sub-status, including a completed one, disables the trip controls.
            if (!TMSUtils.isPickupCompleted(tripDetails.getSubStatus()) && TMSUtils.isPickupIntermediate(tripDetails.getSubStatus())) {
                String buttonText = TMSUtils.getDispatchButtonText(tripDetails.getSubStatus());
                mDispatchStatus.setText(buttonText);
            } else {
                isActive = false;
                disableTripOperation();
            }
        } else if (tripDetails.getTripType() == TripType.DROP.getValue()) {
            if (!TMSUtils.isDeliveryCompleted(tripDetails.getSubStatus()) && TMSUtils.isDeliveryIntermediate(tripDetails.getSubStatus())) {
                String buttonText = TMSUtils.getDispatchButtonText(tripDetails.getSubStatus());
                mDispatchStatus.setText(buttonText);
            } else {
                isActive = false;
                disableTripOperation();
            }
        }

    }


    /**
     * Does not post anything itself. It hands the prepared update to the capture-image screen, and
     * this screen stays open underneath.
     */
    private void proceedNext() {
        UpdateTripDetails updatedTripObject = getUpdatedTripObject(tripDetails);
        DebugUtils.printLog(TAG, "" + new Gson().toJson(updatedTripObject));
        Intent dispatchIntent = new Intent(this, TMSCaptureImageActivity.class);
        dispatchIntent.putExtra("tripUpdateItem", updatedTripObject);
        startActivity(dispatchIntent);

    }

    /**
     * Builds the request for the next step. The sub-status is the next status code computed from
     * the current sub-status and trip type, not the current one, and the balance amount and
     * payment type are carried over unchanged.
     */
    private UpdateTripDetails getUpdatedTripObject(TripDetails tripDetails) {
        UpdateTripDetails updateTripDetails = new UpdateTripDetails();
        updateTripDetails.setOrderId(tripDetails.getOrderId());
        DebugUtils.printLog(TAG, "Current:" + tripDetails.getSubStatus());
        DebugUtils.printLog(TAG, "Next:" + TMSUtils.getNextStatusCode(tripDetails.getSubStatus(), tripDetails.getTripType()));
        updateTripDetails.setSubStatus(TMSUtils.getNextStatusCode(tripDetails.getSubStatus(), tripDetails.getTripType()));
        updateTripDetails.setTripId(tripDetails.getTripId());
        updateTripDetails.setUpdatedBy(TMSUtils.getUserName());
        updateTripDetails.setBalanceAmount(tripDetails.getBalanceAmount());
        updateTripDetails.setPaymentType(tripDetails.getPaymentType());

        return updateTripDetails;
    }


    /**
     * On confirmation, the order is moved to HOLD with shouldFinishActivity true. Choosing "no"
     * just closes the dialog.
     */
    private void performAbort() {

        new AlertDialog.Builder(this)
                .setTitle("Alert")
                .setMessage("Are you sure you want to abort this order?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The update's callbacks set result 100 and finish the screen.
                        updateDispatchStatus(OrderStatus.HOLD.getValue(), TMSOrderDetailsActivity.this.tripDetails.getOrderId(), TMSOrderDetailsActivity.this.tripDetails.getTripId(), true);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();
    }

    /**
     * Offline path for status updates. The request is stamped with the current time, appended to
     * the queue kept in preferences, and then handled as if the server had accepted it, so the
     * footer moves on and the result is returned just as when online.
     */
    public void saveUpdateReqForFuture(final int status, long tripId, String orderId, final boolean shouldFinishActivity) {
        DebugUtils.printLog(TAG, "Inside saveUpdateReqForFuture::" + orderId + "||" + status);


        Long time = System.currentTimeMillis();

        UpdateTripDetails updateTripDetails = new UpdateTripDetails(orderId, status, time, TMSUtils.getUserName(), tripId, 0, 0, 0, MobileOSType.ANDROID.name());
        DebugUtils.printLog(TAG, "Stroing object::" + new Gson().toJson(updateTripDetails));
        PreferenceUtils.addUpdateTripDetails(updateTripDetails);

        postStatusUpdateSuccess(status, shouldFinishActivity);

    }

    /**
     * As online, the queued reschedule holds a status only when it is not PENDING_TO_BE_SCHEDULED,
     * such as a return, and the screen reports the requested status.
     */
    public void saveRescheduleReqForFuture(final int subStatus, long tripId, String orderId, final boolean shouldFinishActivity) {
        // Offline path for reschedules. The time is taken when the request is queued, not when it
        // is sent later.
        DebugUtils.printLog(TAG, "Inside saveUpdateReqForFuture::" + orderId + "||" + tripId);


        Long time = System.currentTimeMillis();

        RescheduleTripDetails rescheduleTripDetails = new RescheduleTripDetails(orderId, time, TMSUtils.getUserName(), tripId);
        if (OrderStatus.PENDING_TO_BE_SCHEDULED.getValue() != subStatus)
            rescheduleTripDetails.setSubStatus(subStatus);
        DebugUtils.printLog(TAG, "Stroing object::" + new Gson().toJson(rescheduleTripDetails));
        PreferenceUtils.addRescheduleTripDetails(rescheduleTripDetails);
        postStatusUpdateSuccess(subStatus, shouldFinishActivity);

    }

    /**
     * Shared success path for online replies and queued offline requests. It sets the static
     * TMSOrderListActivity.isStatusChanged flag and stores the new sub-status on the in-memory
     * trip before calling updateFooter, so the footer is computed from the new status.
     */
    public void postStatusUpdateSuccess(int subStatus, boolean shouldFinishActivity) {
        toggleStatusProgressBar(false);
        TMSOrderListActivity.isStatusChanged = true;
        DebugUtils.printLog(TAG, "Success:::" + subStatus);
        tripDetails.setSubStatus(subStatus);
        updateFooter();

        // For finishing actions, the caller receives result code 100 with extras "subStatus" and
        // "itemPosition", for example a HOLD abort on row 3 returns that status with position 3.
        if (shouldFinishActivity) {
            Toast.makeText(TMS.getContext(), "Operation performed Successfully!!!", Toast.LENGTH_LONG).show();

            Intent intent = new Intent();
            intent.putExtra("subStatus", subStatus);
            intent.putExtra("itemPosition", itemPosition);
            setResult(100, intent);
            finish();
        }

    }

    /**
     * On failure with shouldFinishActivity true, the screen still returns result code 100 but with
     * no extras, so the caller gets no sub-status or position. The error toast is shown whether or
     * not the screen finishes.
     */
    public void postStatusUpdateFailure(int subStatus, boolean shouldFinishActivity) {
        toggleStatusProgressBar(false);
        if (shouldFinishActivity) {
            setResult(100, new Intent());
            finish();
        }
        Toast.makeText(TMS.getContext(), "Error Occurred!!Try Again later", Toast.LENGTH_LONG).show();
    }

    public void toggleStatusProgressBar(boolean show) {
        // The progress bar is looked up on every call and skipped if the layout has none.
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.statusProgressBar);
        if (progressBar != null) {
            if (show) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Posts orderId and subStatus as strings, along with updatedBy, the current time in
     * milliseconds and the numeric tripId. The header marks the client and asks for a JSON body.
     * The callback sends both outcomes into the shared success and failure handlers.
     */
    public void updateDispatchStatus(final int subStatus, String orderId, long tripId, final boolean shouldFinishActivity) {
        // Without a connection, no progress bar is shown and no request is made. The update is
        // queued instead.
        if (!TMSUtils.isConnectedToInternet()) {
            saveUpdateReqForFuture(subStatus, tripId, orderId, shouldFinishActivity);
            return;
        }

        toggleStatusProgressBar(true);
        LannovelNetworkRequest.Callback<String> callback = new LannovelNetworkRequest.Callback<String>() {
            @Override
            public void onSuccess(String response) {
                postStatusUpdateSuccess(subStatus, shouldFinishActivity);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                postStatusUpdateFailure(subStatus, shouldFinishActivity);
            }
        };


        String url = AppUrls.UPDATE_TRIP_STATUS;
        Map<String, String> headers = new HashMap<>();
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", String.valueOf(orderId));
        map.put("subStatus", String.valueOf(subStatus));
        map.put("updatedBy", TMSUtils.getUserName());
        map.put("updatedTime", System.currentTimeMillis());
        map.put("tripId", tripId);

        headers.put("X-Lannovel-Client", "falcon-api");
        headers.put("Content-Type", "application/json");


        LannovelNetworkRequest lannovelNetworkRequest = new LannovelNetworkRequest<String>(Request.Method.POST,
                url, String.class, headers, map, callback, true);
        lannovelNetworkRequest.execute();

    }

    /**
     * Same shape as updateDispatchStatus, but it posts to the reschedule URL and queues a
     * RescheduleTripDetails when offline.
     */
    public void rescheduleTrip(final int subStatus, long tripId, String orderId, final boolean shouldFinishActivity) {
        if (!TMSUtils.isConnectedToInternet()) {
            saveRescheduleReqForFuture(subStatus, tripId, orderId, shouldFinishActivity);
            return;
        }

        toggleStatusProgressBar(true);
        LannovelNetworkRequest.Callback<String> callback = new LannovelNetworkRequest.Callback<String>() {
            @Override
            public void onSuccess(String response) {
                postStatusUpdateSuccess(subStatus, shouldFinishActivity);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                postStatusUpdateFailure(subStatus, shouldFinishActivity);
            }
        };


        String url = AppUrls.RESCHEDULE_TRIP;
        Map<String, String> headers = new HashMap<>();
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", String.valueOf(orderId));
        map.put("tripId", tripId);
        map.put("updatedBy", TMSUtils.getUserName());
        map.put("updatedTime", System.currentTimeMillis());
        // A plain reschedule sends no subStatus field at all. Any other status, such as
        // RTO_TO_BE_SCHEDULED for a return, is sent as a number, unlike the string subStatus in
        // updateDispatchStatus.
        int rescheduleValue = OrderStatus.PENDING_TO_BE_SCHEDULED.getValue();
        if (rescheduleValue != subStatus)
            map.put("subStatus", subStatus);

        headers.put("X-Lannovel-Client", "falcon-api");
        headers.put("Content-Type", "application/json");


        LannovelNetworkRequest lannovelNetworkRequest = new LannovelNetworkRequest<String>(Request.Method.POST,
                url, String.class, headers, map, callback, true);
        lannovelNetworkRequest.execute();

    }

    /**
     * The dialog is closed before the request starts, and both choices finish the screen once the
     * request completes. Dismissing the dialog any other way sends nothing.
     */
    private void displayRescheduleReturnDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.trip_complete_dialog);

        Button btnReturn = (Button) dialog.findViewById(R.id.btnReturn);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                rescheduleTrip(OrderStatus.RTO_TO_BE_SCHEDULED.getValue(), tripDetails.getTripId(), tripDetails.getOrderId(), true);

            }
        });

        Button btnReschedule = (Button) dialog.findViewById(R.id.btnReschedule);
        btnReschedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                rescheduleTrip(OrderStatus.PENDING_TO_BE_SCHEDULED.getValue(), tripDetails.getTripId(), tripDetails.getOrderId(), true);

            }
        });

        dialog.show();
    }

    /**
     * Each location's navigation icon uses that location's coordinates only when both latitude and
     * longitude are non-empty, and otherwise falls back to its text address. The location objects
     * are read when the icon is tapped, so they must be non-null then.
     */
    public void setPickDropNavigation(final TripDetails tripDetails) {

        ((ImageView) findViewById(R.id.imgPickUpNavigation)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(tripDetails.getPickupLocation().getLatitude()) && !TextUtils.isEmpty(tripDetails.getPickupLocation().getLongitude())) {
                    LocationHelper.openGoogleNavigation(TMSOrderDetailsActivity.this,
                            tripDetails.getPickupLocation().getLatitude(), tripDetails.getPickupLocation().getLongitude());
                } else {
                    LocationHelper.openGoogleNavigation(TMSOrderDetailsActivity.this,
                            tripDetails.getPickupLocation().getAddress());
                }

            }
        });

        ((ImageView) findViewById(R.id.imgDropNavigation)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(tripDetails.getDropLocation().getLatitude()) && !TextUtils.isEmpty(tripDetails.getDropLocation().getLongitude())) {
                    LocationHelper.openGoogleNavigation(TMSOrderDetailsActivity.this,
                            tripDetails.getDropLocation().getLatitude(), tripDetails.getDropLocation().getLongitude());
                } else {
                    LocationHelper.openGoogleNavigation(TMSOrderDetailsActivity.this,
                            tripDetails.getDropLocation().getAddress());
                }

            }
        });

    }
}
