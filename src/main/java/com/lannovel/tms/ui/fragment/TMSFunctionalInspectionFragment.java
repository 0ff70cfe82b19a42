/*
 * Runs the functional check of a customer's phone, either through a local server
 * (TMSNanoServerService) reached over a Wi-Fi hotspot or through a manual checklist, and hands the
 * result to the host activity. Startup reads the trip id and phone OS from the arguments. An
 * Android phone starts the hotspot path: HotspotThread, then the "action_hotspot" receiver, then
 * the server details popup. Any other OS goes straight to the checklist, and the hotspot path
 * falls back to it whenever the hotspot or server fails or the user picks the manual button. A
 * "nano_response" broadcast stores the server's report and reveals the system Done button, and
 * both Done buttons end in IInspectionListener.done with mode "system" or "manual".
 */
package com.lannovel.tms.ui.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovel.tms.R;
import com.lannovel.tms.model.constants.InspectionType;
import com.lannovel.tms.model.constants.MobileOSType;
import com.lannovel.tms.nanoserver.TMSNanoServerService;
import com.lannovel.tms.stq.model.inputdao.NanoLannovelXReport;
import com.lannovel.tms.stq.model.outputdao.TripInspections;
import com.lannovel.tms.ui.adapter.TMSInspectionRecyclerViewAdapter;
import com.lannovel.tms.ui.listener.IInspectItemClick;
import com.lannovel.tms.ui.listener.IInspectionListener;
import com.lannovel.tms.ui.listener.IOnHotSpotCreateListener;
import com.lannovel.tms.utils.DebugUtils;
import com.lannovel.tms.utils.InspectionUtils;
import com.lannovel.tms.utils.PreferenceUtils;
import com.lannovel.tms.utils.TMSUtils;
import com.lannovel.tms.utils.WifiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for its two Done buttons, for checklist edits pushed back by the adapter, and for the
 * WifiUtils hotspot callback.
 */
public class TMSFunctionalInspectionFragment extends Fragment implements View.OnClickListener , IInspectItemClick, IOnHotSpotCreateListener {

    public static final String TAG = "TMSFunctionalInspectionFragment";
    /**
     * The host activity, set in onAttach. onCreate registers a receiver with it, which works
     * because onAttach runs before onCreate.
     */
    private Context mContext;
    private View mFragmentView;
    private RecyclerView mFunctionalInspectionList;
    private Button mSystemDone, mManualDone;
    private Bundle mBundle;
    private LinearLayout mManualContainer;
    /**
     * Loaded per trip from InspectionUtils and replaced by each sendInspectionResult.
     * checkInspection reads this list and saveInspection stores it.
     */
    List<TripInspections> inspectionObjectList;
    /**
     * Stays null if the host activity does not implement IInspectionListener.
     */
    private IInspectionListener mCallback;

    HotSpotCreatedBroadcast mHotSpotListener;
    NanoServerResponseBroadcast mNanoServerResponseListener;
    private TextView mScannerText;
    private TMSInspectionRecyclerViewAdapter mAdapter;
    private PopupWindow popupWindow;
    private RelativeLayout mHotspotBodyContainer;
    ProgressBar mHotspotLoader;
    private RelativeLayout mHotspotContainer;
    /**
     * Turned into a string, this value keys both the stored inspections and the preference that
     * holds the server's HTML resource name.
     */
    long tripId;
    /**
     * Falls back to the ANDROID name when the "mobileType" argument is missing, which selects the
     * hotspot path.
     */
    private String osType;
    NanoLannovelXReport lannovelReport;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        DebugUtils.printLog(TAG, "Inside onAttach");
        this.mContext = context;
        // The cast comes first, so a host that is not an IInspectionListener throws before
        // setHotSpotCreateListener, and neither callback is wired.
        try {
            mCallback = (IInspectionListener) this.mContext;
            WifiUtils.setHotSpotCreateListener(this);
        } catch (ClassCastException e) { }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugUtils.printLog(TAG, "Inside onCreateView");
        return inflater.inflate(R.layout.fragment_tmsfunctional_inspection, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DebugUtils.printLog(TAG, "Inside onViewcreated");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugUtils.printLog(TAG, "Inside onActivityCreated");
        mBundle = getArguments();
        // getView is not null here because onCreateView has already returned the inflated layout.
        mFragmentView = getView();
        mManualContainer = (LinearLayout) mFragmentView.findViewById(R.id.manualContainer);
        // The field names cross over the ids. mHotspotContainer is the whole hotspot section,
        // toggled against the manual checklist, while mHotspotBodyContainer is the part swapped
        // with the loader.
        mHotspotContainer = (RelativeLayout) mFragmentView.findViewById(R.id.hotspotBodyContainer);
        mHotspotBodyContainer = (RelativeLayout) mFragmentView.findViewById(R.id.bodyContainer);
        mManualDone = (Button) mFragmentView.findViewById(R.id.btnManualDone);
        mManualDone.setOnClickListener(this);
        mSystemDone = (Button) mFragmentView.findViewById(R.id.btnSystemDone);
        mSystemDone.setOnClickListener(this);
        mScannerText = (TextView) mFragmentView.findViewById(R.id.txtScannerResult);
        mHotspotLoader = (ProgressBar) mFragmentView.findViewById(R.id.loading);


        // Sets the layout manager and fills mFunctionalInspectionList, which setAdapter needs to
        // be non-null before it attaches anything.
        configureInspectionList();

        // Without arguments no inspections are loaded and neither mode is chosen.
        if(mBundle != null) {
            tripId = mBundle.getLong("tripId");
            osType = mBundle.getString("mobileType", MobileOSType.ANDROID.name());
            inspectionObjectList = InspectionUtils.getFunctionalInspection(String.valueOf(tripId));
            DebugUtils.printLog("MobileType", ""+osType);
            // The match ignores case, so "android" or "Android" also take the hotspot path.
            if(osType.equalsIgnoreCase(MobileOSType.ANDROID.name())) {
                setHotspot();
            }
            else {
                toggleToManualMode(true);
                setAdapter(inspectionObjectList);
            }
        }


    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnManualDone:
                // True once any item's result is true. Otherwise the user must confirm through the
                // dialog before the same save and hand-off run.
                if(checkInspection()) {
                    // The manual report carries empty device_info and tests_performed lists rather
                    // than null ones.
                    NanoLannovelXReport report = new NanoLannovelXReport();
                    NanoLannovelXReport.NanoSubLannovelReport subLannovelReport = new NanoLannovelXReport.NanoSubLannovelReport();
                    subLannovelReport.setDevice_info(new ArrayList<NanoLannovelXReport.Key_value>());
                    subLannovelReport.setTests_performed(new ArrayList<NanoLannovelXReport.Key_value>());
                    report.setReport(subLannovelReport);
                    DebugUtils.printLog(TAG, "Inside proceed ::true");
                    // Saved before the hand-off, so the activity moves on with the checklist
                    // already stored.
                    InspectionUtils.saveInspection(inspectionObjectList,String.valueOf(tripId), InspectionType.FUNCTIONAL);
                    proceed(report, "manual");
                }else{
                    DebugUtils.printLog(TAG, "Inside proceed ::true");
                    // The dialog's yes button repeats the branch above, and no leaves the screen
                    // as it is.
                    displayDialog("Alert","Are you sure customer mobile has no defect?");
                }
                break;
            case R.id.btnSystemDone:
                // lannovelReport is only set by a "nano_response" broadcast. Until it passes
                // validation, this button does nothing.
                if(InspectionUtils.isValidLannovelXReport(lannovelReport)) {
                    proceed(lannovelReport, "system");
                }
                break;
        }
    }

    /**
     * The mode string tells the activity whether the report came from the server ("system") or the
     * checklist ("manual").
     */
    private void proceed(NanoLannovelXReport lannovelXReport, String functionalMode) {
        mCallback.done(lannovelXReport, functionalMode);
    }

    public void displayDialog(String title,String message){
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        NanoLannovelXReport report = new NanoLannovelXReport();
                        NanoLannovelXReport.NanoSubLannovelReport subLannovelReport = new NanoLannovelXReport.NanoSubLannovelReport();
                        subLannovelReport.setDevice_info(new ArrayList<NanoLannovelXReport.Key_value>());
                        subLannovelReport.setTests_performed(new ArrayList<NanoLannovelXReport.Key_value>());
                        report.setReport(subLannovelReport);
                        DebugUtils.printLog(TAG, "Inside proceed ::true");
                        InspectionUtils.saveInspection(inspectionObjectList,String.valueOf(tripId), InspectionType.FUNCTIONAL);
                        proceed(report, "manual");

                    }})
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();

    }
    /**
     * Returns at the first item whose result is true. For results false, true, false it returns
     * true at the second item, and a null or empty list returns false. Each result is cast to
     * Boolean.
     */
    private boolean checkInspection()
    {
        if(TMSUtils.isValidList(inspectionObjectList)) {
            for (TripInspections tripInspection : inspectionObjectList) {
                if ((Boolean) tripInspection.getResult()) {
                    return true;
                }
            }
        }
        return false;
    }


    private void configureInspectionList() {
        // The list scrolls vertically through a LinearLayoutManager, and setHasFixedSize tells the
        // RecyclerView that item changes do not resize it.
        mFunctionalInspectionList = (RecyclerView) mFragmentView.findViewById(R.id.functionalInspectionList);
        mFunctionalInspectionList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mFunctionalInspectionList.setLayoutManager(linearLayoutManager);
    }

    /**
     * Does nothing when the list is not valid or the RecyclerView is not yet found. The first call
     * builds an adapter with this fragment as its click listener, and later calls swap the list
     * and refresh.
     */
    public void setAdapter(List<TripInspections> inspectionObjectList) {
        DebugUtils.printLog(TAG, "Inside setAdapter ::"+(inspectionObjectList != null ? inspectionObjectList.size() : 0));
        if (TMSUtils.isValidList(inspectionObjectList) && mFunctionalInspectionList != null) {
            if (mAdapter == null) {
                mAdapter = new TMSInspectionRecyclerViewAdapter(mContext, inspectionObjectList, this);
                mFunctionalInspectionList.setAdapter(mAdapter);
            } else {
                mAdapter.setList(inspectionObjectList);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void sendInspectionResult(List<TripInspections> inspectionObjectList) {
        DebugUtils.printLog(TAG, "inside sendInspectionResult");
        this.inspectionObjectList = inspectionObjectList;
    }

    @Override
    public void inspectImage(int position) {
        // do nothing
    }

    @Override
    public void onHotspotCreated() {
        if (WifiUtils.isHotspotCreated) {
            String htmlFileName =
                    TMSUtils.getResourceName(PreferenceUtils.getString(String.valueOf(tripId), null));
            Intent startNanoServer = new Intent(getActivity(), TMSNanoServerService.class);
            startNanoServer.putExtra("htmlFileName", htmlFileName);
            // HotspotThread also starts this service. Starting a running service delivers the
            // intent again rather than creating a second instance. The server's "action_hotspot"
            // broadcast shows the details popup once it is up.
            ContextCompat.startForegroundService(mContext, startNanoServer);
        } else {
            DebugUtils.printLog(TAG, "Hotspot Thread CreateWifi:::false");
            Toast.makeText(mContext, "Unable to create hotspot!!!", Toast.LENGTH_LONG)
                    .show();
            // Drops the hotspot receiver so a later "action_hotspot" cannot open the popup over
            // the checklist.
            stopHotSpotReceiver();
            // The checklist takes over, as the popup's manual button does.
            toggleToManualMode(true);
            setAdapter(inspectionObjectList);
        }
    }

    /**
     * Shows the popup at most once and only while the hotspot flag is still set. The receiver is
     * dropped either way, so only the first broadcast acts.
     */
    private void setServerDetailsPopup() {
        if (!isPopUpWIndowShowing() && WifiUtils.isHotspotCreated) {
            displayServerDetailPopup();
        }
        stopHotSpotReceiver();

    }

    public boolean isPopUpWIndowShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    /**
     * Clearing the field makes isPopUpWIndowShowing return false afterwards, so a new popup can be
     * built.
     */
    public void dismissPopUpWIndow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
    /**
     * Builds a full-screen, non-focusable popup whose text is WifiUtils.getPopDetails rendered as
     * HTML.
     */
    private void displayServerDetailPopup() {

        LayoutInflater inflater =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.nano_server_details, null);
        TextView mNanoDetail = (TextView) customView.findViewById(R.id.txtNanoDetails);
        Button btnYes = (Button) customView.findViewById(R.id.btnYes);
        Button btnNo = (Button) customView.findViewById(R.id.btnManual);
        mNanoDetail.setText(Html.fromHtml(WifiUtils.getPopDetails()));

        popupWindow = new PopupWindow(
                customView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                false);
        popupWindow.showAtLocation(customView, Gravity.CENTER, 0, 0);

        // Yes keeps the hotspot mode: the body replaces the loader while the "nano_response"
        // broadcast is awaited.
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLoaderVisibility(false);
                popupWindow.dismiss();
            }
        });
        // Manual switches to the checklist and shuts down the server. stopNanoServer also
        // unregisters the "nano_response" receiver, so no system report is taken after this.
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleToManualMode(true);
                setAdapter(inspectionObjectList);
                stopNanoServer();
                popupWindow.dismiss();
            }
        });

    }

    /**
     * true shows the loader and hides the body, and false does the reverse.
     */
    private void toggleLoaderVisibility(boolean mode) {
        if(mode){
            showView(mHotspotLoader);
            hideView(mHotspotBodyContainer);
        }else {
            showView(mHotspotBodyContainer);
            hideView(mHotspotLoader);
        }
    }

    /**
     * true also clears mAdapter, so the next setAdapter builds a new adapter and attaches it to
     * the list instead of only refreshing an old one.
     */
    private void toggleToManualMode(boolean mode) {
        if(mode) {
            DebugUtils.printLog(TAG, "Inside toggleToManualMode::" + mode);
            mAdapter = null;
            showView(mManualContainer);
            hideView(mHotspotContainer);
        } else {
            DebugUtils.printLog(TAG, "Inside toggleToManualMode::" + mode);
            showView(mHotspotContainer);
            hideView(mManualContainer);

        }
    }

    /**
     * Both helpers ignore null views. GONE also frees the view's layout space.
     */
    private void showView(View view){
        if(view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }
    private void hideView(View view){
        if(view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * The receiver is registered before the thread starts, so the broadcast sent once the server
     * is up cannot arrive before anyone listens.
     */
    private void setHotspot() {
        toggleToManualMode(false);
        toggleLoaderVisibility(true);
        mHotSpotListener = new HotSpotCreatedBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_hotspot");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mHotSpotListener,
                intentFilter);

        HotspotThread thread = new HotspotThread();
        thread.start();
    }

    private void stopHotSpotReceiver() {
        DebugUtils.printLog(TAG, "stopHotSpotReceiver");
        // The field keeps its value, so every later call unregisters the same receiver again.
        if(mHotSpotListener != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mHotSpotListener);
        }
    }
    /**
     * Unregisters the receiver registered in onCreate, then stops the access point and the server
     * service.
     */
    private void stopNanoServer(){
        if (mNanoServerResponseListener != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mNanoServerResponseListener);
        }
        WifiUtils.stopAccessPoint(mContext);
        mContext.stopService(new Intent(getActivity(), TMSNanoServerService.class));
    }

    /**
     * Creates the hotspot off the main thread. From Android O on, the hotspot answers later, in
     * onHotspotCreated. Before O, a failure only drops the receiver; no message is shown from here.
     */
    class HotspotThread extends Thread {
        @Override public void run() {
            super.run();

            // On success the server service is started from this background thread, with the same
            // HTML file name lookup as onHotspotCreated.
            if (WifiUtils.createWifiHost(mContext)) {
                DebugUtils.printLog(TAG, "Starting NanoServerService");
                String htmlFileName =
                        TMSUtils.getResourceName(PreferenceUtils.getString(String.valueOf(tripId), null));
                Intent startNanoServer = new Intent(getActivity(), TMSNanoServerService.class);
                startNanoServer.putExtra("htmlFileName", htmlFileName);
                ContextCompat.startForegroundService(mContext, startNanoServer);
            } else if (!TMSUtils.isBuildVersionGreaterThenAndroidNougat()) {
                DebugUtils.printLog(TAG, "Hotspot Thread CreateWifi:::false");
                stopHotSpotReceiver();
            }
        }
    }

    /**
     * The extra may be absent. The result is checked by isValidLannovelXReport before use.
     */
    private void parseLannovelXReportResponse(Intent intent) {

        // The serializable extra is cast to NanoLannovelXReport and replaces any earlier report.
        lannovelReport =
                (NanoLannovelXReport) intent.getSerializableExtra("lannovel_report");
        DebugUtils.printLog(TAG, "Lannovel report received recived");
    }


    /**
     * Registered in setHotspot for "action_hotspot". The "extra_hotspot" flag defaults to false,
     * so a broadcast without it counts as a failure.
     */
    public class HotSpotCreatedBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugUtils.printLog(TAG, "Inside onReceive of HotSpotCreatedBroadcast");
            // false: the report server did not start, so there is nothing to connect to and the
            // checklist takes over.
            if(intent != null && intent.getBooleanExtra("extra_hotspot", false)) {
                setServerDetailsPopup();
            } else {
                Toast.makeText(mContext, "Unable to create hotspot!!!", Toast.LENGTH_LONG).show();
                stopHotSpotReceiver();
                toggleToManualMode(true);
                setAdapter(inspectionObjectList);
            }

        }
    }
    /**
     * Registered in onCreate and kept until stopNanoServer. Each broadcast shows the system Done
     * button and overwrites lannovelReport, even when the new report later fails validation.
     */
    public class NanoServerResponseBroadcast extends BroadcastReceiver {
        @Override public void onReceive(final Context context, Intent intent) {

            showView(mSystemDone);
            mScannerText.setText("Report submitted Successfully.Proceed to Done ");
            parseLannovelXReportResponse(intent);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNanoServerResponseListener = new NanoServerResponseBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("nano_response");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mNanoServerResponseListener,
                intentFilter);
    }

    @Override
    public void onDestroy() {
        dismissPopUpWIndow();
        stopHotSpotReceiver();
        stopNanoServer();
        super.onDestroy();
    }


}
