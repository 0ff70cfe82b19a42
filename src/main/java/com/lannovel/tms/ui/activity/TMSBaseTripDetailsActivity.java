/*
 * Shows one trip's details and lets the driver move the trip through its status steps. The trip
 * arrives as the "tripItem" intent extra, is kept in tripDetails, and is read by every screen
 * section and action. Footer buttons and the abort menu item depend on the isActive flag, which
 * updateFooter sets from the trip's sub-status; file and camera actions depend on
 * runtimePermission, which the permission callbacks set. Status changes go to the server through
 * updateDispatchStatus or rescheduleTrip, then through postStatusUpdateSuccess to update local
 * state, the database and the footer. Subclasses supply performRescheduleReturn.
 */
package com.lannovel.tms.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.lannovel.tms.R;
import com.lannovel.tms.TMS;
import com.lannovel.tms.TextViewRobotMedium;
import com.lannovel.tms.framework.DBHelper;
import com.lannovel.tms.framework.DriverPreference;
import com.lannovel.tms.framework.ITMSConstants;
import com.lannovel.tms.framework.network.utils.AppUrls;
import com.lannovel.tms.framework.network.utils.LannovelNetworkRequest;
import com.lannovel.tms.location.LocationHelper;
import com.lannovel.tms.location.model.LocationRequestModel;
import com.lannovel.tms.model.constants.LocationEvent;
import com.lannovel.tms.model.constants.MobileOSType;
import com.lannovel.tms.model.constants.NetworkRequestCode;
import com.lannovel.tms.model.constants.OrderStatus;
import com.lannovel.tms.model.constants.RuntimePermissionCode;
import com.lannovel.tms.model.constants.TripStatus;
import com.lannovel.tms.model.constants.TripType;
import com.lannovel.tms.model.inputdao.RescheduleTripDetails;
import com.lannovel.tms.model.inputdao.UpdateTripDetails;
import com.lannovel.tms.model.outputdao.AddressDetails;
import com.lannovel.tms.model.outputdao.AppConfig;
import com.lannovel.tms.model.outputdao.TripDetails;
import com.lannovel.tms.stq.ResourceDownloadService;
import com.lannovel.tms.stq.model.outputdao.TripResource;
import com.lannovel.tms.ui.DialogHelper;
import com.lannovel.tms.ui.asynctask.TMSNetworkRequest;
import com.lannovel.tms.ui.listener.INetworkRequestListener;
import com.lannovel.tms.ui.listener.ISuspendDialogListener;
import com.lannovel.tms.utils.ChatUtils;
import com.lannovel.tms.utils.DebugUtils;
import com.lannovel.tms.utils.JsonUtils;
import com.lannovel.tms.utils.PreferenceUtils;
import com.lannovel.tms.utils.TMSUtils;
import com.lannovel.tms.utils.VolumetricDataUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TMSBaseTripDetailsActivity extends AppCompatActivity implements INetworkRequestListener {
    private static final String TAG = "TMSBaseTripDetailsActivity";
    protected Context mContext;
    /**
     * Footer buttons. setUIFooter looks them up, updateFooter relabels mDispatchStatus, and
     * disableTripOperation greys both out.
     */
    protected Button mDispatchStatus, mRescheduleNReturn;
    protected CardView lytVolumetric;
    protected TripDetails tripDetails;
    private TripDetails pickDropNavigation;
    /**
     * Holds the most recent dialog from toggleStatusProgressBar so the same dialog can be
     * dismissed when a request finishes.
     */
    ProgressDialog mProgressDialog;
    /**
     * True while the trip can still be acted on. It starts true in initialize, and only
     * updateFooter and performDispatchOperations set it to false. Nothing in this class sets it
     * back to true, so once the trip is disabled it stays disabled for the life of the activity.
     */
    private boolean isActive;
    /**
     * Stored by onCreateOptionsMenu. It is null until the menu is built, so disableTripOperation
     * must check for null before touching the abort item.
     */
    private Menu mMenu;
    /**
     * Whether write storage, read storage and camera are all granted. It gates proceedNext and
     * checkForResource, and is refreshed in onRequestPermissionsResult.
     */
    boolean runtimePermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tmsbase_trip_details);
        initialize();
    }

    /**
     * Reads the trip, then builds the toolbar, the details and the footer in that order. The
     * footer needs tripDetails and the views set up first.
     */
    private void initialize() {
        mContext = this;
        isActive = true;
        runtimePermission = false;
        if (getIntent() != null) {
            tripDetails = (TripDetails) getIntent().getSerializableExtra("tripItem");
            setUpToolBar();
            setUIDetails(tripDetails);
            setUIFooter();
            // The permission request is asynchronous. runtimePermission stays false until
            // onRequestPermissionsResult reports that every permission was granted.
            runtimePermission = checkPermission();
            if(!runtimePermission) {
                requestPermission();
            }
        } else {
            Toast.makeText(mContext, "Some error occurred", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    public void setUpToolBar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(TMS.getContext().getResources().getString(R.string.title_order_details));
    }

    /**
     * Fills every detail section from the trip. Address, image, navigation and chat setup are
     * delegated to the helpers below. If the trip is null, the layout keeps its default contents.
     */
    protected void setUIDetails(final TripDetails tripDetails) {

        if (tripDetails != null) {

            LinearLayout llProductName = (LinearLayout) findViewById(R.id.llProductName);

            if (!TextUtils.isEmpty(tripDetails.getAdSubCategory())) {
                DebugUtils.printLog("adsubCategory::", tripDetails.getAdSubCategory());
                TextView tvProdName = (TextView) findViewById(R.id.tvProductName);
                tvProdName.setText(tripDetails.getAdSubCategory());
                llProductName.setVisibility(View.VISIBLE);
            } else {
                llProductName.setVisibility(View.GONE);
            }

            TextViewRobotMedium tvDelivery = (TextViewRobotMedium) findViewById(R.id.tvDelivery);
            TextViewRobotMedium tvTitleSlot = (TextViewRobotMedium) findViewById(R.id.tvTitleSlot);

            if (!TextUtils.isEmpty(tripDetails.getTripStartTime()) && !TextUtils.isEmpty(tripDetails.getTripEndTime())) {
                // Each time keeps only its first five characters, so both strings must be at least
                // five long. For example, "09:30:00" and "11:00:00" would show "09:30 - 11:00".
                // The slot title then depends on whether the trip is a drop.
                tvDelivery.setText(tripDetails.getTripStartTime().substring(0, 5) + " - " + tripDetails.getTripEndTime().substring(0, 5));
                if (tripDetails.getTripType() == TripType.DROP.getValue()) {
                    tvTitleSlot.setText(TMS.getContext().getResources().getString(R.string.txt_delivery_time));
                } else {
                    tvTitleSlot.setText(TMS.getContext().getResources().getString(R.string.txt_picked_time));
                }
            }

            ((TextViewRobotMedium) findViewById(R.id.tvOrderType)).
                    setText(TMSUtils.getTripType(tripDetails.getTripType()));

            TextViewRobotMedium tvAdId = ((TextViewRobotMedium) findViewById(R.id.tvAdId));
            // For order type 5 the id label changes to "Order ID" and the order id is shown. Every
            // other type shows the ad id.
            if (tripDetails.getOrderType() == 5) {
                TextViewRobotMedium tvTitleAd = ((TextViewRobotMedium) findViewById(R.id.tvTitleAD));
                tvTitleAd.setText("Order ID");
                tvAdId.setText("" + tripDetails.getOrderId());
            } else {
                tvAdId.setText("" + tripDetails.getAdId());
            }

            ((TextViewRobotMedium) findViewById(R.id.tvStatus)).
                    setText(TMSUtils.getOrderStatus(tripDetails.getOrderStatus()));
            TextViewRobotMedium tvPayMode = ((TextViewRobotMedium) findViewById(R.id.tvPaymentMode));

            if (tripDetails.getPaymentType() != null) {
                tvPayMode.setText(TMSUtils.getPaymentType(tripDetails.getPaymentType()));
            }
            final TextViewRobotMedium tvPayDate = ((TextViewRobotMedium) findViewById(R.id.tvPaymentDate));
            // Shows only the first ten characters of the payment date. The length check prevents
            // substring from throwing on shorter values.
            if (!TextUtils.isEmpty(tripDetails.getPaymentDate()) && tripDetails.getPaymentDate().length() >= 10) {
                tvPayDate.setText(tripDetails.getPaymentDate().substring(0, 10));
            }

            TextViewRobotMedium tvPayAmount = ((TextViewRobotMedium) findViewById(R.id.tvPaymentAmount));
            // If reading the balance amount throws, "0" is shown.
            try {
                tvPayAmount.setText(String.valueOf(tripDetails.getBalanceAmount()));
            } catch (Exception e) {
                tvPayAmount.setText("0");
            }

            TextViewRobotMedium tvSellerName = ((TextViewRobotMedium) findViewById(R.id.tvSellerName));

            if (tripDetails.getPickupLocation() != null) {
                if (!TextUtils.isEmpty(tripDetails.getPickupLocation().getUserName())) {
                    tvSellerName.setText(String.valueOf(tripDetails.getPickupLocation().getUserName()));
                }
            }

            setProductDesc(tripDetails);

            // The address title is expected to hold two parts separated by ":". The first part
            // labels the pickup block and the second labels the drop block. For example, a title
            // "A : B" gives "A" and "B".
            String[] title = TMSUtils.getAddressTitle(tripDetails.getDispatchType()).split(":");
            updateToAddress(title[0].trim(), tripDetails.getPickupLocation());
            updateFromAddress(title[1].trim(), tripDetails.getDropLocation());
            updateProductDetails(tripDetails.getProductImage());
            setPickDropNavigation(tripDetails);
            initChatCTA();

            // The volumetric card is set up only when an app config has been saved in preferences.
            // Without one, the card keeps its layout visibility and gets no click listener.
            String appConfigStr = PreferenceUtils.getString("appConfig", null);
            if (!TextUtils.isEmpty(appConfigStr)) {
                AppConfig appConfig = (new Gson()).fromJson(appConfigStr, AppConfig.class);


                lytVolumetric = (CardView) findViewById(R.id.lytVolumetric);

                lytVolumetric.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VolumetricDataUtil.showVolumentricDataDialog(TMSBaseTripDetailsActivity.this, tripDetails);
                    }
                });


                // The card is hidden when there is no config, the config is empty, or the config
                // text does not contain "volumetric_switch". Otherwise the switch value is read,
                // and the card is also hidden when that value is empty or "0".
                if (appConfig == null || TextUtils.isEmpty(appConfig.getCommon_ccm_config()) || !appConfig.getCommon_ccm_config().contains("volumetric_switch")) { // if there is no such entry
                    lytVolumetric.setVisibility(View.GONE);
                } else {
                    String switchTrue = JsonUtils.getValueFromJsonArray("volumetric_switch", appConfig.getCommon_ccm_config());
                    if (TextUtils.isEmpty(switchTrue) || switchTrue.equals("0")) {
                        lytVolumetric.setVisibility(View.GONE);
                    }

                }
            }

        }
    }

    /**
     * The chat button is handled only for order types 10 and 11. For other types it is left as the
     * layout defines it. INVISIBLE, unlike GONE, keeps the button's space in the layout.
     */
    private void initChatCTA() {
        if (tripDetails.getOrderType() == 10 || tripDetails.getOrderType() == 11) {
            final TextViewRobotMedium tvChat = (TextViewRobotMedium) findViewById(R.id.tvChat);

            if (TMSUtils.isChatEnabled()) {
                tvChat.setVisibility(View.VISIBLE);
                tvChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The driver's mobile is read when the button is clicked, not when the
                        // screen is set up.
                        final String driverMobile = DriverPreference.getDriver().getMobile();
                        ChatUtils.openChatWithCustomerWebview(TMSBaseTripDetailsActivity.this, tripDetails.getClientRefId(), driverMobile, tripDetails.getBuyerMobile());

                    }
                });
            } else {
                tvChat.setVisibility(View.INVISIBLE);

            }
        }
    }

    private void setProductDesc(final TripDetails tripDetails) {
        TextViewRobotMedium tvAdTitle = ((TextViewRobotMedium) findViewById(R.id.tvAdTitle));
        if (!TextUtils.isEmpty(tripDetails.getProductTitle())) {
            tvAdTitle.setText(String.valueOf(tripDetails.getProductTitle()));
        }
        findViewById(R.id.lytProductDetails).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows the title, a blank line, then the description.
                DialogHelper.showCustomAlert(TMSBaseTripDetailsActivity.this, "Product Details", tripDetails.getProductTitle() + "\n\n" + tripDetails.getProductDescription(), "OK", false, null, null, null, true);
            }
        });
    }

    /**
     * Fills the drop header and drop address. The address is shown as address, city and pincode on
     * separate lines.
     */
    protected void updateFromAddress(String title, AddressDetails addressDetails) {
        ((TextViewRobotMedium) findViewById(R.id.tvDropHeader)).setText(title);
        ((TextViewRobotMedium) findViewById(R.id.tvDropAddress)).
                setText(addressDetails.getAddress() + " ,\n" + addressDetails.getCityName() + ",\n" + addressDetails.getPincode());
    }

    /**
     * Fills the pickup header and pickup address, in the same three-line format as the drop block.
     */
    protected void updateToAddress(String title, AddressDetails addressDetails) {
        ((TextViewRobotMedium) findViewById(R.id.tvPickupHeader)).setText(title);
        ((TextViewRobotMedium) findViewById(R.id.tvPickupAddress)).
                setText(addressDetails.getAddress() + " ,\n" + addressDetails.getCityName() + ",\n" + addressDetails.getPincode());
    }

    /**
     * With an empty URL the image view is left unchanged. Otherwise Picasso loads the image into
     * it asynchronously.
     */
    protected void updateProductDetails(String productUrl) {
        ImageView ivItemImage = (ImageView) findViewById(R.id.ivItemImage);
        if (!TextUtils.isEmpty(productUrl)) {
            Picasso.with(this).load(productUrl).into(ivItemImage);
        }
    }

    /**
     * Only the second button's label depends on trip type: drop trips show "Suspend" and others
     * show "Reschedule". updateFooter then decides whether the buttons are usable.
     */
    protected void setUIFooter() {
        mDispatchStatus = (Button) findViewById(R.id.btnDispatchStatus);
        mRescheduleNReturn = (Button) findViewById(R.id.btnRescheduleReturn);

        if (tripDetails.getTripType() == TripType.DROP.getValue())
            mRescheduleNReturn.setText("Suspend");
        else
            mRescheduleNReturn.setText("Reschedule");

        updateFooter();
    }

    /**
     * For a pickup trip, the buttons stay active only while the sub-status is an intermediate
     * pickup step that is not completed. Drop trips follow the same rule for delivery, except that
     * trips matched by isHubToSellerOrBuyer always stay active. While active, the dispatch button
     * shows the label for the current sub-status. Trips of any other type are left unchanged.
     */
    protected void updateFooter() {

        if (tripDetails.getTripType() == TripType.PICK.getValue()) {
            if (TMSUtils.isPickupCompleted(tripDetails.getSubStatus())
                    || !TMSUtils.isPickupIntermediate(tripDetails.getSubStatus())) {
                isActive = false;
                disableTripOperation();
            } else {
                String text = TMSUtils.getDispatchButtonText(tripDetails.getSubStatus());
                mDispatchStatus.setText(text);
            }
        } else if (tripDetails.getTripType() == TripType.DROP.getValue()) {
            if ((TMSUtils.isDeliveryCompleted(tripDetails.getSubStatus())
                    || !TMSUtils.isDeliveryIntermediate(tripDetails.getSubStatus()))
                    && !TMSUtils.isHubToSellerOrBuyer(tripDetails)) {
                isActive = false;
                disableTripOperation();
            } else {
                String text = TMSUtils.getDispatchButtonText(tripDetails.getSubStatus());
                mDispatchStatus.setText(text);
            }
        }
    }

    /**
     * Does nothing while isActive is true. Callers set the flag to false first. When this runs
     * from onCreate the menu does not exist yet, so the abort item stays enabled;
     * onOptionsItemSelected still blocks abort through isActive.
     */
    protected void disableTripOperation() {
        if (!isActive) {
            if (mMenu != null) {
                mMenu.findItem(R.id.menuAbort).setEnabled(isActive);
            }
            mRescheduleNReturn.setEnabled(false);
            mRescheduleNReturn.setTextColor(Color.parseColor("#FFFFFF"));
            mRescheduleNReturn.setBackgroundColor(Color.parseColor("#C0C0C0"));
            mDispatchStatus.setEnabled(false);
            mDispatchStatus.setBackgroundColor(Color.parseColor("#C0C0C0"));
        }
    }

    /**
     * A trip whose sub-status counts as both pickup-completed and delivery-completed is locked.
     * When the button reads the "complete" label (case and surrounding spaces ignored), the flow
     * moves to image capture or inspection. Otherwise the next sub-status is posted directly
     * without closing the screen.
     */
    protected void performDispatchOperations() {
        String dispatchBtnText = mDispatchStatus.getText().toString();
        if (TMSUtils.isPickupCompleted(tripDetails.getSubStatus()) &&
                TMSUtils.isDeliveryCompleted(tripDetails.getSubStatus())) {
            isActive = false;
            disableTripOperation();
        } else if (dispatchBtnText.trim().equalsIgnoreCase(getResources().getString(R.string.txt_complete))) {
            proceedNext();
        } else {
            updateDispatchStatus(TMSUtils.getNextStatusCode(tripDetails.getSubStatus(), tripDetails.getTripType()),
                    tripDetails.getOrderId(), tripDetails.getTripId(), false);
        }
    }

    /**
     * Without permissions it asks for them again and stops; the driver must tap again after
     * granting. For order type 99, an inspection response cached under the trip id is reused when
     * it is non-empty. Otherwise it is fetched, and the result arrives later in onSuccess. Other
     * order types go straight to TMSCaptureImageActivity.
     */
    protected void proceedNext() {

        if(runtimePermission) {
            if (tripDetails.getOrderType() == 99) {
                if(!PreferenceUtils.contains(String.valueOf(tripDetails.getTripId()))) {
                    getInspection();
                } else {
                    String inspection = PreferenceUtils.getString(String.valueOf(tripDetails.getTripId()),null);
                    if(!TextUtils.isEmpty(inspection)) {
                        checkForResource(inspection);
                        return;
                    } else {
                        getInspection();
                    }
                }
            } else {
                final UpdateTripDetails updateTripDetails = getUpdatedTripObject(tripDetails);
                DebugUtils.printLog(TAG, "" + new Gson().toJson(updateTripDetails));
                Intent intent = new Intent(TMSBaseTripDetailsActivity.this, TMSCaptureImageActivity.class);
                intent.putExtra("tripUpdateItem", updateTripDetails);
                startActivity(intent);
            }
        } else {
            requestPermission();
        }


    }

    /**
     * Builds the payload for the next screen. The sub-status is set to the next status code, not
     * the current one, so that screen receives the status the trip should move to. The mobile type
     * is taken from the trip's attribute name.
     */
    private UpdateTripDetails getUpdatedTripObject(TripDetails tripDetails) {
        final UpdateTripDetails updateTripDetails = new UpdateTripDetails();
        updateTripDetails.setOrderId(tripDetails.getOrderId());
        DebugUtils.printLog(TAG, "Current:" + tripDetails.getSubStatus());
        DebugUtils.printLog(TAG, "Next:" + TMSUtils.getNextStatusCode(tripDetails.getSubStatus(), tripDetails.getTripType()));
        updateTripDetails.setSubStatus(TMSUtils.getNextStatusCode(tripDetails.getSubStatus(), tripDetails.getTripType()));
        updateTripDetails.setTripId(tripDetails.getTripId());
        updateTripDetails.setUpdatedBy(TMSUtils.getUserName());
        updateTripDetails.setBalanceAmount(tripDetails.getBalanceAmount());
        updateTripDetails.setPaymentType(tripDetails.getPaymentType());
        updateTripDetails.setClientRefId(tripDetails.getClientRefId());
        updateTripDetails.setStqMobileType(tripDetails.getAttributeName());
        updateTripDetails.setOrderType(tripDetails.getOrderType());
        updateTripDetails.setTripType(tripDetails.getTripType());
        return updateTripDetails;
    }

    /**
     * When offline, it shows the network error, dismisses any open progress dialog and returns
     * without queuing the update. Otherwise a blocking progress dialog stays up until one of the
     * callbacks calls postStatusUpdateSuccess or postStatusUpdateFailure.
     */
    public void updateDispatchStatus(final int newStatus, final String orderId, final long tripId, final boolean finishActivity) {
        if (!TMSUtils.isConnectedToInternet()) {
            Toast.makeText(TMS.getContext(), TMS.getContext().getResources().getString(R.string.network_error),
                    Toast.LENGTH_LONG).show();
            toggleStatusProgressBar(false);
            return;
        }

        toggleStatusProgressBar(true);

        LannovelNetworkRequest.Callback<String> callback = new LannovelNetworkRequest.Callback<String>() {
            @Override
            public void onSuccess(String response) {
                postStatusUpdateSuccess(newStatus, finishActivity, orderId);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                postStatusUpdateFailure(newStatus, finishActivity);
            }
        };

        String url = AppUrls.UPDATE_TRIP_STATUS;
        Map<String, Object> params = new HashMap<>();
        // orderId and subStatus are sent as strings, updatedTime as epoch milliseconds, and tripId
        // as a number.
        params.put("orderId", String.valueOf(orderId));
        params.put("subStatus", String.valueOf(newStatus));
        params.put("updatedBy", TMSUtils.getUserName());
        params.put("updatedTime", System.currentTimeMillis());
        params.put("tripId", tripId);



        Map<String, String> headers = new HashMap<>();
        headers.put("X-Lannovel-Client", "falcon-api");
        headers.put("Content-Type", "application/json");

        LannovelNetworkRequest<String> request = new LannovelNetworkRequest<>(Request.Method.POST, url, String.class, headers, params, callback, true);
        request.execute();

    }

    /**
     * Each show call creates a new dialog and replaces the stored reference, so only the most
     * recent dialog can be dismissed. Making it non-cancelable keeps it up until the request's
     * callback dismisses it.
     */
    protected void toggleStatusProgressBar(boolean show) {
        if (show) {
            mProgressDialog = ProgressDialog.show(mContext, "Please wait ...", "loading...", true);
            mProgressDialog.setCancelable(false);
        } else {
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
        }

    }

    /**
     * Stores the reschedule in preferences and then runs the success path with
     * PENDING_TO_BE_SCHEDULED. The screen and the database update at once, as though the server
     * had accepted the change.
     */
    protected void saveRescheduleReqForFuture(final long tripId, final String orderId, final boolean finishActivity) {
        DebugUtils.printLog(TAG, "Inside saveUpdateReqForFuture::" + orderId + "||" + tripId);
        final Long timeStamp = System.currentTimeMillis();
        RescheduleTripDetails rescheduleTripDetails = new RescheduleTripDetails(orderId, timeStamp, TMSUtils.getUserName(), tripId);
        DebugUtils.printLog(TAG, "Stroing object::" + new Gson().toJson(rescheduleTripDetails));

        PreferenceUtils.addRescheduleTripDetails(rescheduleTripDetails);
        postStatusUpdateSuccess(OrderStatus.PENDING_TO_BE_SCHEDULED.getValue(), finishActivity, orderId);
    }


    /**
     * Same offline path for a status change. Fields this path does not know are stored as zero,
     * and the OS type is set to Android. The local update happens right away through
     * postStatusUpdateSuccess.
     */
    protected void saveUpdateReqForFuture(final int newStatus, final long tripId, final String orderId, final boolean finishActivity) {
        DebugUtils.printLog(TAG, "Inside saveUpdateReqForFuture::" + orderId + "||" + newStatus);
        final Long timeStamp = System.currentTimeMillis();
        final UpdateTripDetails updateTripDetails = new UpdateTripDetails(orderId, newStatus, timeStamp, TMSUtils.getUserName(), tripId,
                0L, 0, 0L, MobileOSType.ANDROID.name());
        DebugUtils.printLog(TAG, "Stroing object::" + new Gson().toJson(updateTripDetails));
        PreferenceUtils.addUpdateTripDetails(updateTripDetails);
        postStatusUpdateSuccess(newStatus, finishActivity, orderId);
    }

    /**
     * Applies a confirmed status change. It sends a location event if one is defined for the
     * status, records the new sub-status, writes both statuses to the database by order id, and
     * re-evaluates the footer. When finishActivity is true it returns to the home screen, clearing
     * activities above it, and closes this one.
     */
    protected void postStatusUpdateSuccess(final int newStatus, final boolean finishActivity, final String orderId) {
        String action = LocationEvent.getEvent(newStatus);

        if (!TextUtils.isEmpty(action)) {
            updateLocationEvent(tripDetails.getTripId(), action);
        } else {
            DebugUtils.printLog(TAG, "action null");
        }
        toggleStatusProgressBar(false);
        DebugUtils.printLog(TAG, "Success:::" + newStatus);
        tripDetails.setSubStatus(newStatus);

        // An abort (HOLD) also marks the trip as deleted. That is the trip status written to the
        // database on the next line.
        if (newStatus == OrderStatus.HOLD.getValue()) {
            tripDetails.setTripStatus(TripStatus.DELETED.getValue());
        }

        DBHelper.updateTripByOrderId(orderId, newStatus, tripDetails.getTripStatus());
        updateFooter();
        if (finishActivity) {
            Toast.makeText(TMS.getContext(), "Operation performed Successfully!!!", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, TMSHomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Uses the last location saved in preferences as JSON. If none is saved, no event is sent. The
     * request has no listener, so its result is not reported back to this screen.
     */
    private void updateLocationEvent(final long tripId, final String action) {

        String lastLocation = PreferenceUtils.getString("lastLocation", null);

        if (!TextUtils.isEmpty(lastLocation)) {
            LocationRequestModel locationModel = new Gson().fromJson(lastLocation, LocationRequestModel.class);

            String url = AppUrls.LOCATION_SYNC_API;
            HashMap<String, Object> params = new HashMap<>();
            params.put("tripId", tripId);
            params.put("action", action);
            params.put("userId", locationModel.userId);
            params.put("timestamp", locationModel.timestamp);
            params.put("location", locationModel.location);
            DebugUtils.printLog(TAG, "Location event parms::" + new Gson().toJson(params));
            TMSNetworkRequest tmsNetworkRequest = new TMSNetworkRequest(Request.Method.POST, url, String.class, null, params, true, null, NetworkRequestCode.UPDATE_LOCATION);
            tmsNetworkRequest.execute();

        } else {
            DebugUtils.printLog(TAG, "Previous saved location null");
        }
    }

    /**
     * tripDetails and the database are left as they were. When finishActivity is true the screen
     * still closes to home, and the error toast is shown afterward.
     */
    protected void postStatusUpdateFailure(final int newStatus, final boolean finishActivity) {
        toggleStatusProgressBar(false);
        if (finishActivity) {
            Intent intent = new Intent(this, TMSHomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        Toast.makeText(TMS.getContext(), TMS.getContext().getResources().getString(R.string.error),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Each button closes the dialog before calling its listener method, so the follow-up request's
     * progress dialog does not sit behind it.
     */
    protected void displayRescheduleReturnDialog(final ISuspendDialogListener listener) {
        final Dialog dialog = new Dialog(TMSBaseTripDetailsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.trip_complete_dialog);

        final Button btnReturn = (Button) dialog.findViewById(R.id.btnReturn);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                listener.onReturn();
            }
        });

        final Button btnReschedule = (Button) dialog.findViewById(R.id.btnReschedule);
        btnReschedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                listener.onReschedule();
            }
        });

        dialog.show();

    }

    /**
     * Offline handling matches updateDispatchStatus: the error is shown and nothing is queued. On
     * success the trip is marked deleted before postStatusUpdateSuccess, so the database receives
     * the deleted trip status along with newStatus.
     */
    protected void rescheduleTrip(final int newStatus, final long tripId, final String orderId, final boolean finishActivity) {
        if (!TMSUtils.isConnectedToInternet()) {
            toggleStatusProgressBar(false);
            Toast.makeText(mContext, TMS.getContext().getResources().getString(R.string.network_error),
                    Toast.LENGTH_LONG).show();
            return;
        }

        toggleStatusProgressBar(true);

        LannovelNetworkRequest.Callback<String> callback = new LannovelNetworkRequest.Callback<String>() {
            @Override
            public void onSuccess(String response) {
                tripDetails.setTripStatus(TripStatus.DELETED.getValue());
                postStatusUpdateSuccess(newStatus, finishActivity, orderId);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                postStatusUpdateFailure(newStatus, finishActivity);
            }
        };

        String url = AppUrls.RESCHEDULE_TRIP;

        DebugUtils.printLog("TripDebug", "url" + url);
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", String.valueOf(orderId));
        params.put("tripId", tripId);
        params.put("updatedBy", TMSUtils.getUserName());
        params.put("updatedTime", System.currentTimeMillis());

        // subStatus is sent only when it differs from PENDING_TO_BE_SCHEDULED. A plain reschedule
        // omits it, while a return sends the RTO_TO_BE_SCHEDULED value.
        if (OrderStatus.PENDING_TO_BE_SCHEDULED.getValue() != newStatus) {
            params.put("subStatus", newStatus);
        }

        Map<String, String> header = new HashMap<>();
        header.put("X-Lannovel-Client", "falcon-api");
        header.put("Content-Type", "application/json");

        LannovelNetworkRequest<String> request = new LannovelNetworkRequest<>(Request.Method.POST, url, String.class, header, params, callback, true);
        request.execute();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menuAbort:

                // Abort is allowed only while isActive is true. This check also covers the case
                // where the menu item could not be disabled.
                if (isActive) {
                    performAbort();
                } else {
                    Toast.makeText(mContext, "Abort can not be performed!!!", Toast.LENGTH_LONG).show();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_order_details, menu);
        // Kept so disableTripOperation can disable the abort item later.
        mMenu = menu;
        return true;
    }

    /**
     * Subclasses supply the reschedule, return or suspend action. performDefaultRescheduleReturn
     * is available as a ready-made version.
     */
    abstract void performRescheduleReturn();

    /**
     * Asks for confirmation. If confirmed, it posts HOLD with finishActivity true, so a successful
     * abort returns to the home screen.
     */
    protected void performAbort() {
        new AlertDialog.Builder(this)
                .setTitle("Alert")
                .setMessage("Are you sure you want to abort this order?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        updateDispatchStatus(OrderStatus.HOLD.getValue(), tripDetails.getOrderId(), tripDetails.getTripId(), true);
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
     * A pickup trip is rescheduled without asking. Any other trip type shows the two-button
     * dialog, where the driver chooses between reschedule and return.
     */
    protected void performDefaultRescheduleReturn() {
        if (tripDetails.getTripType() == TripType.PICK.getValue()) {
            rescheduleTrip(OrderStatus.PENDING_TO_BE_SCHEDULED.getValue(), tripDetails.getTripId(), tripDetails.getOrderId(), true);
        } else {
            displayRescheduleReturnDialog(new ISuspendDialogListener() {
                @Override
                public void onReschedule() {
                    rescheduleTrip(OrderStatus.PENDING_TO_BE_SCHEDULED.getValue(), tripDetails.getTripId(), tripDetails.getOrderId(), true);
                }

                @Override
                public void onReturn() {
                    rescheduleTrip(OrderStatus.RTO_TO_BE_SCHEDULED.getValue(), tripDetails.getTripId(), tripDetails.getOrderId(), true);
                }
            });
        }
    }


    /**
     * Handles replies for requests that pass this activity as listener. The inspection reply is
     * cached under the trip id as a string, the same key proceedNext checks, and is then
     * evaluated. Cancellation reasons are only cached under "cancellationReason".
     */
    @Override
    public void onSuccess(String response, NetworkRequestCode requestCode) {
        DebugUtils.printLog(TAG, "Inside onsucess of base" + response);
        switch (requestCode) {
            case GET_INSPECTION:
                DebugUtils.printLog("GET_INSPECTION:: ONSUCCESS", response);
                PreferenceUtils.setString(""+tripDetails.getTripId(),response);
                checkForResource(response);

                break;
            case GET_CANCELLATION_REASONS:
                DebugUtils.printLog("GET_CANCELLATION_REASONS:: ONSUCCESS", response);
                PreferenceUtils.setString("cancellationReason", response);
                break;

            default:
                break;
        }
    }

    /**
     * When every resource listed in the inspection response is present, it opens
     * TMSInspectionListActivity with the next-status payload. Otherwise, if the download service
     * is not already running, it queues a download of the first listed resource only, and it
     * always tells the driver to retry later. If the list fails isValidList, nothing happens.
     */
    protected void checkForResource(final String response) {
        if(runtimePermission) {
            List<TripResource>  tripResources = TMSUtils.getTripResources(response);
            if (TMSUtils.isValidList(tripResources)) {
                final boolean isMandatorResourcesExist = checkAllMandatoryResourcesExists(tripResources);
                if(isMandatorResourcesExist) {
                    final UpdateTripDetails updateTripDetails = getUpdatedTripObject(tripDetails);
                    DebugUtils.printLog(TAG, "" + new Gson().toJson(updateTripDetails));
                    Intent intent = new Intent(this, TMSInspectionListActivity.class);
                    intent.putExtra("tripUpdateItem", updateTripDetails);
                    startActivity(intent);
                } else {
                    final boolean isServiceRunning = TMSUtils.isDownloadServiceRunning(mContext);
                    if (!isServiceRunning) {
                        final TripResource resourceToDownload = tripResources.get(0);
                        Intent intent = new Intent(TMSBaseTripDetailsActivity.this, ResourceDownloadService.class);
                        intent.putExtra("resource_name", resourceToDownload.getName());
                        ResourceDownloadService.enqueueWork(TMSBaseTripDetailsActivity.this, intent);
                    } else {
                        DebugUtils.printLog("", "Service runnung");
                    }
                    displayDialog("Alert", "Trip data download in progress..please try again in few minutes");
                }
            }
        } else {
            DebugUtils.printLog(TAG,"Runtime permission granted");
        }

        }

        /**
         * An empty or invalid list counts as complete. Files are checked only when the trip's
         * attribute name equals "ANDROID" (case ignored); for any other value it returns true
         * without checking. Each file path is the resource folder path joined directly to the
         * resource name.
         */
        private boolean checkAllMandatoryResourcesExists(final List<TripResource> tripResources) {
            if(TMSUtils.isValidList(tripResources)) {
                if(tripDetails.getAttributeName().equalsIgnoreCase(MobileOSType.ANDROID.name())) {
                    for(TripResource resource:tripResources) {
                        File resourceFile = new File(ITMSConstants.RESOURCE_FOLDER_PATH+resource.getName());
                        if(!resourceFile.exists()) {
                            return false;
                        }
                    }
                }
            }
        return true;

    }


    /**
     * Only logs the error. Failed inspection or reason requests give the driver no message, and
     * the driver must tap again to retry.
     */
    @Override
    public void onError(int errorCode, String errorMsg, NetworkRequestCode requestCode) {
        DebugUtils.printLog(TAG, "Inside onError of base" + errorMsg);
    }

    /**
     * No request code gets special handling. Any non-empty message is shown to the driver.
     */
    @Override
    public void onInternetFailure(String message, NetworkRequestCode requestCode) {
        DebugUtils.printLog(TAG, "Inside interent failure of base");

        switch (requestCode) {
            case GET_INSPECTION:
                break;
            case GET_CANCELLATION_REASONS:
                break;

            default:
                break;
        }

        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends a GET with no parameters, then immediately requests cancellation reasons. The two
     * requests run independently, so their replies may come back in either order.
     */
    private void getInspection() {
        String url = AppUrls.GET_INSPECTION;

        TMSNetworkRequest tmsNetworkRequest = new TMSNetworkRequest(Request.Method.GET, url, String
                .class, null, new HashMap<String, Object>(), true, this, NetworkRequestCode
                .GET_INSPECTION);
        tmsNetworkRequest.execute();

        getCancellationReason();
    }

    private void getCancellationReason() {
        String url = AppUrls.GET_CANCELLATION_REASONS;
        HashMap<String, Object> params = new HashMap<>();
        // reasonType is sent as an array holding the single value 1.
        params.put("reasonType", new int[]{1});

        DebugUtils.printLog("getCancellationReason", new Gson().toJson(params));
        TMSNetworkRequest tmsNetworkRequest = new TMSNetworkRequest(Request.Method.POST, url, String
                .class, null, params, true, this, NetworkRequestCode
                .GET_CANCELLATION_REASONS);
        tmsNetworkRequest.execute();
    }

    /**
     * Shows a simple alert whose only button just closes it.
     */
    public void displayDialog(String title, String message) {

        new AlertDialog.Builder(this).setTitle(title).setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(message).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        }).show();
    }

    /**
     * Handles only the file-and-camera request code. An empty result array leaves
     * runtimePermission unchanged. One denied entry makes it false; for example, granted, granted,
     * denied gives false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == RuntimePermissionCode.FILE_N_CAMERA.getValue()) {
            DebugUtils.printLog("TripDebug", "" + new Gson().toJson(grantResults));
            if (grantResults.length > 0) {
                boolean permission = true;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        permission = false;
                        break;
                    }
                }
                runtimePermission = permission;


            }
        }
    }

    /**
     * All three permissions must be held.
     */
    private boolean checkPermission() {
        int writePermission = ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int Cameraermission = ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.CAMERA);


        return  writePermission== PackageManager.PERMISSION_GRANTED&& readPermission== PackageManager.PERMISSION_GRANTED&&
                Cameraermission==PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the same three permissions that checkPermission tests. The answer arrives in
     * onRequestPermissionsResult under the same request code.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(TMSBaseTripDetailsActivity.this,
                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA}, RuntimePermissionCode.FILE_N_CAMERA.getValue());

    }

    /**
     * Only one navigation icon is shown: pickup for pickup trips and drop for every other trip
     * type. On click it navigates by latitude and longitude when both are non-empty, and otherwise
     * by the address text. The location is read at click time.
     */
    public void setPickDropNavigation(final TripDetails tripDetails) {

        if (tripDetails.getTripType() == TripType.PICK.getValue()) {

            final ImageView ivPickUpNavigation = (ImageView) findViewById(R.id.imgPickUpNavigation);
            ivPickUpNavigation.setVisibility(View.VISIBLE);
            ivPickUpNavigation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(tripDetails.getPickupLocation().getLatitude()) && !TextUtils.isEmpty(tripDetails.getPickupLocation().getLongitude())) {
                        LocationHelper.openGoogleNavigation(TMSBaseTripDetailsActivity.this, tripDetails.getPickupLocation().getLatitude(), tripDetails.getPickupLocation().getLongitude());
                    } else {
                        LocationHelper.openGoogleNavigation(TMSBaseTripDetailsActivity.this, tripDetails.getPickupLocation().getAddress());
                    }
                }
            });


        } else {
            final ImageView ivDropNavigation = (ImageView) findViewById(R.id.imgDropNavigation);
            ivDropNavigation.setVisibility(View.VISIBLE);
            ivDropNavigation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(tripDetails.getDropLocation().getLatitude()) && !TextUtils.isEmpty(tripDetails.getDropLocation().getLongitude())) {
                        LocationHelper.openGoogleNavigation(TMSBaseTripDetailsActivity.this, tripDetails.getDropLocation().getLatitude(), tripDetails.getDropLocation().getLongitude());
                    } else {
                        LocationHelper.openGoogleNavigation(TMSBaseTripDetailsActivity.this, tripDetails.getDropLocation().getAddress());
                    }
                }
            });
        }

    }

}
