/*
 * Runs the driver login screen. A user already logged in is sent straight on to the home or on/off
 * duty screen; otherwise the password and OTP forms are wired up. Password login posts the
 * credentials, and OTP login hands the mobile number to a verification screen whose result comes
 * back through onActivityResult; both paths end in parseLoginResponse. A parsed success stores the
 * driver, runs the post-login setup and fetches the app config. Success or failure of that fetch
 * leads to the location permission check and then to the on/off duty screen. Network results
 * arrive through the listener callbacks, keyed by request code.
 */
package com.lannovel.tms.ui.activity;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lannovel.android.verification.AnalyticsHelper;
import com.lannovel.android.verification.VerificationActivity;
import com.lannovel.android.verification.VerificationManager;
import com.lannovel.tms.R;
import com.lannovel.tms.TMS;
import com.lannovel.tms.framework.DriverPreference;
import com.lannovel.tms.framework.account.TMSAccountUtils;
import com.lannovel.tms.framework.imagesync.TMSSyncUtils;
import com.lannovel.tms.framework.network.utils.AppUrls;
import com.lannovel.tms.location.LocationSyncManager;
import com.lannovel.tms.model.constants.DriverType;
import com.lannovel.tms.model.constants.NetworkRequestCode;
import com.lannovel.tms.model.constants.RuntimePermissionCode;
import com.lannovel.tms.model.inputdao.DeviceInfo;
import com.lannovel.tms.model.inputdao.Driver;
import com.lannovel.tms.model.outputdao.AppErrorResponse;
import com.lannovel.tms.model.outputdao.login.AppLoginResponse;
import com.lannovel.tms.model.outputdao.login.OTPLoginResponse;
import com.lannovel.tms.ui.asynctask.TMSNetworkRequest;
import com.lannovel.tms.ui.listener.INetworkRequestListener;
import com.lannovel.tms.utils.DebugUtils;
import com.lannovel.tms.utils.PreferenceUtils;
import com.lannovel.tms.utils.RegIdUtils;
import com.lannovel.tms.utils.TMSUtils;

import java.util.HashMap;
import java.util.Map;

public class TMSLoginActivity extends AppCompatActivity implements View.OnClickListener, AnalyticsHelper, INetworkRequestListener {

    /**
     * Log tag passed to every DebugUtils.printLog call in this class.
     */
    private static String TAG = "TMSLoginActivity";

    /**
     * Two alternative login forms; toggleOTPVisibility keeps exactly one of them visible.
     */
    private CardView mOtpLoginContainer, mPasswordLoginContainer;
    private EditText mMobile, mUserId, mPassword;
    private Button mLogin, mSendOtp;
    private TextView mPasswordLogin, mOTPLogin;
    private Context mContext;
    private ProgressDialog mProgressDialog;
    /**
     * Set before the first RECEIVE_SMS request, so that when onRequestPermissionsResult calls
     * startVerification again the permission is not requested a second time, even if it was
     * denied.
     */
    private boolean mSmsPermissionAsked;

    /**
     * Written by parseLoginResponse and read afterwards by performLoginSpecificOperations. Because
     * they are static, the values are shared by every instance of this activity.
     */
    private static String userId, userName;
    /**
     * Built as "<hubWeightCategory>_<driverType>": for example, category "A" and type "B" give
     * "A_B". When either part is missing, the HEAVY_REGULAR detail is used instead.
     */
    private static String driverType = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tmslogin);
        initialize();
    }

    /**
     * Force update is checked first, so even a logged-in user gets the update dialog instead of a
     * redirect. The views are only looked up in the logged-out branch; in the other branches the
     * view fields stay null.
     */
    private void initialize() {
        mContext = this;
        if(TMSUtils.isForceUpdateRequired()) {
            TMSUtils.showForceUpdateDialog(this);
        }else if (TMSUtils.isUserLoggedIn()) {
            DebugUtils.printLog("Mira",new Gson().toJson(DriverPreference.getDriver()));
            DebugUtils.printLog("Mira",new Gson().toJson(DriverPreference.getDeviceId()));

            // A logged-in driver who is on duty goes to the home screen, and anyone else goes to
            // the on/off duty screen.
            if (DriverPreference.isOnDuty()) {
                Intent intent = new Intent(TMSLoginActivity.this, TMSHomeActivity.class);
                startActivity(intent);
                // finish() removes the login screen from the back stack, so pressing back does not
                // return to it.
                finish();
            } else {
                Intent intent = new Intent(TMSLoginActivity.this, TMSOnOffDutyActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            mOtpLoginContainer = (CardView) findViewById(R.id.loginWithOtp);
            mPasswordLoginContainer = (CardView) findViewById(R.id.loginWithPassword);

            mMobile = (EditText) findViewById(R.id.etMobile);
            mUserId = (EditText) findViewById(R.id.etUserId);
            mPassword = (EditText) findViewById(R.id.etPassword);

            mLogin = (Button) findViewById(R.id.btnLogin);
            mLogin.setOnClickListener(this);
            mSendOtp = (Button) findViewById(R.id.btnSendOtp);
            mSendOtp.setOnClickListener(this);

            mPasswordLogin = (TextView) findViewById(R.id.tvPasswordLogin);
            mPasswordLogin.setOnClickListener(this);
            mOTPLogin = (TextView) findViewById(R.id.tvOtpLogin);
            mOTPLogin.setOnClickListener(this);

            // The "isDeviceRegistered" flag is reset on every logged-out start, before any login
            // runs RegIdUtils.deviceRegistration.
            PreferenceUtils.setBoolean("isDeviceRegistered", false);

        }
    }

    /**
     * Starts LocationSyncManager as a started service using an intent with no extras.
     */
    public void startLocationService() {
        Intent service = new Intent(this, LocationSyncManager.class);
        startService(service);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden card takes up no layout space.
     */
    private void toggleOTPVisibility(boolean isVisible) {
        if (isVisible) {
            mOtpLoginContainer.setVisibility(View.VISIBLE);
            mPasswordLoginContainer.setVisibility(View.GONE);
        } else {
            mOtpLoginContainer.setVisibility(View.GONE);
            mPasswordLoginContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches the four views that initialize registered with this listener.
        switch (v.getId()) {
            case R.id.btnLogin:
                performLoginHelper();
                break;

            case R.id.btnSendOtp:
                startVerification();
                break;

            case R.id.tvOtpLogin:
                toggleOTPVisibility(true);
                break;

            case R.id.tvPasswordLogin:
                toggleOTPVisibility(false);
                break;
        }
    }

    /**
     * Validates in order: user id, then password, then connectivity. Each failure shows a toast
     * and returns before any request is made. Trimming means input made only of whitespace counts
     * as empty.
     */
    private void performLoginHelper() {

        String usrId = "";
        String pass = "";

        if (mUserId.getText() != null)
            usrId = mUserId.getText().toString().trim();
        if (mPassword.getText() != null)
            pass = mPassword.getText().toString().trim();

        if (TextUtils.isEmpty(usrId)) {
            Toast.makeText(mContext, "Please enter your valid mobile number", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(pass)) {
            Toast.makeText(mContext, "Please enter valid password", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!TMSUtils.isConnectedToInternet()) {
            Toast.makeText(mContext, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("loginId", usrId);
        params.put("password", pass);
        // Sent as the string "false" because the params map holds only strings; it marks this as a
        // password login rather than an OTP one.
        params.put("isOtpRequest", "false");

        performLogin(params);
    }

    /**
     * Does nothing when given null.
     */
    public void clearField(EditText editText) {
        if (editText != null)
            editText.setText("");
    }

    /**
     * Checks run in order: empty number, TMSUtils.isValidMobile, connectivity, then the one-time
     * SMS permission request. Any of them can stop the launch.
     */
    private void startVerification() {

        String mobile = "";
        if (mMobile.getText() != null) {
            mobile = mMobile.getText().toString().trim();
        }

        if (mobile.isEmpty()) {
            Toast.makeText(mContext, "Please enter mobile number", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!TMSUtils.isValidMobile(mobile)) {
            Toast.makeText(mContext, "Please enter your valid mobile number", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!TMSUtils.isConnectedToInternet()) {
            Toast.makeText(mContext, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // The OTP is read from the incoming SMS only with RECEIVE_SMS. It is asked for once, and
        // the answer comes back here, where the verification goes on either way.
        if (!mSmsPermissionAsked && ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            mSmsPermissionAsked = true;
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECEIVE_SMS},
                    RuntimePermissionCode.SMS.getValue());
            return;
        }

        // This activity is registered as the analytics helper; its callbacks further down are all
        // empty.
        VerificationManager.INSTANCE.setAnalyticsHelper(this);
        Bundle bundle = new Bundle();
        bundle.putString("from", "sample");
        bundle.putString("mobile", mobile);
        bundle.putString("clientId", "3");
        Intent intent = new Intent(this, VerificationActivity.class);
        intent.putExtra("title", "TMS OTP Verification");
        intent.putExtra("className", "com.lannovel.tms.framework.network.TMSMobileVerification");
        intent.putExtras(bundle);
        // Request code 102 must match the check in onActivityResult, or the verification result is
        // ignored.
        startActivityForResult(intent, 102);

        // The mobile field is cleared as soon as the verification screen has been launched.
        clearField(mMobile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that carries no data intent is ignored entirely.
        if (requestCode == 102 && data != null) {
            String result = data.getStringExtra("verification_result");
            String response = data.getStringExtra("response");
            // The verification screen returns a response body that is parsed exactly like the
            // password login response, so both flows share the same success path.
            if (result.equals("success")) {
                DebugUtils.printLog(TAG, "onActivityResult::success");
                DebugUtils.printLog(TAG, "Login Response" + response);
                parseLoginResponse(response);
            } else {
                DebugUtils.printLog(TAG, "onActivityResult::failure");
            }
        }
    }

    /**
     * The progress dialog is shown before the request. It is closed by a parse failure, by
     * onError, by onInternetFailure, or finally by proceed. Results come back to onSuccess or
     * onError tagged with LOGIN.
     */
    public void performLogin(Map<String, String> params) {
        showProgressDialog();
        String url = AppUrls.TMS_LOGIN;
        new TMSNetworkRequest(Request.Method.POST, url, String.class, null,
                params, true, this,
                NetworkRequestCode.LOGIN).execute();
    }

    /**
     * A JsonSyntaxException leaves loginSuccess null, which falls into the generic failure toast.
     * The password field is cleared on both outcomes. On success the dialog stays shown while the
     * later steps run.
     */
    private void parseLoginResponse(String data) {
        OTPLoginResponse loginSuccess = null;
        try {
            loginSuccess = new Gson().fromJson(data, OTPLoginResponse.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        clearField(mPassword);
        if (loginSuccess == null || (loginSuccess.getAppLoginResponse() == null)
                || (loginSuccess.getAppLoginResponse().getSuccess() == null)) {
            hideProgressDialog();
            Toast.makeText(TMS.getContext(), "Something went wrong , Please try later", Toast.LENGTH_LONG).show();
            return;
        }
        //calling function of Login success to store details in Preference
        userId = loginSuccess.getAppLoginResponse().getSuccess().getUserId();
        userName = loginSuccess.getAppLoginResponse().getSuccess().getMobile();
        // driverType combines both fields only when both are present.
        if ((loginSuccess.getAppLoginResponse().getSuccess().getHubWeightCategory() != null)
                && (loginSuccess.getAppLoginResponse().getSuccess().getDriverType() != null))
        {
            driverType = loginSuccess.getAppLoginResponse().getSuccess().getHubWeightCategory() + "_"
                    + loginSuccess.getAppLoginResponse().getSuccess().getDriverType();
        } else {
            driverType = DriverType.HEAVY_REGULAR.getDetail();
        }

        saveDriver(loginSuccess.getAppLoginResponse().getSuccess());
        performLoginSpecificOperations();
    }

    /**
     * Copies the login fields onto a new Driver marked as logged in. It adds the device details
     * serialized to JSON and the stored "fcmId", which is null if none was saved. The result is
     * persisted through DriverPreference.
     */
    private void saveDriver(AppLoginResponse.LoginSuccess success){
        Driver driver = new Driver();
        driver.setId(success.getUserId());
        driver.setName(success.getName());
        driver.setMobile(success.getMobile());
        driver.setHubId(success.getHubId());
        driver.setDriverType(success.getDriverType());
        driver.setHubWeightCategory(success.getHubWeightCategory());
        driver.setLastLoginTime(success.getLastLoginTime());
        driver.setLogin(true);
        Gson gson = new Gson();
        DeviceInfo deviceInfo = getDeviceDetails();
        driver.setDeviceInfo(gson.toJson(deviceInfo));
        driver.setFcmId(PreferenceUtils.getString("fcmId",null));
        DriverPreference.setDriver(driver);
        DebugUtils.printLog(TAG,gson.toJson(driver));

    }

    /**
     * saveUserInfo runs first, using the statics set in parseLoginResponse. The config fetch runs
     * last, because its callback is what moves the flow on to navigation.
     */
    private void performLoginSpecificOperations() {
        TMSUtils.saveUserInfo(userId, userName, driverType);
        RegIdUtils.sendFCMIdToServer(this);
        setUpSyncService(userName);
        TMSUtils.generateDemail();
        RegIdUtils.deviceRegistration(this);
        getAppConfigFromServer();
    }

    /**
     * A GET with an empty params map. Its result arrives tagged GET_CONFIG.
     */
    private void getAppConfigFromServer() {
        DebugUtils.printLog(TAG, "getAppConfigFromServer");
        String url = AppUrls.GET_CONFIG;
        new TMSNetworkRequest(Request.Method.GET, url, String.class, null,
                new HashMap<String, String>(), true, this,
                NetworkRequestCode.GET_CONFIG).execute();
    }

    /**
     * The login screen is only left from here. That happens after the config fetch, once the
     * location permission check passes or the permission is granted. Until then the progress
     * dialog stays open.
     */
    private void proceed() {
        hideProgressDialog();
        Toast.makeText(TMS.getContext(), "Login Successful", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(TMSLoginActivity.this, TMSOnOffDutyActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Both fine and coarse location must already be granted to proceed at once. Otherwise both are
     * requested, and the answer arrives in the LOCATION branch of onRequestPermissionsResult.
     */
    private void checkLocationRuntimePermission() {
        DebugUtils.printLog(TAG, "Inside checkLocationRuntimePermission");
        if ((ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            DebugUtils.printLog(TAG, "Inside runtime permision  granted");
            proceed();
        } else {
            DebugUtils.printLog(TAG, "Inside runtime permision not granted");
            DebugUtils.printLog(TAG, "Inside runtime permision requesting");
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    RuntimePermissionCode.LOCATION.getValue());
        }
    }

    /**
     * Setup Android Sync Framework and enable automatic syncing for the TMS app.
     */
    private void setUpSyncService(String userName) {

        // Any exception here is logged and swallowed, so a sync setup failure does not stop the
        // rest of the login steps.
        try {
            Account account = TMSAccountUtils.createAccount(mContext, "FE");
            // When account creation returns null, image sync is not configured and only a log line
            // is written.
            if(account!=null){
                TMSSyncUtils.configureImageSync(account);
            }else{
                DebugUtils.printLog(TAG,"setUpSyncService::Account==null");
            }
        } catch (Exception e) {
            DebugUtils.printLog(TAG, "Error occured insde setUpSyncService ");
            e.printStackTrace();
        }


    }


    /**
     * Creates a new indeterminate dialog on each call and overwrites the field. Because it is not
     * cancelable, the user cannot dismiss it while a request is running.
     */
    public void showProgressDialog() {
        mProgressDialog = ProgressDialog.show(this, "Please wait ...",
                "Loading...", true);
        mProgressDialog.setCancelable(false);
    }

    public void hideProgressDialog() {
        // The null check covers paths where no dialog was ever shown, such as an OTP result
        // arriving before any password login.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(String response, NetworkRequestCode code) {
        // Routes each successful response by the request code it was sent with.
        switch (code) {
            case LOGIN:
                DebugUtils.printLog(TAG, "LOGIN::Success");
                parseLoginResponse(response);
                break;
            case UPDATE_GCM:
                DebugUtils.printLog(TAG, "UPDATE_GCM::Success");
                break;
            case GET_CONFIG:
                if (response != null) {
                    DebugUtils.printLog(TAG, "get_config: " + response);
                    // The raw config JSON is stored under "appConfig" before the permission check
                    // that leads to navigation.
                    PreferenceUtils.setString("appConfig", response);
                    checkLocationRuntimePermission();
                } else {
                    DebugUtils.printLog(TAG, "get_config::onsucess::response null ");
                }
                break;
        }
    }

    @Override
    public void onError(int statusCode, String errorString, NetworkRequestCode code) {
        switch (code) {
            case LOGIN:
                String errorMessage = "Something went wrong , Check internet connection";
                if (!TextUtils.isEmpty(errorString)) {
                    DebugUtils.printLog(TAG, "LOGIN:error:" + errorString);
                    // A failed login body has the same shape as a successful one. The first
                    // error's message is shown, and the generic text is used when no errors are
                    // present or the body is not JSON.
                    OTPLoginResponse errorOTPResponse = null;
                    try {
                        errorOTPResponse = new Gson().fromJson(errorString, OTPLoginResponse.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    if (errorOTPResponse != null
                            && errorOTPResponse.getAppLoginResponse() != null
                            && errorOTPResponse.getAppLoginResponse().getErrors() != null
                            && !errorOTPResponse.getAppLoginResponse().getErrors().isEmpty()) {
                        AppErrorResponse appErrorResponse = errorOTPResponse.getAppLoginResponse().getErrors().get(0);
                        errorMessage = appErrorResponse.getMessage();
                    }
                }
                // On a login error the password field is cleared and the dialog is closed before
                // the message is shown.
                clearField(mPassword);
                hideProgressDialog();
                Toast.makeText(TMS.getContext(), errorMessage, Toast.LENGTH_LONG).show();
                break;
            case UPDATE_GCM:
                if (!TextUtils.isEmpty(errorString)) {
                    DebugUtils.printLog(TAG, "UPDATE_GCM:error:" + errorString);
                }
                break;
            case GET_CONFIG:
                // A config failure still goes on to the permission check, so login completes
                // without a stored config.
                checkLocationRuntimePermission();
                if (!TextUtils.isEmpty(errorString)) {
                    DebugUtils.printLog(TAG, "GET_CONFIG:error:" + errorString);
                }
                break;

        }

    }

    @Override
    public void onInternetFailure(String errorString, NetworkRequestCode code) {
        // Failures for UPDATE_GCM are silent. Every other request closes the progress dialog and
        // shows the supplied message, if there is one.
        switch (code) {
            // UPDATE_GCM does not close the dialog, since that request runs during the login flow
            // and the dialog belongs to that flow.
            case UPDATE_GCM:
                break;
            default:
                hideProgressDialog();
                if (!TextUtils.isEmpty(errorString)) {
                    Toast.makeText(mContext, errorString, Toast.LENGTH_LONG).show();
                }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only grantResults[0], the fine location answer, decides. On denial a toast is shown and
        // the screen stays as it is.
        if (requestCode == RuntimePermissionCode.LOCATION.getValue()) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                DebugUtils.printLog(TAG, "LOCATION permission GRANTED");
                proceed();
            } else {
                DebugUtils.printLog(TAG, "LOCATION permission DENIED");
                Toast.makeText(mContext, "You can't use app without location permission", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == RuntimePermissionCode.SMS.getValue()) {
            // Verification is re-run whatever the answer. mSmsPermissionAsked ensures this call
            // skips the permission request and launches the verification screen.
            startVerification();
        }
    }


    /**
     * The AnalyticsHelper callbacks from here down are implemented with empty bodies.
     */
    @Override
    public void onOtpTriggered() {

    }

    @Override
    public void onVerificationScreenShown() {

    }

    @Override
    public void onOtpVerificationStart(boolean fromClient) {

    }

    @Override
    public void onOtpVerificationSuccess(boolean fromClient) {

    }

    @Override
    public void onEnterManuallyClicked() {

    }

    @Override
    public void onVerificationError() {

    }

    @Override
    public void onVerificationComplete() {

    }

    /**
     * Each field is set inside its own try block, so an exception on one field leaves the others
     * filled in.
     */
    public DeviceInfo getDeviceDetails() {

        DeviceInfo deviceDetail = new DeviceInfo();

        try {
            deviceDetail.setHardware(Build.HARDWARE);
        }catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // ANDROID_ID is read through this activity's content resolver.
            deviceDetail.setDeviceId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        }catch (Exception e) {
            e.printStackTrace();
        }

        try {
            deviceDetail.setOsApiLevel(String.valueOf(Build.VERSION.SDK_INT));
        }catch (Exception e) {
            e.printStackTrace();
        }

        try {
            deviceDetail.setDisplay(Build.DISPLAY);
        }catch (Exception e) {
            e.printStackTrace();
        }

        try {
            deviceDetail.setBuildId(Build.ID);
        }catch (Exception e) {
            e.printStackTrace();
        }

        try {
            deviceDetail.setHost(Build.HOST);
        }catch (Exception e) {
            e.printStackTrace();
        }

        try {
            deviceDetail.setDevice(Build.DEVICE);
        }catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Build.MANUFACTURER fills both make and, further down, manufacturer.
            deviceDetail.setMake(Build.MANUFACTURER);
        }catch (Exception e) {
            e.printStackTrace();
        }

        try {
            deviceDetail.setModel(Build.MODEL);
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Build.VERSION.BASE_OS exists from API 23 (M). On older devices osVersion is simply left
        // unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {

                deviceDetail.setOsVersion(Build.VERSION.BASE_OS);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            deviceDetail.setRelease(Build.VERSION.RELEASE);
        }catch (Exception e) {
            e.printStackTrace();
        }

        try {
            deviceDetail.setSerial(Build.SERIAL);
        }catch (Exception e) {
            e.printStackTrace();
        }
        try {
            deviceDetail.setManufacturer(Build.MANUFACTURER);
        }catch (Exception e) {
            e.printStackTrace();
        }
        try {
            deviceDetail.setBrand(Build.BRAND);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return deviceDetail;
    }

}
