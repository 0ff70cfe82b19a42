/*
 * Shows the driver's pending trips from the local database in a RecyclerView and lets the user
 * filter them by Ad Id from the toolbar search. Tapping a trip either posts its next status to the
 * server or opens its detail page directly. After a successful post it updates the local row,
 * sends a location event and then opens that page. The adapter's current list is the shared state
 * that click, status-update and detail-page code all index by position, so positions refer to
 * whatever filtered list is on screen. The host activity drives pull-to-refresh and force upgrade,
 * and APK download progress replaces the list with a percentage text.
 */
package com.lannovel.tms.ui.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.lannovel.tms.R;
import com.lannovel.tms.TMS;
import com.lannovel.tms.framework.DBHelper;
import com.lannovel.tms.framework.network.utils.AppUrls;
import com.lannovel.tms.framework.network.utils.LannovelNetworkRequest;
import com.lannovel.tms.location.model.LocationRequestModel;
import com.lannovel.tms.model.constants.DriverType;
import com.lannovel.tms.model.constants.LocationEvent;
import com.lannovel.tms.model.constants.MobileOSType;
import com.lannovel.tms.model.constants.NetworkRequestCode;
import com.lannovel.tms.model.constants.OrderStatus;
import com.lannovel.tms.model.constants.RuntimePermissionCode;
import com.lannovel.tms.model.constants.TripStatus;
import com.lannovel.tms.model.inputdao.UpdateTripDetails;
import com.lannovel.tms.model.outputdao.AppConfig;
import com.lannovel.tms.model.outputdao.TripDetails;
import com.lannovel.tms.ui.activity.TMSHomeActivity;
import com.lannovel.tms.ui.activity.TMSRiderTripDetailsActivity;
import com.lannovel.tms.ui.activity.TMSTripDetailsActivity;
import com.lannovel.tms.ui.adapter.TMSTripRecyclerViewAdapter;
import com.lannovel.tms.ui.asynctask.TMSNetworkRequest;
import com.lannovel.tms.ui.asynctask.UpdateApk;
import com.lannovel.tms.ui.listener.IDownloadProgress;
import com.lannovel.tms.ui.listener.IHomeFragmentListener;
import com.lannovel.tms.ui.listener.ITripItemClick;
import com.lannovel.tms.utils.DebugUtils;
import com.lannovel.tms.utils.JsonUtils;
import com.lannovel.tms.utils.PreferenceUtils;
import com.lannovel.tms.utils.TMSUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the click listener for the trip adapter and as the progress listener for the APK
 * download task.
 */
public class TMSTripListFragment extends Fragment implements ITripItemClick, IDownloadProgress {

    public static final String TAG = "TMSTripListFragment";
    private RecyclerView mTripRecyclerList;
    private TMSTripRecyclerViewAdapter mRVAdapter;
    private Context mContext;
    ProgressDialog mProgressDialog;
    private TextView mCommentText;
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout mSwipeContainer;
    /**
     * Kept between calls so that repeated force-upgrade checks do not start a second download
     * while one is running.
     */
    UpdateApk mUpdateApk;
    /**
     * Host activity callbacks, set in onAttach only when the host implements the interface.
     */
    private IHomeFragmentListener homeListener;
    /**
     * Held between onCall and the permission result so that the number is still known once
     * permission is granted.
     */
    String customerNumber;
    private AppConfig config;
    /**
     * Stays empty until onActivityCreated reads the stored app config. A value of "1" makes
     * pickup-completed trips wait for volumetric data.
     */
    private String volumetricSwitch = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        DebugUtils.printLog(TAG, "Inside onAttach");
        mContext = context;
        try {
            // If the host does not implement the listener, the cast exception is swallowed and
            // homeListener stays null.
            homeListener = (IHomeFragmentListener) mContext;
        } catch (ClassCastException e) {

        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        DebugUtils.printLog(TAG, "Inside onCreate");
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called for the fragment, and the search
        // item would stay hidden.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        DebugUtils.printLog(TAG, "Inside onCreateOptionsMenu");
        // The search item belongs to the host's menu. The fragment only makes it visible and
        // attaches its own listener.
        MenuItem searchItem = menu.findItem(R.id.menuSearch);
        searchItem.setVisible(true);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint("Ad Id to search");
        // Numeric input matches Ad Ids, which the filter compares as decimal strings.
        searchView.setInputType(InputType.TYPE_CLASS_NUMBER);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting adds nothing, because the list is already filtered on every text
                // change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                DebugUtils.printLog(TAG, "Inside onQueryTextChange::" + newText);
                // Each keystroke re-reads all pending trips from the database and filters them
                // again.
                setTripFilterAdapter(newText);
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DebugUtils.printLog(TAG, "Inside onOptionsItemSelected");
        // Consumes clicks on the search item. Any other item returns false so the host can handle
        // it.
        if (item.getItemId() == R.id.menuSearch) {
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        DebugUtils.printLog(TAG, "Inside onCreateView");
        return inflater.inflate(R.layout.fragment_tmstrip_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DebugUtils.printLog(TAG, "Inside onViewcreated");
        mCommentText = (TextView) view.findViewById(R.id.txtComments);
        mSwipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        mProgressBar = (ProgressBar) view.findViewById(R.id.pbLoader);
        mTripRecyclerList = (RecyclerView) view.findViewById(R.id.tripRecyclerView);
        // The item count and contents may change; only the RecyclerView's own size is fixed.
        mTripRecyclerList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mTripRecyclerList.setLayoutManager(layoutManager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugUtils.printLog(TAG, "Inside onActivityResult");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugUtils.printLog(TAG, "Inside onActivityCreated");
        // Runs after onViewCreated, so the list and swipe views found there are available to both
        // calls.
        setTripAdapter();
        configureSwipeView();
        // The app config is stored as JSON in preferences. Missing or empty config leaves
        // volumetricSwitch empty.
        String strConfig =
                PreferenceUtils.getString("appConfig", null);
        if (!TextUtils.isEmpty(strConfig)) {
            config = new Gson().fromJson(strConfig,AppConfig.class);
            // Every level is checked for null before the volumetric_switch value is looked up by
            // key in the common config.
            if (null != config)
                if (null != config.getCommon_ccm_config())
                    if (config.getCommon_ccm_config().contains("volumetric_switch"))
                        volumetricSwitch = JsonUtils.getValueFromJsonArray("volumetric_switch", config.getCommon_ccm_config());
        }

    }

    /**
     * Loads all pending trips from the database and shows them. It runs on activity creation, on
     * every resume and during force upgrade.
     */
    public void setTripAdapter() {
        DebugUtils.printLog(TAG, "Inside setTripAdapter");
        List<TripDetails> tripList = DBHelper.getAllPendingTrips();
        reloadList(tripList);
    }

    /**
     * The adapter is created once for each view and later only has its list swapped. A null or
     * empty list, or no view yet, shows "No Trip Found!!" instead.
     */
    private void reloadList(List<TripDetails> tripList) {
        if (TMSUtils.isValidList(tripList) && mTripRecyclerList != null) {
            if (mTripRecyclerList.getAdapter() == null) {
                mRVAdapter = new TMSTripRecyclerViewAdapter(mContext, tripList, this, false);
                mTripRecyclerList.setAdapter(mRVAdapter);
            } else {
                mRVAdapter.setTripList(tripList);
                mRVAdapter.notifyDataSetChanged();
            }
            hideView(mCommentText);
            showView(mTripRecyclerList);
            hideView(mProgressBar);
        } else {
            hideView(mTripRecyclerList);
            showView(mCommentText);
            hideView(mProgressBar);
            setCommentText("No Trip Found!!");
        }
    }

    public void setTripFilterAdapter(String query) {
        DebugUtils.printLog(TAG, "Inside setTripFilterAdapter");
        // The query is matched against the database copy each time, not against the list currently
        // shown.
        List<TripDetails> tripList = DBHelper.getAllPendingTrips();
        List<TripDetails> filteredList = new ArrayList<>();
        // An empty query restores the full list. Otherwise a substring match applies, so "12"
        // keeps Ad Ids 4123 and 120 but not 21.
        if (query.length() == 0) {
            filteredList.addAll(tripList);
        } else {
            for (TripDetails item : tripList) {
                // Lowercasing has no effect on digits. The match is a contains check, not a prefix
                // check.
                if (item.getAdId().toString().toLowerCase(Locale.getDefault()).contains(query)) {
                    filteredList.add(item);
                }
            }
        }
        reloadList(filteredList);
    }

    @Override
    public void onItemClick(int position, int status, String text) {
        // The position indexes the adapter's current list, which may be a filtered subset of the
        // pending trips.
        TripDetails trip = mRVAdapter.getTripList().get(position);
        if (trip != null) {
            showProgressDialog();
            String txt;
            // Button text passed by the adapter takes priority; otherwise it is derived from the
            // status, trip type and dispatch type.
            if (!TextUtils.isEmpty(text))
                txt = text;
            else
                txt = TMSUtils.getStartButtonText(status, trip.getTripType(), trip.getDispatchType());
            boolean is_volumetric_data_submitted = PreferenceUtils.getBoolean("is_volumetric_data_submitted", false);
            // Starting a trip resets any stored volumetric data and is the only path that posts a
            // status to the server.
            if (txt.trim().equalsIgnoreCase(getResources().getString(R.string.txt_start))) {
                PreferenceUtils.setString("volumetricData", "");
                PreferenceUtils.setBoolean("is_volumetric_data_submitted", false);
                int nextStatus = TMSUtils.getNextStatusCode(status, trip.getTripType());
                updateStatus(nextStatus, trip.getOrderId(), position, true, trip.getTripId());
            } else if (status == OrderStatus.PICKUP_COMPLETED.getValue() && !TextUtils.isEmpty(volumetricSwitch) && volumetricSwitch.equals("1") && !is_volumetric_data_submitted) {
                hideProgressDialog();
                Toast.makeText(getActivity(), getString(R.string.provide_volumetric_data), Toast.LENGTH_SHORT).show();
            } else {
                // The next status is computed, but with isUpdateReq false updateStatus ignores it
                // and just opens the detail page.
                int nextStatus = TMSUtils.getNextStatusCode(status, trip.getTripType());
                updateStatus(nextStatus, trip.getOrderId(), position, false, trip.getTripId());
            }

        }
    }

    @Override
    public void onCall(String number) {
        this.customerNumber = number;
        checkCallRuntimePermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the call request code is handled. A denied or empty result does nothing.
        if (requestCode == RuntimePermissionCode.CALL.getValue()) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                call();
            }
        }
    }

    private void checkCallRuntimePermission() {
        DebugUtils.printLog(TAG, "Inside checkCallRuntimePermission");
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            DebugUtils.printLog(TAG, "Inside runtime permision not granted");
            // The permission request goes through the host activity using the call request code.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, RuntimePermissionCode.CALL.getValue());
        } else {
            DebugUtils.printLog(TAG, "Inside runtime permision  granted");
            call();
        }
    }
    private void call() {
        // An empty or null number makes no call.
        if (!TextUtils.isEmpty(customerNumber)) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // ACTION_CALL places the call directly with a tel: URI, which is why the CALL_PHONE
            // permission is checked first.
            intent.setData(Uri.parse("tel:" + customerNumber));
            startActivity(intent);
        }
    }

    /**
     * With isUpdateReq true it posts the new sub-status and continues in postStatusUpdateSuccess
     * on success. With false it only closes the dialog and opens the detail page.
     */
    public void updateStatus(final int newStatus, final String orderId, final int position, boolean isUpdateReq, final long tripId) {
        if (isUpdateReq) {
            // When offline no request is sent or queued. The dialog is closed and a network error
            // toast is shown.
            if (!TMSUtils.isConnectedToInternet()) {
                hideProgressDialog();
                Toast.makeText(TMS.getContext(), TMS.getContext().getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
                return;
            }
            LannovelNetworkRequest.Callback<String> callback = new LannovelNetworkRequest.Callback<String>() {
                @Override
                public void onSuccess(String response) {
                    postStatusUpdateSuccess(position, newStatus, orderId, tripId);
                }

                @Override
                public void onError(int errorCode, String message) {
                    // On failure the local trip is not changed and the detail page is not opened.
                    hideProgressDialog();
                    DebugUtils.printLog(TAG, "Failure");
                    Toast.makeText(TMS.getContext(), "Error starting Trip", Toast.LENGTH_LONG).show();

                }
            };
            String url = AppUrls.UPDATE_TRIP_STATUS;
            Map<String, Object> body = new HashMap<>();
            // orderId and subStatus are sent as strings. updatedTime is epoch milliseconds at send
            // time, and tripId is sent as a long.
            body.put("orderId", String.valueOf(orderId));
            body.put("subStatus", String.valueOf(newStatus));
            body.put("updatedBy", TMSUtils.getUserName());
            body.put("updatedTime", System.currentTimeMillis());
            body.put("tripId", tripId);
            Map<String, String> headerData = new HashMap<String, String>();
            // Fixed client and JSON content-type headers are sent with every status update.
            headerData.put("X-Lannovel-Client", "falcon-api");
            headerData.put("Content-Type", "application/json");
            DebugUtils.printLog("Inside dispatch ", new Gson().toJson(body));
            LannovelNetworkRequest<String> lannovelNetworkRequest =
                    new LannovelNetworkRequest<>(Request.Method.POST, url, String.class,
                            headerData, body, callback, true);
            lannovelNetworkRequest.execute();
        } else {
            hideProgressDialog();
            openDetailPage(position);
        }


    }

    /**
     * Queues the status change in preferences as an UpdateTripDetails record, then continues
     * exactly as if the server had accepted it.
     */
    public void saveUpdateReqForFuture(final int position, int newStatus, long tripId, String orderId) {
        DebugUtils.printLog(TAG, "Inside saveUpdateReqForFuture::" + orderId + "||" + newStatus);
        Long time = System.currentTimeMillis();
        UpdateTripDetails updateTripDetails = new UpdateTripDetails(orderId, newStatus, time, TMSUtils.getUserName(), tripId, 0, 0, 0, MobileOSType.ANDROID.name());
        DebugUtils.printLog(TAG, "Stroing object::" + new Gson().toJson(updateTripDetails));
        PreferenceUtils.addUpdateTripDetails(updateTripDetails);
        postStatusUpdateSuccess(position, newStatus, orderId, tripId);
    }

    public void postStatusUpdateSuccess(final int position, final int nextStatus, String orderId, long tripId) {
        // Maps the new status to a location action name. An empty action means no location event
        // for that status.
        String action = LocationEvent.getEvent(nextStatus);
        if (!TextUtils.isEmpty(action))
            updateLocationEvent(tripId, action);
        else {
            DebugUtils.printLog(TAG, "action null");
        }
        hideProgressDialog();
        DebugUtils.printLog(TAG, "Success");
        // Updates the in-memory trip so the detail page receives the new sub-status. The database
        // row is changed by order id and the trip status is left unchanged.
        TripDetails trip = mRVAdapter.getTripList().get(position);
        trip.setSubStatus(nextStatus);
        DBHelper.updateTripByOrderId(orderId, nextStatus, TripStatus.NO_CHANGE.getValue());
        openDetailPage(position);
    }

    private void updateLocationEvent(long tripId, String action) {
        // The last known location is stored as JSON. Without it no location event is sent.
        String location = PreferenceUtils.getString("lastLocation", null);
        if (!TextUtils.isEmpty(location)) {
            LocationRequestModel locationRequestModel = new Gson().fromJson(location, LocationRequestModel.class);
            String locationEventUrl = AppUrls.LOCATION_SYNC_API;
            Map<String, Object> params = new HashMap<>();
            params.put("tripId", tripId);
            params.put("action", action);
            params.put("userId", locationRequestModel.userId);
            params.put("timestamp", locationRequestModel.timestamp);
            params.put("location", locationRequestModel.location);
            DebugUtils.printLog(TAG, "Location event parms::" + new Gson().toJson(params));
            // Sent with no callback, so the result of the location event does not affect the
            // status flow.
            new TMSNetworkRequest(Request.Method.POST,
                    locationEventUrl, String.class,
                    null, params, true, null, NetworkRequestCode.UPDATE_LOCATION).execute();
        } else {
            DebugUtils.printLog(TAG, "Previous saved location null");
        }

    }

    public void openDetailPage(int position) {
        Intent intent;
        // Defaults to the heavy-regular driver type. Both heavy types open the trip details
        // screen; every other type opens the rider screen.
        String driverType = PreferenceUtils.getString("driverType", DriverType.HEAVY_REGULAR.getDetail());
        DebugUtils.printLog(TAG, "Driver Type:::" + driverType);
        if (driverType.equalsIgnoreCase(DriverType.HEAVY_REGULAR.getDetail()) || driverType.equalsIgnoreCase(DriverType.HEAVY_ONDEMAND.getDetail())) {
            intent = new Intent(getActivity(), TMSTripDetailsActivity.class);
        } else {
            intent = new Intent(getActivity(), TMSRiderTripDetailsActivity.class);
        }
        // The TripDetails object is passed whole as the "tripItem" extra, taken from the adapter's
        // current list at that position.
        intent.putExtra("tripItem", mRVAdapter.getTripList().get(position));
        startActivity(intent);
    }

    public void showProgressDialog() {
        // Indeterminate and not cancelable, so each path through onItemClick must close it. Every
        // call replaces the stored reference with a new dialog.
        mProgressDialog = ProgressDialog.show(mContext, "Please wait ...", "updating...", true);
        mProgressDialog.setCancelable(false);
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugUtils.printLog(TAG, "Inside onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugUtils.printLog(TAG, "Inside onResume");
        // On every resume the host runs its force-upgrade check before the list is reloaded from
        // the database.
        homeListener.performForceUpgrade();
        setTripAdapter();
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugUtils.printLog(TAG, "Inside onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugUtils.printLog(TAG, "Inside onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugUtils.printLog(TAG, "Inside onDestroy");
    }

    /**
     * Acts only when the force_upgrade preference is set. It creates the download task once for a
     * non-empty URL. If the task is not running, it clears local trips, switches the screen to
     * progress text and starts the download.
     */
    public void performForceUpgrade() {
        DebugUtils.printLog(TAG, "Inside force upgrade");
        if (PreferenceUtils.getBoolean("force_upgrade", false)) {
            final String url = PreferenceUtils.getString("upgrade_url", "");
            if (mUpdateApk == null && !TextUtils.isEmpty(url)) {
                setCommentText("Updating Apk ...");
                mUpdateApk = new UpdateApk((TMSHomeActivity) getActivity(), url, this);
            }
            if (mUpdateApk != null && mUpdateApk.getStatus() != AsyncTask.Status.RUNNING) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Pending trips are deleted before the upgrade. Any exception is
                                // printed and ignored so that the progress text is still shown.
                                DBHelper.clearTripDetails();
                                setTripAdapter();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            hideView(mTripRecyclerList);
                            showView(mCommentText);
                            // setTripAdapter has just shown "No Trip Found!!" for the now empty
                            // list, so the text is overwritten with the starting percentage.
                            setCommentText("Updating 0%");
                        }
                    });
                }
                DebugUtils.printLog(TAG, "Starting DownloadTask");
                if (mUpdateApk != null) {
                    if (mUpdateApk.getStatus() == AsyncTask.Status.RUNNING) {
                        return;
                    } else if (mUpdateApk.getStatus() == AsyncTask.Status.FINISHED) {
                        DebugUtils.printLog("Kavya", "AsyncTask.Status.FINISHED");
                        // A finished AsyncTask cannot be executed again, so a fresh one is created
                        if(!TextUtils.isEmpty(url))
                        {
                            setCommentText("Updating Apk ...");
                            mUpdateApk = new UpdateApk((TMSHomeActivity) getActivity(), url, this);
                        }

                    }
                    // A new or freshly recreated task is in the pending state here, which is the
                    // only state in which an AsyncTask may be executed.
                    mUpdateApk.execute();
                }
            }
        }
    }

    private void setCommentText(String text) {
        if (mCommentText != null)
            mCommentText.setText(text);
    }

    @Override
    public void onPublishProgress(final int progress) {
        try {
            // With no attached activity the update is dropped.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideView(mTripRecyclerList);
                        showView(mCommentText);
                        setCommentText("Updating " + progress + "%");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Null-safe, because these helpers can run before onViewCreated or from callbacks after the
     * views are gone.
     */
    public void showView(View view) {
        if (view != null)
            view.setVisibility(View.VISIBLE);
    }

    /**
     * GONE also removes the view from layout, so the comment text and the list take each other's
     * place.
     */
    public void hideView(View view) {
        if (view != null)
            view.setVisibility(View.GONE);
    }

    private void configureSwipeView() {
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner keeps turning until the host calls stopSwipeView after its refresh
                // finishes.
                mSwipeContainer.setRefreshing(true);
                DebugUtils.printLog(TAG, "Inside onreferesh");
                // The refresh itself is handled by the host activity.
                homeListener.pullToRefresh();
            }
        });
        mSwipeContainer.setColorSchemeResources(R.color.colorToolbar, R.color.colorOrange,
                R.color.colorToolbar, R.color.colorOrange);
    }

    /**
     * Called by the host to end the spinner. It does nothing if the view was never created.
     */
    public void stopSwipeView() {
        if (mSwipeContainer != null)
            mSwipeContainer.setRefreshing(false);
    }
}
