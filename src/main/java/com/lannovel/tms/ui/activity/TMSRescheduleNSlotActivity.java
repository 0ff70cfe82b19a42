/*
 * Lets the user pick a reschedule reason for the trip passed in the intent and, when the stored
 * app config lists that reason's code, also a day and time slot, then posts the reschedule to the
 * server. initialize builds the reason list. Tapping a reason only records it. The select button
 * either opens the slot screen built by createDateTimeBar or posts at once without a slot. Day
 * cells and both buttons all go through onClick, which first hands any tagged view to
 * dateViewOnClick; the selected day index, the current slot and the parallel day-view lists are
 * shared by the date bar, the slot dialog and performServerCall. Success or a server error returns
 * to the home screen, while a connectivity failure keeps the user here.
 */
package com.lannovel.tms.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.lannovel.tms.R;
import com.lannovel.tms.TMS;
import com.lannovel.tms.TextViewRobotMedium;
import com.lannovel.tms.framework.network.utils.AppUrls;
import com.lannovel.tms.model.constants.NetworkRequestCode;
import com.lannovel.tms.model.constants.ReasonType;
import com.lannovel.tms.model.constants.SchedulingType;
import com.lannovel.tms.model.constants.TripType;
import com.lannovel.tms.model.inputdao.ScheduleSlots;
import com.lannovel.tms.model.outputdao.AppConfig;
import com.lannovel.tms.model.outputdao.Reasons;
import com.lannovel.tms.model.outputdao.SlotsInfo;
import com.lannovel.tms.model.outputdao.TripDetails;
import com.lannovel.tms.ui.adapter.TMSReasonsAdapter;
import com.lannovel.tms.ui.asynctask.TMSNetworkRequest;
import com.lannovel.tms.ui.customview.ListDialog;
import com.lannovel.tms.ui.listener.INetworkRequestListener;
import com.lannovel.tms.ui.listener.IReasonItemClick;
import com.lannovel.tms.utils.DateUtils;
import com.lannovel.tms.utils.DebugUtils;
import com.lannovel.tms.utils.PreferenceUtils;
import com.lannovel.tms.utils.ReasonsUtils;
import com.lannovel.tms.utils.SlotsUtils;
import com.lannovel.tms.utils.TMSUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TMSRescheduleNSlotActivity extends AppCompatActivity implements View.OnClickListener, IReasonItemClick, INetworkRequestListener {

    private static final String TAG = TMSRescheduleNSlotActivity.class.getSimpleName();
    private LinearLayout mReasonsLayout;
    private RelativeLayout mSlotsLayout;
    private Button mSelectReasons;
    private Button mCreateSchedule;
    private ListView mReasonsListView;
    private TMSReasonsAdapter mAdapter;
    protected TripDetails tripDetails;
    private List<Reasons> reasonList;

    ProgressDialog mProgressDialog;
    private Context mContext;
    /**
     * Parallel lists filled by createDateTimeBar: entry i of each holds the date text, the day
     * text and the cell for the i-th entry of scheduleSlotList, and that cell's tag is also i.
     */
    List<TextView> dateList;
    List<TextView> dayList;
    List<LinearLayout> containerList;

    /**
     * Slot that will be sent; it stays null until createDateTimeBar preselects the first slot of
     * the highlighted day, and is then changed by the slot dialog or by switching to the today
     * cell.
     */
    SlotsInfo currentTimeSlot = null;
    /**
     * Index into scheduleSlotList of the highlighted day; it is not reset when the bar is rebuilt,
     * so a second visit to the slot screen keeps the earlier day highlighted.
     */
    int currentDaySelectedPosition = 0;
    int currentTimeSlotSelectedPosition = 0;
    List<ScheduleSlots> scheduleSlotList = null;
    TextView txtTimeSlot;
    List<SlotsInfo> slotList;
    ListDialog dialog;
    /**
     * Set each time the select button is pressed with a reason chosen; performServerCall reads it
     * to decide whether date and slot fields are sent.
     */
    private boolean canSchedule = false;
    private Reasons selectedReason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tmsreschedule_nslot);
        initialize();
    }

    private void initialize() {

        // The trip is deserialized from the "tripItem" extra. Views are looked up only when a
        // reason list exists, so with a null list the view fields stay null and the close icon
        // simply finishes.
        if(getIntent()!=null) {
            tripDetails = (TripDetails) getIntent().getSerializableExtra("tripItem");
            mContext = TMSRescheduleNSlotActivity.this;
            customizeToolBar();
            reasonList = ReasonsUtils.getCurrentReasonsList(ReasonType.RESCHEDULE.getReasonType(),tripDetails);
            DebugUtils.printLog("Alex", "" + new Gson().toJson(reasonList));
            if (reasonList != null) {
                mReasonsLayout = (LinearLayout) findViewById(R.id.reasonsLayout);
                mSlotsLayout = (RelativeLayout) findViewById(R.id.slotLayout);
                mSelectReasons = (Button) findViewById(R.id.btnSelectReasons);
                mSelectReasons.setOnClickListener(this);
                mCreateSchedule = (Button) findViewById(R.id.btnCreateSchedule);
                mCreateSchedule.setOnClickListener(this);
                txtTimeSlot = (TextView) findViewById(R.id.spnTimeSlot);

                mReasonsListView = (ListView) findViewById(R.id.reasonList);
                setAdapter();
            } else {
                DebugUtils.printLog(TAG, "Reason and slot object null");
            }
        }
    }

    public void setAdapter() {

        DebugUtils.printLog(TAG, "Inside setAdapter");
        // Nothing is bound for a list TMSUtils rejects. The adapter is created once, with this
        // activity as its item click listener; later calls swap its data and refresh it instead.
        if(TMSUtils.isValidList(reasonList)) {
            if (mReasonsListView != null) {
                if (mAdapter == null) {
                    mAdapter = new TMSReasonsAdapter(mContext, reasonList, this);
                    mReasonsListView.setAdapter(mAdapter);
                } else {
                    mAdapter.setObjectList(reasonList);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    public void customizeToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        setActionBarTitle(getResources().getString(R.string.title_slots_resaons));
        toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_action_close);
    }

    private void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up/close is handled entirely by performActionBarClose.
        performActionBarClose();
        return false;
    }

    private void performActionBarClose() {

        // From the reasons screen, or when the views were never bound, the close icon finishes the
        // activity; from the slot screen it goes back to the reasons screen instead.
        if(mReasonsLayout == null || mReasonsLayout.getVisibility() ==  View.VISIBLE) {
                finish();
                } else {
                toggleReasonsLayout(true);
                }
                }

    private void toggleReasonsLayout(boolean showReasons) {

                    if((mReasonsLayout!=null)&(mSlotsLayout!=null)) {

                                    // Exactly one of the two panels is visible at a time, and the
                                    // toolbar title follows the visible one.
                                    if (showReasons) {
                                    mReasonsLayout.setVisibility(View.VISIBLE);
                                    mSlotsLayout.setVisibility(View.GONE);
                                    setActionBarTitle(getResources().getString(R.string.title_slots_resaons));
                                    } else {
                                    mReasonsLayout.setVisibility(View.GONE);
                                    mSlotsLayout.setVisibility(View.VISIBLE);
                                    setActionBarTitle(getResources().getString(R.string.title_slots));
                                    }
                    }
    }

    @Override
    public void onClick(View view) {
        // Runs first for every click. The day cells made by createDateTimeBar carry an Integer tag
        // and no view id, so they are handled there and match no case below.
        dateViewOnClick(view);
        switch (view.getId()) {
            case R.id.btnSelectReasons:
                if(selectedReason!=null) {
                    // A reason code listed in the app config leads to the slot screen; any other
                    // code posts the reschedule at once, without a date or slot.
                    canSchedule = checkReasonCode(selectedReason.getReasonCode());
                    if (canSchedule) {
                        createDateTimeBar();
                        toggleReasonsLayout(false);
                    } else {
                        performServerCall();
                    }
                } else {
                    Toast.makeText(mContext,"Select atleast on reason",Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btnCreateSchedule:
                performServerCall();
                break;
        }
    }

    /**
     * Reads the "appConfig" JSON from preferences. It returns false when that JSON is missing,
     * empty or has no slot-code text. It compares the comma-separated codes of that text: with
     * "4,17" stored, codes 4 and 17 return true, and 1 and 7 do not.
     */
    private boolean checkReasonCode(Integer reasonCode) {
        String appFeatures = PreferenceUtils.getString("appConfig", null);
        if (!TextUtils.isEmpty(appFeatures)) {
            AppConfig appConfig = new Gson().fromJson(appFeatures, AppConfig.class);
            if ((appConfig != null) && !TextUtils.isEmpty(appConfig.getShowSlotsForReasonCodes())) {
                // Codes are matched as exact strings after splitting on commas only, so a stored
                // "4, 17" matches 4 but not 17, because the second part keeps its leading space.
                if (Arrays.asList(appConfig.getShowSlotsForReasonCodes().split(",")).contains(reasonCode.toString())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void performServerCall() {

        DebugUtils.printLog("Alex", "Inside server call");
        // Reads selectedReason without a null check, so it relies on a reason having been chosen
        // before either button reaches here.
        Integer reasonCode = selectedReason.getReasonCode();
        DebugUtils.printLog("Alex", "reasonCode::" + reasonCode);
        if (canSchedule) {
            if (currentTimeSlot != null) {

                // The date comes from the schedule entry at the highlighted day index and the slot
                // id from currentTimeSlot, so both reflect the last day and slot choices.
                String scheduleDate = DateUtils.getDateString(scheduleSlotList.get(currentDaySelectedPosition).getSchedulingDate());
                Long slotId = currentTimeSlot.getId();
                Integer scheduleType = getScheduleType();
                DebugUtils.printLog("Alex", "scheduleDate1::" + scheduleDate);
                DebugUtils.printLog("Alex", "slotId::" + slotId);
                DebugUtils.printLog("Alex", "scheduleType::" + scheduleType);
                performRescheduleSlots(scheduleType, slotId, scheduleDate, reasonCode);
            } else {
                Toast.makeText(mContext, "Select slot for scheduling", Toast.LENGTH_LONG).show();
            }
        } else {
            // A null date makes performRescheduleSlots leave out every scheduling key, so the 0
            // and 0L passed here are never sent.
            performRescheduleSlots(0, 0l, null, reasonCode);
        }
    }

    private void dateViewOnClick(View v) {

        if (v.getTag() != null) {
            // The tag is the day index set in createDateTimeBar; tapping the day that is already
            // highlighted does nothing.
            int currentTag = (int) v.getTag();
            if (currentTag != currentDaySelectedPosition) {
                // The new cell gets white text on green, and the old cell gets back its normal
                // text colours and grey border, the same styles createDateTimeBar uses.
                dateList.get(currentTag).setTextColor(TMSUtils.getColor(mContext, R.color.colorWhite));
                dayList.get(currentTag).setTextColor(TMSUtils.getColor(mContext, R.color.colorWhite));
                v.setBackgroundColor(TMSUtils.getColor(mContext, R.color.colorGreen));

                dateList.get(currentDaySelectedPosition).setTextColor(TMSUtils.getColor(mContext, R.color.txtColorNormal));
                dayList.get(currentDaySelectedPosition).setTextColor(TMSUtils.getColor(mContext, R.color.txtColorLight));
                containerList.get(currentDaySelectedPosition).setBackgroundResource(R.drawable.grey_border_view);
                currentDaySelectedPosition = currentTag;

                // Rebinds the slot pickers to the new day's slots; currentTimeSlot itself stays as
                // it was unless the today check below replaces it.
                setTimeSlotSpinner(scheduleSlotList.get(currentDaySelectedPosition).getSlots());

                // When the new day's label contains "today", the shown slot text is checked
                // against the text of the first slot of the first schedule entry; if that text
                // does not contain it, the selected day's first slot becomes current and is shown.
                if (dayList.get(currentDaySelectedPosition).getText().toString().toLowerCase().contains("today")) {
                    String selectedDateTimeSlot = txtTimeSlot.getText().toString();
                    if (!SlotsUtils.getSlotText(scheduleSlotList.get(0).getSlots().get(0)).contains(selectedDateTimeSlot)) {
                        currentTimeSlot = scheduleSlotList.get(currentDaySelectedPosition).getSlots().get(0);
                        txtTimeSlot.setText(SlotsUtils.getSlotText(scheduleSlotList.get(0).getSlots().get(0)));
                    }
                }
            }
        }
    }

    public void createDateTimeBar() {

        LinearLayout layout = (LinearLayout) findViewById(R.id.llDayDateContainer);
        // Rebuilt from scratch on each call: old cells are removed and the three parallel lists
        // are created or cleared, so their indexes keep matching the fresh scheduleSlotList.
        layout.removeAllViews();
        scheduleSlotList = SlotsUtils.getSortedScheduleSlots();
        if (dateList == null) {
            dateList = new ArrayList<TextView>();
            dayList = new ArrayList<TextView>();
            containerList = new ArrayList<LinearLayout>();
        } else {
            dateList.clear();
            dayList.clear();
            containerList.clear();
        }
        for (int i = 0; i < scheduleSlotList.size(); i++) {

            // Each cell is 80 by 60 dp, converted to pixels by getDps.
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(getDps(80), getDps(60));
            LinearLayout container = new LinearLayout(this);
            container.setGravity(Gravity.CENTER);
            container.setBackgroundResource(R.drawable.grey_border_view);
            container.setLayoutParams(layoutparams);
            container.setOrientation(LinearLayout.VERTICAL);

            final TextView dayView = new TextViewRobotMedium(this);
            // If the day cannot be parsed, the exception is dropped and the cell shows only the
            // date.
            try {
                String day = DateUtils.getDayStringFromDate(scheduleSlotList.get(i).getDateTime());
                dayView.setText(day);
                dayView.setTextSize(12);
            } catch (ParseException e) {
            }

            LinearLayout.LayoutParams dayParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dayParams.setMargins(0, 0, 0, 10);
            dayView.setGravity(Gravity.CENTER);
            dayView.setLayoutParams(dayParams);
            container.addView(dayView);

            LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView dateView = new TextViewRobotMedium(this);

            dateView.setTextSize(14);
            dateParams.setMargins(0, 0, 0, 5);
            dateView.setLayoutParams(dateParams);
            dateView.setGravity(Gravity.CENTER);

            String date = DateUtils.getDayMonthFromDate(scheduleSlotList.get(i).getDateTime());
            dateView.setText(date);
            container.addView(dateView);
            // The tag is the index that dateViewOnClick reads back to find this day's views and
            // schedule entry.
            container.setTag(i);
            if (i == currentDaySelectedPosition) {
                container.setBackgroundColor(TMSUtils.getColor(mContext, R.color.colorGreen));
                dateView.setTextColor(TMSUtils.getColor(mContext, R.color.colorWhite));
                dayView.setTextColor(TMSUtils.getColor(mContext, R.color.colorWhite));
            } else {
                container.setBackgroundResource(R.drawable.grey_border_view);
                dateView.setTextColor(TMSUtils.getColor(mContext, R.color.txtColorNormal));
                dayView.setTextColor(TMSUtils.getColor(mContext, R.color.txtColorLight));
            }
            // Cell clicks go to this activity's onClick, which forwards them to dateViewOnClick.
            container.setOnClickListener(this);
            layout.addView(container);

            dayList.add(dayView);
            dateList.add(dateView);
            containerList.add(container);
        }

        // Assumes scheduleSlotList has an entry at the selected index and that this day has at
        // least one slot; otherwise get throws IndexOutOfBoundsException.
        List<SlotsInfo> slotsInfoList = scheduleSlotList.get(currentDaySelectedPosition).getSlots();

        setTimeSlotSpinner(slotsInfoList);

        // The first slot of the highlighted day is preselected, so the create button can send
        // right away without the slot dialog being opened.
        currentTimeSlot = scheduleSlotList.get(currentDaySelectedPosition).getSlots().get(0);
        txtTimeSlot.setText(SlotsUtils.getSlotText(slotsInfoList.get(0)));
    }


    @Override
    public void onItemClick(Reasons reasons) {
        DebugUtils.printLog(TAG, "Inside onItemClick ::" + reasons.getReasonCode() + "||" + reasons.getReasonText());
        // Only records the choice; nothing else happens until the select button is pressed.
        selectedReason = reasons;
    }

    private int getDps(int dp) {
        Resources r = getResources();
        // Adds 0.5 before truncating to round to the nearest pixel: 60 dp at density 2.625 is
        // 157.5, plus 0.5 gives 158 rather than 157.
        int px = (int) (dp * r.getDisplayMetrics().density + 0.5f);
        return px;
    }

    private void setTimeSlotSpinner(List<SlotsInfo> slotList) {
        // The listeners below read this field at click time rather than the argument, so after a
        // day change all three open the new day's slots.
        this.slotList = slotList;

        // The label and both icons open the same slot dialog; setting the listeners on each call
        // replaces the earlier ones.
        txtTimeSlot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayTimeSlots(TMSRescheduleNSlotActivity.this.slotList);
            }
        });

        findViewById(R.id.imgPencil).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayTimeSlots(TMSRescheduleNSlotActivity.this.slotList);
            }
        });

        findViewById(R.id.imgTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayTimeSlots(TMSRescheduleNSlotActivity.this.slotList);
            }
        });

    }

    private void displayTimeSlots(List<SlotsInfo> slots) {

        // The dialog is created on first use and reused after that; later calls only swap in the
        // new slot list and reset the remembered position to 0.
        if (dialog == null) {
            dialog = new ListDialog(this, slots);
            dialog.setTitle("Select Time Slot");
            dialog.setOnItemClickListner(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    // The chosen row index is looked up in the highlighted day's slots in
                    // scheduleSlotList, so the dialog rows must be in the same order as that list.
                    currentTimeSlotSelectedPosition = position;
                    currentTimeSlot = scheduleSlotList.get(currentDaySelectedPosition).getSlots().get(currentTimeSlotSelectedPosition);
                    txtTimeSlot.setText(SlotsUtils.getSlotText(currentTimeSlot));
                }
            });
        } else {
            currentTimeSlotSelectedPosition = 0;
            dialog.setSlotsInfos(slots);
            dialog.notifyAdapterDataSetChange();
        }

        dialog.show();

    }

    private void performRescheduleSlots(int scheduleType, Long slotId, String scheduleDate, Integer reasonCode) {

        // orderId, updatedBy and updatedTime in epoch milliseconds are always sent, as is
        // statusReasonCode.
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", tripDetails.getOrderId());
        map.put("updatedBy", TMSUtils.getUserName());
        map.put("updatedTime", System.currentTimeMillis());

        // Scheduling date, type and slot are sent together and only with a non-empty date; the
        // no-slot path passes null to leave them out.
        if(!TextUtils.isEmpty(scheduleDate)) {
           map.put("schedulingDate", scheduleDate);
            map.put("schedulingType", scheduleType);
            map.put("schedulingSlot", slotId);
        }


        map.put("statusReasonCode", reasonCode);

        String url = AppUrls.RESCHEDULE_SCHEDULE;
        // The blocking dialog is shown before the request and hidden in onSuccess, onError or
        // onInternetFailure, which this activity receives as the request listener.
        toggleStatusProgressBar(true);
        new TMSNetworkRequest(Request.Method.POST, url, String.class, null, map, true, this, NetworkRequestCode.RESCHEDULE_SCHEDULE).execute();
    }

    @Override
    public void onSuccess(String response, NetworkRequestCode requestCode) {
        switch (requestCode) {
            case RESCHEDULE_SCHEDULE:
                toggleStatusProgressBar(false);
                DebugUtils.printLog(TAG, "RESCHEDULE_SCHEDULE:: ONSUCCESS" + response);
                switchToBaseActivity("Operation performed Successfully!!!");
                break;
        }
    }

    public void switchToBaseActivity(String message) {
        // The toast uses the application context from TMS, so it is not tied to this activity,
        // which finishes right after.
        Toast.makeText(TMS.getContext(), message, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(TMSRescheduleNSlotActivity.this, TMSHomeActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing TMSHomeActivity in the
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onError(int responseCode, String errorString, NetworkRequestCode requestCode) {
        switch (requestCode) {
            case RESCHEDULE_SCHEDULE:
                toggleStatusProgressBar(false);
                String msg = TMS.getContext().getResources().getString(R.string.error);
                // A server error also leaves the screen, showing the generic error string; the
                // server's text is only logged.
                switchToBaseActivity(msg);
                if (!TextUtils.isEmpty(errorString)) {
                    DebugUtils.printLog(TAG, "RESCHEDULE_SCHEDULE:error:" + errorString);
                }
                break;
        }
    }

    @Override
    public void onInternetFailure(String errorString, NetworkRequestCode requestCode) {

        // Unlike onError, this stays on the screen, so the button can be pressed again after the
        // toast.
        toggleStatusProgressBar(false);
        if (!TextUtils.isEmpty(errorString)) {
            Toast.makeText(mContext, errorString, Toast.LENGTH_LONG).show();
        }
    }

    protected void toggleStatusProgressBar(boolean show) {
        if (show) {
            // Each show creates a new dialog and replaces the field. The user cannot cancel it, so
            // it stays up until a callback hides it.
            mProgressDialog = ProgressDialog.show(mContext, "Please wait ...", "loading...", true);
            mProgressDialog.setCancelable(false);
        } else {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    }

    public Integer getScheduleType() {
        Integer scheduleType;
        // Pickup trips map to SCHEDULED_PICKUP; other trips map to RTO_SCHEDULED_DELIVERY when
        // flagged as RTO, and to SCHEDULED_DELIVERY otherwise.
        if ((tripDetails.getTripType() == TripType.PICK.getValue())) {
            scheduleType = SchedulingType.SCHEDULED_PICKUP.getValue();
        } else {
            if (tripDetails.getIsRTO()) {
                scheduleType = SchedulingType.RTO_SCHEDULED_DELIVERY.getValue();
            } else {
                scheduleType = SchedulingType.SCHEDULED_DELIVERY.getValue();
            }
        }
        return scheduleType;
    }

}
