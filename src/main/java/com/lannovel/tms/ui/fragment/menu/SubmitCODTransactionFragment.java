/*
 * Lets the user pick a hub manager, requests an OTP for that manager's mobile number, and hands
 * the OTP the user types in to the host through ICODSubmitInterface.submit, together with the OTP
 * id and the manager's user id. The arguments bundle supplies the manager list as JSON under
 * "authorizeUser" and the amount text under "paidAmount". Control runs from a tap on the manager
 * row, to the selection dialog, to generateOTP. The network result then comes back through the
 * INetworkRequestListener callbacks, where parseResponse stores otpID and reveals the OTP field.
 * verify acts only once currentUserDetails and otpID are both set.
 */
package com.lannovel.tms.ui.fragment.menu;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lannovel.tms.R;
import com.lannovel.tms.TMS;
import com.lannovel.tms.framework.network.utils.AppUrls;
import com.lannovel.tms.model.constants.NetworkRequestCode;
import com.lannovel.tms.model.constants.ResponseErrorKey;
import com.lannovel.tms.model.outputdao.cod.AuthorizedUserDetails;
import com.lannovel.tms.model.outputdao.login.GenerateOTPResponse;
import com.lannovel.tms.ui.asynctask.TMSNetworkRequest;
import com.lannovel.tms.ui.customview.CODUserListDialog;
import com.lannovel.tms.ui.listener.ICODSubmitInterface;
import com.lannovel.tms.ui.listener.INetworkRequestListener;
import com.lannovel.tms.utils.DebugUtils;
import com.lannovel.tms.utils.TMSUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubmitCODTransactionFragment extends Fragment implements View.OnClickListener, INetworkRequestListener {

    private Context mContext;

    private ICODSubmitInterface mCallback;
    private View mFragmentView;

    private RelativeLayout userSpinner;
    TextView selectedUser;
    private ProgressDialog mProgressDialog;
    private TextView mTotalCodPayable;
    private TextView mTvOtp;
    LinearLayout mOtpContainer;
    private Button mVerify;
    private Button mResend;
    private Bundle mBundle;
    /**
     * Kept as the string received in the arguments and shown exactly as it is. It is never parsed
     * as a number.
     */
    private String totalAmount = "0";
    CODUserListDialog dialog;
    protected List<AuthorizedUserDetails> authorizedUserList;
    /**
     * Stays null until a manager is picked in the dialog. generateOTP shows a toast instead of
     * sending a request, and verify returns early, while it is null.
     */
    AuthorizedUserDetails currentUserDetails = null;
    int currentUserSelectedPosition = 0;
    /**
     * Set only from a successful OTP response. verify refuses to submit while it is empty.
     */
    String otpID;

    public static final String TAG = "SubmitCODTransactionFragment";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        DebugUtils.printLog(TAG, "Inside onAttach");
        mContext = context;
        try {
            mCallback = (ICODSubmitInterface) mContext; // To handle fragmentCommunication
        } catch (ClassCastException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugUtils.printLog(TAG, "Inside onCreateView");
        return inflater.inflate(R.layout.fragment_submit_codtransaction, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are looked up here rather than in onViewCreated. getView is non-null at this
        // point because onCreateView returned the inflated layout.
        mContext = getActivity();
        mFragmentView = getView();
        mTotalCodPayable = (TextView) mFragmentView.findViewById(R.id.txt_cod_amt);
        mVerify = (Button) mFragmentView.findViewById(R.id.verify);
        mVerify.setOnClickListener(this);
        mResend = (Button) mFragmentView.findViewById(R.id.otp_resend);
        mResend.setOnClickListener(this);
        userSpinner = (RelativeLayout) mFragmentView.findViewById(R.id.rlManagerSpinner);
        userSpinner.setOnClickListener(this);
        selectedUser = (TextView) mFragmentView.findViewById(R.id.spnManagerSlot);
        mOtpContainer = (LinearLayout) mFragmentView.findViewById(R.id.otpContainer);
        mTvOtp = (TextView) mFragmentView.findViewById(R.id.txt_otp);
        mBundle = getArguments();
        if (mBundle != null) {
            String authorizedUserJson = mBundle.getString("authorizeUser", null);
            if (authorizedUserJson != null) {
                authorizedUserList = getValidAuthorizedUser(authorizedUserJson);
                if (TMSUtils.isValidList(authorizedUserList)) {
                    // The "Select Manager" prompt is set only when at least one user is left after
                    // filtering. Otherwise the label keeps the text it has from the layout.
                    selectedUser.setText("Select Manager");
                }
            }
            totalAmount = mBundle.getString("paidAmount");
            String currency = TMS.getContext().getResources().getString(R.string.Rs);
            String amt = currency + " " + totalAmount;
            mTotalCodPayable.setText("Amount Payable : " + amt);

        }

    }

    /**
     * Parses the JSON array into a list and keeps only the entries whose name and mobile are both
     * non-empty; TextUtils.isEmpty also treats null as empty. For example, three entries where one
     * has no mobile give a list of two. The result is always a new list, never the parsed one.
     */
    private List<AuthorizedUserDetails> getValidAuthorizedUser(String aUserJson) {
        List<AuthorizedUserDetails> filteredList = new ArrayList<>();
        Gson gson = new Gson();
        List<AuthorizedUserDetails> authorizedUserList = gson.fromJson(aUserJson, new TypeToken<List<AuthorizedUserDetails>>() {
        }.getType());
        for (AuthorizedUserDetails authorizedUserDetails : authorizedUserList) {
            if (TextUtils.isEmpty(authorizedUserDetails.getName()) || TextUtils.isEmpty(authorizedUserDetails.getMobile())) {
                continue;
            }
            filteredList.add(authorizedUserDetails);
        }
        return filteredList;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.verify) {
            verify();
        } else if (id == R.id.otp_resend) {
            // Resend sends the same request as a fresh selection, for the manager who is currently
            // chosen.
            generateOTP(false);
        } else if (id == R.id.rlManagerSpinner) {
            setManagerSpinner();
        }
    }

    private void verify() {
        String unHashedotpUserEntered = mTvOtp.getText().toString();
        // Returns without any message if there is no OTP id yet, the field is empty, no manager is
        // chosen, or the chosen manager has an empty user id.
        if (TextUtils.isEmpty(otpID) || TextUtils.isEmpty(unHashedotpUserEntered) || currentUserDetails == null || TextUtils.isEmpty(currentUserDetails.getUserId())) {
            DebugUtils.printLog(TAG, "Inside verify condition failed");
            return;
        }
        DebugUtils.printLog(TAG, "Inside verify");
        // The field is cleared before the hand-off. The entered value still reaches submit through
        // the local copy read above.
        mTvOtp.setText("");
        mCallback.submit(otpID, unHashedotpUserEntered, currentUserDetails.getUserId());
    }

    private void setManagerSpinner() {
        displayUser(authorizedUserList);
    }

    private void displayUser(List<AuthorizedUserDetails> authorizedUserList) {
        // The dialog is built once, with its list and click listener. Later taps reuse it: the
        // list is reloaded and currentUserSelectedPosition is reset to 0, but currentUserDetails
        // keeps the previous choice until a new row is clicked.
        if (dialog == null) {
            dialog = new CODUserListDialog(getActivity(), authorizedUserList);
            dialog.setTitle("Select Hub Manager");
            dialog.setOnItemClickListner(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    currentUserSelectedPosition = position;
                    // The lookup reads the fragment's field rather than the method parameter. Both
                    // refer to the same list, because setManagerSpinner passes the field in.
                    currentUserDetails = SubmitCODTransactionFragment.this.authorizedUserList.get(currentUserSelectedPosition);
                    selectedUser.setText(TMSUtils.getHubManager(currentUserDetails));
                    DebugUtils.printLog(TAG, "Selected manager:" + new Gson().toJson(currentUserDetails));
                    // Picking a manager sends the OTP request at once, without a separate button.
                    generateOTP(false);
                }
            });
        } else {
            currentUserSelectedPosition = 0;
            dialog.setList(authorizedUserList);
            dialog.notifyAdapterDataSetChange();
        }

        dialog.show();
    }

    /**
     * Posts the chosen manager's mobile number to the OTP endpoint. The reply comes back through
     * onSuccess, onError or onInternetFailure, tagged with GENERATE_OTP.
     */
    public void generateOTP(boolean isCall) {
        if (currentUserDetails != null) {
            showProgressDialog();
            String url = AppUrls.GENERATE_OTP;
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("mobile", currentUserDetails.getMobile());
            DebugUtils.printLog("Inside generateOTP ", new Gson().toJson(paramMap));
            new TMSNetworkRequest(Request.Method.POST, url, String.class, null, paramMap, true, this, NetworkRequestCode.GENERATE_OTP).execute();
        } else {
            Toast.makeText(mContext, "Seclect hub manager", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSuccess(String response, NetworkRequestCode networkRequestCode) {
        switch (networkRequestCode) {
            case GENERATE_OTP:
                DebugUtils.printLog("GENERATE_OTP:: ONSUCCESS", response);
                parseResponse(response);
                break;
        }
    }

    private void parseResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            GenerateOTPResponse generateOTPResponse = new Gson().fromJson(response, GenerateOTPResponse.class);
            // Each level of the reply is null-checked. If any level is missing, otpID keeps its
            // previous value, yet the OTP field is still shown and the progress dialog hidden, and
            // verify will then stop at its empty-id check.
            if (generateOTPResponse != null && generateOTPResponse.getAppGenerateOtpResponse() != null && generateOTPResponse.getAppGenerateOtpResponse().getSuccess() != null) {
                otpID = generateOTPResponse.getAppGenerateOtpResponse().getSuccess().getOtpId();
            }
        }
        mOtpContainer.setVisibility(View.VISIBLE);
        hideProgressDialog();
    }

    @Override
    public void onError(int errorCode, String errorResponse, NetworkRequestCode networkRequestCode) {
        switch (networkRequestCode) {
            case GENERATE_OTP:
                hideProgressDialog();
                // With an empty error body, only the progress dialog is hidden: the OTP field
                // stays as it was and no toast appears.
                if (!TextUtils.isEmpty(errorResponse)) {
                    mOtpContainer.setVisibility(View.GONE);
                    DebugUtils.printLog(TAG, "COD_SUBMIT_TRANSACTION:error:" + errorResponse);
                    String error = TMSUtils.getErrorFromResponse(errorResponse, ResponseErrorKey.GENERATE_OTP.toString());
                    Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onInternetFailure(String errorResponse, NetworkRequestCode networkRequestCode) {
        switch (networkRequestCode) {
            case GENERATE_OTP:
            // Every request code, GENERATE_OTP included, ends up in this same handling.
            default:
                hideProgressDialog();
                if (!TextUtils.isEmpty(errorResponse)) {
                    Toast.makeText(mContext, errorResponse, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    public void showProgressDialog() {
        // Each call creates a new dialog and overwrites the reference. Because it cannot be
        // cancelled, the user waits until one of the network callbacks hides it.
        mProgressDialog = ProgressDialog.show(getContext(), "Please wait ...", "Loading...", true);
        mProgressDialog.setCancelable(false);
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }
}
