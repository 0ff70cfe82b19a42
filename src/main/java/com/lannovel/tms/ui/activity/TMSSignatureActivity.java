/*
 * Captures a customer's signature, and optionally a rating, to finish a trip update, then sends
 * that update to the server. At start it reads the trip update passed in the launching intent.
 * Depending on payment type, order type and balance, it then shows either a cash-on-delivery
 * amount panel or the signature panel; the collect button moves from the amount panel to the
 * signature panel. Done saves the drawing as a PNG in the trip's folder, checks the rating rule,
 * stamps time, rating and user on the shared update object, and POSTs it. On success the trip
 * folder is zipped into TMS_zip and deleted, an image sync starts, the order is marked completed
 * in the local database and the home screen opens.
 */
package com.lannovel.tms.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.lannovel.tms.R;
import com.lannovel.tms.TMS;
import com.lannovel.tms.TextViewRobotMedium;
import com.lannovel.tms.framework.DBHelper;
import com.lannovel.tms.framework.ITMSConstants;
import com.lannovel.tms.framework.imagesync.TMSSyncUtils;
import com.lannovel.tms.framework.network.utils.AppUrls;
import com.lannovel.tms.framework.network.utils.LannovelNetworkRequest;
import com.lannovel.tms.location.model.LocationRequestModel;
import com.lannovel.tms.model.constants.LocationEvent;
import com.lannovel.tms.model.constants.NetworkRequestCode;
import com.lannovel.tms.model.constants.TripStatus;
import com.lannovel.tms.model.constants.TripType;
import com.lannovel.tms.model.inputdao.UpdateTripDetails;
import com.lannovel.tms.model.outputdao.AppConfig;
import com.lannovel.tms.ui.asynctask.TMSNetworkRequest;
import com.lannovel.tms.ui.customview.InkView;
import com.lannovel.tms.utils.CompressUtils;
import com.lannovel.tms.utils.DebugUtils;
import com.lannovel.tms.utils.PreferenceUtils;
import com.lannovel.tms.utils.TMSUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class TMSSignatureActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = TMSSignatureActivity.class.getSimpleName();
    private Button mClear;
    private Button mDone;
    private Button mCollectAmt;
    LinearLayout mSignatureContainer;
    LinearLayout mAmountContainer;
    private InkView mInkView;
    private Context mContext;
    RatingBar mRatingBar;
    /**
     * Trip update read from the intent; later steps fill in the cod amount, time, rating and user,
     * and the request params and database update are read from it.
     */
    UpdateTripDetails updateTripDetails;
    long tripId;
    String orderId;
    TextView mCodAmount;
    TextViewRobotMedium mPaymentAmount;
    /**
     * Parsed from the saved "appConfig" preference and left null when none is saved, which
     * performSuccessOps treats as needing no rating.
     */
    AppConfig config;
    /**
     * Set in proceed to the trip folder path, then reassigned to the path of the signature file
     * inside it.
     */
    String filePath;
    /**
     * Editable amount shown instead of the fixed amount text for PUDO pick-ups; its parsed value
     * becomes the cod amount sent with the update.
     */
    EditText mPudoCodAmount;

    private ProgressDialog mProgressDialog;

    /**
     * Order type compared with getOrderType in three places: choosing the initial panel, handling
     * the collect button and adding extra request params.
     */
    public static final int PUDO_BFM = 10;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tmssignature);
        initialize();
    }

    private void initialize() {
        mContext = this;
        setUpToolBar();
        if (getIntent() != null) {
            if (getIntent() != null) {
                // Everything below reads updateTripDetails, so it must be set first.
                updateTripDetails = (UpdateTripDetails) getIntent().getSerializableExtra("tripUpdateItem");
                tripId = updateTripDetails.getTripId();
                orderId = updateTripDetails.getOrderId();
                mAmountContainer = (LinearLayout) findViewById(R.id.amountContainer);
                mSignatureContainer = (LinearLayout) findViewById(R.id.signatureContainer);
                mCodAmount = (TextView) findViewById(R.id.codAmount);

                mPudoCodAmount = (EditText) findViewById(R.id.pudoCodAmount);
                // Runs after the containers and amount views are found, since its helpers do
                // nothing while the containers are null.
                setInitialView();

                mInkView = (InkView) findViewById(R.id.inkView);
                mRatingBar = (RatingBar) findViewById(R.id.ratingBar);

                mClear = (Button) findViewById(R.id.btnClear);
                mClear.setOnClickListener(this);
                mDone = (Button) findViewById(R.id.btnDone);
                mDone.setOnClickListener(this);

                mCollectAmt = (Button) findViewById(R.id.btnCollect);
                mCollectAmt.setOnClickListener(this);
            } else {
                Toast.makeText(mContext, "Some error occurred", Toast.LENGTH_LONG).show();
                finish();
            }
        }

        // mRatingBar is looked up above, so this must run after that block to hide the rating row.
        String config_string = PreferenceUtils.getString("appConfig", null);

        if (!TextUtils.isEmpty(config_string)) {
            config = new Gson().fromJson(config_string, AppConfig.class);
            // With "0" the rating row is hidden and performSuccessOps lets the update through with
            // no rating.
            if (config != null && config.getRatingsOnOff().equals("0")) {
                View v = (View) mRatingBar.getParent();
                v.setVisibility(View.GONE);
            }
        }
    }

    private void setInitialView() {
        // Stays 0 if reading the balance throws, so a non-PUDO order then goes straight to the
        // signature panel.
        long codAmount = 0L;

        try {
            codAmount = updateTripDetails.getBalanceAmount();
        } catch (Exception e) {

        }
        try {
            // Only payment type 1 can show the amount panel; for example, type 1, a non-PUDO order
            // and a balance of 250 shows the Rs string plus " 250", while a balance of 0 shows the
            // signature panel.
            if (updateTripDetails.getPaymentType() == 1) {
                if(updateTripDetails.getOrderType() == PUDO_BFM && TripType.PICK.getValue() == updateTripDetails.getTripType()){
                    // PUDO pick-ups let the driver enter the collected amount
                    showPudoCodView();
                } else if (codAmount > 0L) {
                    showCODView(getResources().getString(R.string.Rs) + " " + codAmount);
                } else {
                    hideCODView();
                }
            } else {
                hideCODView();
            }
        } catch (Exception e) {
            hideCODView();
        }
    }

    private void onClickProceedOnCodPage(){
        // Input is required only for PUDO orders whose editable amount is visible; in every other
        // case the button just switches to the signature panel.
        if(updateTripDetails.getOrderType() == PUDO_BFM && mPudoCodAmount != null && mPudoCodAmount.getVisibility() == View.VISIBLE){
            if(TextUtils.isEmpty(mPudoCodAmount.getText())){
                Toast.makeText(this, "Please enter the valid amount",Toast.LENGTH_SHORT).show();
            } else{
                try{
                    // "120" parses to 120, while "12.5" or a number beyond the long range throws,
                    // shows the same toast and keeps the amount panel up.
                    long codAmount =  Long.parseLong(mPudoCodAmount.getText().toString());
                    updateTripDetails.setCodAmount(codAmount);
                    hideCODView();
                } catch (Exception e) {
                    Toast.makeText(this, "Please enter the valid amount",Toast.LENGTH_SHORT).show();
                }
            }
        }else {
            hideCODView();
        }
    }

    private void hideCODView() {
        if (mAmountContainer != null && mSignatureContainer != null) {
            mSignatureContainer.setVisibility(View.VISIBLE);
            mAmountContainer.setVisibility(View.GONE);
        }
    }

    private void showCODView(String amount) {
        if (mAmountContainer != null && mSignatureContainer != null) {
            // Looks up the same codAmount view that mCodAmount holds, to show the fixed amount.
            mPaymentAmount = (TextViewRobotMedium) findViewById(R.id.codAmount);
            mPaymentAmount.setText(amount);
            mAmountContainer.setVisibility(View.VISIBLE);
            mSignatureContainer.setVisibility(View.GONE);
        }
    }

    private void showPudoCodView(){
        if (mAmountContainer != null && mSignatureContainer != null) {
            // Hides the fixed amount text in favour of the editable field and leaves the amount
            // container's visibility as laid out.
            mCodAmount.setVisibility(View.GONE);
            mPudoCodAmount.setVisibility(View.VISIBLE);
            mSignatureContainer.setVisibility(View.GONE);
        }
    }

    public void setUpToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_signature));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClear:
                clearInkView();
                break;
            case R.id.btnDone:
                proceed();
                break;
            case R.id.btnCollect:
                onClickProceedOnCodPage();
                break;
        }
    }

    /**
     * Resets the signed flag as well, so Done does nothing until the customer signs again.
     */
    private void clearInkView() {
        mInkView.clear();
        mInkView.setIsSigned(false);
    }



    private void proceed() {
        // With no signature, Done does nothing and shows no message.
        if (mInkView.isSigned()) {
            try {
                // tripFolderPath keeps the folder path used for the later zip, while filePath is
                // reassigned below; for trip 42 this gives BASE_FOLDER + "42/" and then
                // ".../42/sign.png", because getPath drops the trailing separator.
                String tripFolderPath = filePath = ITMSConstants.BASE_FOLDER + tripId + File.separator;
                File file = new File(filePath);
                file.mkdirs();
                filePath = file.getPath() + File.separator + "sign.png";
                // The white colour is passed as the bitmap's background.
                Bitmap mBitmap = mInkView.getBitmap(TMSUtils.getColor(mContext, R.color.colorWhite));
                FileOutputStream out = new FileOutputStream(filePath);
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                performSuccessOps(tripFolderPath);
            } catch (Exception e) {
                // Any failure creating or writing the file shows this toast and skips the update.
                Toast.makeText(mContext, "Ooops!!..Something Went Wrong!", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void performSuccessOps(String tripFolderPath) {

        float rating = mRatingBar.getRating();
        // && binds tighter than ||. The update goes ahead when config is null, when the setting is
        // "2", when it is "0" (the rating row is hidden), or when it is "1" and the rating is
        // above 0. Otherwise the driver stays on this screen.
        if (config == null || config.getRatingsOnOff().equals("2") || config.getRatingsOnOff().equals("0") || config.getRatingsOnOff().equals("1") && (rating > 0)) {
            showProgressDialog();
            // Set on the shared object just before updateDispatchStatus copies them into the
            // request params.
            Long timeStamp=System.currentTimeMillis();
            updateTripDetails.setUpdatedTime(timeStamp);
            updateTripDetails.setRating(rating);
            updateTripDetails.setUpdatedBy(TMSUtils.getUserName());
            updateDispatchStatus(tripFolderPath);

        } else {
            Toast.makeText(mContext, "Please ask user to provide rating!!", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Zips the trip folder to TMS_zip/<folder name>.zip on external storage, for example folder 42
     * to 42.zip, then deletes the folder; the sync screen lists these zips.
     */
    private void createZipFolder(File tripFolder) {
        String zipFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "TMS_zip";

        File baseFolder = new File(zipFilePath);
        baseFolder.mkdirs();

        String zippedFolder = zipFilePath + File.separator + tripFolder.getName() + ".zip";
        CompressUtils.zipFileAtPath(tripFolder.getAbsolutePath(), zippedFolder);
        CompressUtils.deleteRecursive(tripFolder);
    }

    /**
     * When offline or on a server error, this only dismisses the dialog and shows a toast, and the
     * driver stays here to try again. Only a success goes home and marks the trip completed.
     */
    public void updateDispatchStatus(final String baseFilePath) {

        // The progress dialog was shown in performSuccessOps, so it has to be hidden on this early
        // return.
        if (!TMSUtils.isConnectedToInternet()) {
            hideProgressDialog();

            Toast.makeText(TMS.getContext(),
                    TMS.getContext().getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
            return;
        }
        LannovelNetworkRequest.Callback callback = new LannovelNetworkRequest.Callback<String>() {

            @Override
            public void onSuccess(String result) {
                DebugUtils.printLog(TAG, "updateDispatchStatus::onsuccess");
                File tripFolder = new File(baseFilePath);
                // Runs only after the server accepts the update, so the signature stays in the
                // trip folder when the request fails.
                createZipFolder(tripFolder);
                TMSSyncUtils.manualImageSync();
                switchToBaseActivity();

            }

            @Override
            public void onError(int responseCode, String message) {
                Toast.makeText(mContext, "Error Occured.Please try again later", Toast.LENGTH_LONG).show();
                hideProgressDialog();
            }

        };

        String url = AppUrls.UPDATE_TRIP_STATUS;
        Map params = new HashMap<>();
        // Values come from updateTripDetails after performSuccessOps has set time, rating and
        // user; some are sent as strings and others as raw numbers.
        params.put("orderId", String.valueOf(updateTripDetails.getOrderId()));
        params.put("subStatus", String.valueOf(updateTripDetails.getSubStatus()));
        params.put("updatedBy", updateTripDetails.getUpdatedBy());
        params.put("updatedTime", updateTripDetails.getUpdatedTime());
        params.put("tripId", updateTripDetails.getTripId());
        params.put("rating",updateTripDetails.getRating());
        // PUDO orders also send the entered cod amount and the last saved location, and the
        // location is left out when none was saved.
        if(updateTripDetails.getOrderType() == PUDO_BFM){
            params.put("codAmount", updateTripDetails.getCodAmount());
            String savedLocation = PreferenceUtils.getString("lastLocation", null);
            if (!TextUtils.isEmpty(savedLocation)) {
                LocationRequestModel model = new Gson().fromJson(savedLocation, LocationRequestModel.class);
                params.put("latitude", model.location.lat);
                params.put("longitude", model.location.lon);
            }
        }

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-Lannovel-Client", "falcon-api");
        headers.put("Content-Type", "application/json");
        LannovelNetworkRequest request =  new LannovelNetworkRequest<String>(Request.Method.POST, url,
                String.class, headers, params, callback, true);

        // The location event below is sent after execute whichever callback runs.
        request.execute();
        // Maps the sub-status to an event name; an empty or null result means no event is sent.
        String action = LocationEvent.getEvent(updateTripDetails.getSubStatus());
        if (!TextUtils.isEmpty(action)) {
            updateLocationEvent(tripId,action);

        } else {
            DebugUtils.printLog(TAG, "action null");
        }
    }


    /**
     * Stores the update in preferences and then goes home the same way a success does.
     */
    public void saveUpdateReqForFuture() {
        DebugUtils.printLog(TAG, "Inside saveUpdateReqForFuture::");
        DebugUtils.printLog(TAG, "Stroing object::" + new Gson().toJson(updateTripDetails));

        PreferenceUtils.addUpdateTripDetails(updateTripDetails);
        switchToBaseActivity();

    }

    public void switchToBaseActivity() {
        hideProgressDialog();
        Intent intent = new Intent(this, TMSHomeActivity.class);

         // CLEAR_TOP brings an existing home screen on the back stack to the top and removes the
         // activities above it.
         intent.setFlags(
                 Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Removes any preference entry keyed by the trip id before the order is marked completed
        // with its sub-status.
        if (PreferenceUtils.contains(String.valueOf(updateTripDetails.getTripId()))) {
            PreferenceUtils.removeKey(String.valueOf(updateTripDetails.getTripId()));
        }
        DBHelper.updateTripByOrderId(updateTripDetails.getOrderId(), updateTripDetails.getSubStatus(),TripStatus.COMPLETED.getValue());
        startActivity(intent);
        finish();
    }

    public void showProgressDialog() {
        // Not cancelable, so it stays until hideProgressDialog is called.
        mProgressDialog = ProgressDialog.show(TMSSignatureActivity.this, "Please wait",
                "Loading...", true);
        mProgressDialog.setCancelable(false);

    }

    public void hideProgressDialog() {
        // Null until the dialog is first shown, so calling this earlier does nothing.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the trip id, action and the last saved location's user, timestamp and location; when
     * no location is saved it only logs.
     */
    private void updateLocationEvent(long tripId, String action) {
        String savedLocation = PreferenceUtils.getString("lastLocation", null);
        if (!TextUtils.isEmpty(savedLocation)) {
            LocationRequestModel model = new Gson().fromJson(savedLocation, LocationRequestModel.class);

            String url = AppUrls.LOCATION_SYNC_API;
            Map params = new HashMap<>();
            params.put("tripId", tripId);
            params.put("action", action);
            params.put("userId", model.userId);
            params.put("timestamp", model.timestamp);
            params.put("location", model.location);
            DebugUtils.printLog(TAG, "Location event parms::" + new Gson().toJson(params));

            TMSNetworkRequest request = new TMSNetworkRequest(Request.Method.POST, url,
                    String.class, null, params, true, null, NetworkRequestCode.UPDATE_LOCATION);
            request.execute();
        } else {
            DebugUtils.printLog(TAG, "Previous saved location null");
        }

    }


}
