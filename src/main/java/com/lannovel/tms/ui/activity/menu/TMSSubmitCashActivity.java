/*
 * Runs a driver's cash-handover flow across two fragments in one container. On creation it starts
 * two GET requests, one for pending COD transactions and one for the authorized user, and adds the
 * pending-list fragment. Every network result comes back through onSuccess, onError or
 * onInternetFailure and is routed by its NetworkRequestCode. The parsed list is pushed to the
 * pending fragment, while the authorized-user body is kept as a raw string. The fragments call
 * back through ICODSubmitInterface: proceedToOTP opens the OTP fragment only once both results are
 * present, and submit posts the OTP with the transaction ids and total amount.
 */
package com.lannovel.tms.ui.activity.menu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lannovel.tms.R;
import com.lannovel.tms.TMS;
import com.lannovel.tms.framework.ITMSConstants;
import com.lannovel.tms.framework.network.utils.AppUrls;
import com.lannovel.tms.model.constants.NetworkRequestCode;
import com.lannovel.tms.model.constants.ResponseErrorKey;
import com.lannovel.tms.model.constants.UserType;
import com.lannovel.tms.model.outputdao.cod.CODTransaction;
import com.lannovel.tms.ui.asynctask.TMSNetworkRequest;
import com.lannovel.tms.ui.fragment.menu.PendingCODTransactionFragment;
import com.lannovel.tms.ui.fragment.menu.SubmitCODTransactionFragment;
import com.lannovel.tms.ui.listener.ICODSubmitInterface;
import com.lannovel.tms.ui.listener.INetworkRequestListener;
import com.lannovel.tms.utils.DebugUtils;
import com.lannovel.tms.utils.TMSUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TMSSubmitCashActivity extends AppCompatActivity implements INetworkRequestListener, ICODSubmitInterface {
    private static final String TAG = TMSSubmitCashActivity.class.getSimpleName();

    /**
     * Only the most recently shown dialog is tracked here, and hideProgressDialog dismisses that
     * one.
     */
    private ProgressDialog mProgressDialog;

    FragmentManager mFragmentManager;
    SubmitCODTransactionFragment mSubmitFragment;
    PendingCODTransactionFragment mPendingFragment;

    Context mContext;

    Gson gson;

    /**
     * Stays null until the first pending response is parsed and is replaced on every refresh. It
     * gates both the OTP step and submitTransaction through TMSUtils.isValidList.
     */
    List<CODTransaction> pendingTransactionList;

    /**
     * Static, so it is shared by every instance of this screen. It is set before a pending fetch
     * and cleared in parseResponse or when the pending fetch fails.
     */
    private static boolean fetchInProgress = false;

    /**
     * Holds this screen's raw AUTHORIZED_USER response body. The OTP step stays blocked while it
     * is empty.
     */
    private String authorizeUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tmssubmit_cash);
        initialize();

    }

    private void initialize() {
        mFragmentManager =getSupportFragmentManager();
        mContext = this;
        gson = new Gson();
        customizeToolBar();
        // The flag is set before the fetch starts, so a pull-to-refresh during the initial load is
        // refused.
        fetchInProgress = true;
        fetchPendingTransaction();
        // This request shows no progress dialog. It runs independently of the pending fetch, so
        // the two responses may arrive in either order.
        getAuthorizeUser();
        // The fragment is added right away, before any data arrives; setTransactionAdapters fills
        // it later, when the pending response is parsed.
        startPendingFragment();
    }

    private void startPendingFragment() {
        if (mPendingFragment == null) {

            mPendingFragment = new PendingCODTransactionFragment();
        }


        // The pending fragment becomes the first back-stack entry, which onBackPressed treats as
        // the root of the screen.
        mFragmentManager.beginTransaction().
                add(R.id.fragContainer, mPendingFragment, ITMSConstants.TAG_COD_PENDING_FRAGMENT).
                addToBackStack(ITMSConstants.TAG_COD_PENDING_FRAGMENT).commit();
        changeActionBarTitle(getResources().getString(R.string.title_cash_handover));

    }

    /**
     * Start Submit FRagments
     */
    private void startSubmitFragment(double amount) {


        // Both results are required. If the authorized-user request failed, authorizeUser stays
        // null and the toast appears even though transactions exist.
        if (!TextUtils.isEmpty(authorizeUser) && TMSUtils.isValidList(pendingTransactionList)) {

            if (mSubmitFragment == null) {
                mSubmitFragment = new SubmitCODTransactionFragment();
            }
            Bundle data = new Bundle();
            data.putString("authorizeUser", authorizeUser);
            // The amount is passed as text through string concatenation, so 250.0 becomes "250.0".
            data.putString("paidAmount", ""+amount);
            mSubmitFragment.setArguments(data);

            mFragmentManager.beginTransaction().
                    add(R.id.fragContainer, mSubmitFragment, ITMSConstants.TAG_COD_SUBMIT_FRAGMENT).
                    addToBackStack(ITMSConstants.TAG_COD_SUBMIT_FRAGMENT).commit();
            changeActionBarTitle(getResources().getString(R.string.title_otp_validation));
        } else  {



            DebugUtils.printLog(TAG, "authorizeUser null");
            Toast.makeText(mContext, "You dont have any pending transcation", Toast.LENGTH_LONG).show();
        }




    }

    private void fetchPendingTransaction() {
        showProgressDialog();
        // The userId and userType=DRIVER query parameters are appended directly to the AppUrls
        // constant.
        String urlFetchPendingTransaction = AppUrls.COD_PENDING_TRANSACTION+ "userId="+TMSUtils.getUserID() +"&userType=" + UserType.DRIVER.toString();

        TMSNetworkRequest asyncTaskNetworkManager =
                new TMSNetworkRequest(Request.Method.GET,
                        urlFetchPendingTransaction,
                        String.class, null,
                        new HashMap<>(),
                        true, this, NetworkRequestCode.COD_PENDING_TRANSACTION);
        // The response arrives at this activity's listener methods tagged COD_PENDING_TRANSACTION.
        asyncTaskNetworkManager.execute();

    }

    private void getAuthorizeUser() {
        String urlFetchAuthorizeCODTransactionUser = AppUrls.AUTHORIZED_USER+ "userId="+TMSUtils.getUserID() +"&userType=" + UserType.DRIVER.toString();

        TMSNetworkRequest asyncTaskNetworkManager =
                new TMSNetworkRequest(Request.Method.GET,
                        urlFetchAuthorizeCODTransactionUser,
                        String.class, null,
                        new HashMap<>(),
                        true, this, NetworkRequestCode.AUTHORIZED_USER);
        // Results are tagged AUTHORIZED_USER, and that branch of onSuccess only stores the body.
        asyncTaskNetworkManager.execute();

    }

    public void customizeToolBar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_cash_handover));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void changeActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow uses the same back-stack logic as the system back key.
        onBackPressed();

        return false;
    }

    @Override
    public void onBackPressed() {

        // With the list and OTP fragments stacked the count is 2, so back pops to the list. With
        // only the list the count is 1, so back finishes the screen instead of leaving an empty
        // container.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }

    }

    @Override
    public void onSuccess(String response, NetworkRequestCode networkRequestCode) {
        switch (networkRequestCode) {
            case COD_PENDING_TRANSACTION:
                DebugUtils.printLog("COD_PENDING_TRANSACTION:: ONSUCCESS", response);
                // parseResponse hides the progress dialog and clears fetchInProgress itself.
                parseResponse(response);
                break;

            case COD_SUBMIT_TRANSACTION:
                hideProgressDialog();
                DebugUtils.printLog("COD_SUBMIT_TRANSACTION:: ONSUCCESS", response);
                // Passing false makes the dialog's button close this screen.
                displayDialog("Cash Handover Successful", "You have successfully submitted cash", false);

                break;

            case AUTHORIZED_USER:
                DebugUtils.printLog("AUTHORIZED_USER:: ONSUCCESS", response);
                // The body is kept as it arrived and is later handed unchanged to the submit
                // fragment as its "authorizeUser" argument.
                authorizeUser = response;
                break;

        }

    }

    @Override
    public void onError(int errorCode, String response, NetworkRequestCode networkRequestCode) {
        String error = null;
        switch (networkRequestCode) {
            case COD_PENDING_TRANSACTION:
                // Clearing the flag lets a later pull-to-refresh start a new fetch.
                fetchInProgress = false;
                hideProgressDialog();
                if (!TextUtils.isEmpty(response)) {
                    DebugUtils.printLog(TAG, "COD_SUBMIT_TRANSACTION:error:" + response);
                    error = TMSUtils.getErrorFromResponse(response, ResponseErrorKey.COD_PENDING_TRANSACTION.toString());
                    Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();

                }
                break;
            case COD_SUBMIT_TRANSACTION:
                hideProgressDialog();
                if (!TextUtils.isEmpty(response)) {
                    DebugUtils.printLog(TAG, "COD_SUBMIT_TRANSACTION:error:" + response);
                    error = TMSUtils.getErrorFromResponse(response, ResponseErrorKey.COD_SUBMIT_TRANSACTION.toString());
                    // Passing true keeps the screen open after the dialog is dismissed, so the
                    // user can try the OTP step again.
                    displayDialog("Cash Handover Error", error, true);


                }
                break;
            case AUTHORIZED_USER:
                // No progress dialog is hidden here, because getAuthorizeUser never shows one.
                if (!TextUtils.isEmpty(response)) {
                    DebugUtils.printLog(TAG, "COD_SUBMIT_TRANSACTION:error:" + response);
                    error = TMSUtils.getErrorFromResponse(response, ResponseErrorKey.AUTHORIZED_USER.toString());
                    Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();

                }
                break;

        }
    }

    @Override
    public void onInternetFailure(String response, NetworkRequestCode networkRequestCode) {
        switch (networkRequestCode) {
            // Only the pending fetch resets the flag. Every code then reaches the shared dismissal
            // and toast below.
            case COD_PENDING_TRANSACTION:
                fetchInProgress = false;
                break;

        }
        hideProgressDialog();

        if (!TextUtils.isEmpty(response)) {
            Toast.makeText(mContext, response, Toast.LENGTH_LONG).show();

        }


    }
    /**
     * Shows Progress dialog
     */
    public void showProgressDialog() {
        mProgressDialog = ProgressDialog.show(this, "Please wait ...",
                "Loading...", true);
        mProgressDialog.setCancelable(false);
    }

    /**
     * Hide Progress dialog
     */
    public void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

    }

    public void submitTransaction(String otpId, String otp, String userId) {
        // Without a loaded list, the request is skipped with only a log line, and the user sees no
        // message.
        if(TMSUtils.isValidList(pendingTransactionList)) {
            showProgressDialog();
            String urlSubmitTransaction = AppUrls.COD_SUBMIT_TRANSACTION;

            Map data = new HashMap<>();
            data.put("payerId", TMSUtils.getUserID());
            data.put("receiverId", userId);
            data.put("payerId", TMSUtils.getUserID());
            data.put("payerType", UserType.DRIVER.toString());
            data.put("receiverType", UserType.USER.toString());

            // The total and the ids both come from the whole pending list, not from the amount the
            // fragment passed to proceedToOTP.
            data.put("paidAmount", TMSUtils.getTotalCODAmount(pendingTransactionList));
            data.put("transactionIds", TMSUtils.getTransactionIdList(pendingTransactionList));
            data.put("otpId", otpId);
            data.put("user", TMSUtils.getUserName());
            data.put("otp", otp);
            // Keep the OTP out of the log
            Map logData = new HashMap<>(data);
            logData.remove("otp");
            DebugUtils.printLog("Inside submit transcation ", new Gson().toJson(logData));
            TMSNetworkRequest asyncTaskNetworkManager =
                    new TMSNetworkRequest(Request.Method.POST,
                            urlSubmitTransaction, String.class, null, data, true,
                            this, NetworkRequestCode.COD_SUBMIT_TRANSACTION);
            asyncTaskNetworkManager.execute();
        } else {
            DebugUtils.printLog("Inside submit transcation ", "Not valid list");

        }

    }



    @Override
    public void pullToRefresh() {
        DebugUtils.printLog(TAG, "Inside Pull to refersh");
        // A refresh needs a connection and no fetch already running. If either check fails, the
        // user sees the network_error toast and the swipe spinner is stopped.
        if ((TMSUtils.isConnectedToInternet())&& !fetchInProgress) {
             fetchInProgress = true;
                fetchPendingTransaction();
        } else {
            Toast.makeText(mContext, TMS.getContext().getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
            if (mPendingFragment != null) {
                mPendingFragment.stopSwipeView();
            }
        }
    }

    @Override
    public void proceedToOTP(double amount) {
        // The amount chosen in the pending fragment is only shown as the paid amount on the OTP
        // screen.
        startSubmitFragment(amount);
    }

    @Override
    public void submit(String otpId, String otp, String userId) {
        submitTransaction(otpId, otp, userId);
    }

    private void setTransactionAdapters(List<CODTransaction> codTransactionList) {

        // The null check covers a response that arrives while the pending fragment reference is
        // unset.
        if (mPendingFragment != null) {
            mPendingFragment.setAdapter(codTransactionList);
            mPendingFragment.stopSwipeView();
        }

    }
    private void parseResponse(String response) {
        // The list is reset first, so an empty body leaves an empty list rather than the previous
        // fetch's entries.
        pendingTransactionList = new ArrayList<>();

        Gson gson = new Gson();
        if (!TextUtils.isEmpty(response)) {

            // The TypeToken subclass carries the generic List<CODTransaction> type, which Gson
            // needs to build typed elements instead of maps.
            pendingTransactionList = gson.fromJson(response, new TypeToken<List<CODTransaction>>(){}.getType());
                setTransactionAdapters(pendingTransactionList);
        }

        // This runs whether or not the body was empty, so the dialog is always dismissed and
        // refresh is re-enabled after a successful fetch.
        fetchInProgress = false;
        hideProgressDialog();
    }

    /**
     * With errorAlert false, the positive button finishes the activity; with true, it only closes
     * the dialog.
     */
    public void displayDialog(String title, String message, final boolean errorAlert) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(!errorAlert) {
                            finish();
                        }
                    }
                })
                .show();
    }
}
