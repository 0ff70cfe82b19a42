/*
 * Shows the physical inspection checklist for a trip and, once confirmed, saves it and moves the
 * host activity on to the functional check. The trip id from the arguments loads the checklist
 * through InspectionUtils. The adapter pushes edits back through sendInspectionResult, and Done
 * saves that list as PHYSICAL. When no item's result is true, a confirmation dialog runs the same
 * save and hand-off, but only on yes.
 */
package com.lannovel.tms.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lannovel.tms.R;
import com.lannovel.tms.model.constants.InspectionType;
import com.lannovel.tms.stq.model.outputdao.TripInspections;
import com.lannovel.tms.ui.adapter.TMSInspectionRecyclerViewAdapter;
import com.lannovel.tms.ui.listener.IInspectItemClick;
import com.lannovel.tms.ui.listener.IInspectionListener;
import com.lannovel.tms.utils.DebugUtils;
import com.lannovel.tms.utils.InspectionUtils;
import com.lannovel.tms.utils.TMSUtils;

import java.util.List;

public class TMSPhysicalInspectionFragment extends Fragment implements View.OnClickListener , IInspectItemClick {
    public static final String TAG = "TMSPhysicalInspectionFragment";
    private Context mContext;
    private View mFragmentView;
    private RecyclerView mInspectionList;
    private Button mDone;
    private Bundle mBundle;
    /**
     * Loaded per trip and replaced by each sendInspectionResult. This is the list checkInspection
     * reads and saveInspection stores.
     */
    List<TripInspections> inspectionObjectList;
    /**
     * Stays null if the host activity does not implement IInspectionListener.
     */
    private IInspectionListener mCallback;
    /**
     * Turned into a string, this value keys the stored inspections for both loading and saving.
     */
    long tripId;
    private TMSInspectionRecyclerViewAdapter mAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        DebugUtils.printLog(TAG, "Inside onAttach");
        this.mContext = context;
        try {
            mCallback = (IInspectionListener) this.mContext;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugUtils.printLog(TAG, "Inside onCreateView");
        return inflater.inflate(R.layout.fragment_tmsphysical_inspection, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DebugUtils.printLog(TAG, "Inside onViewcreated");
    }



    /**
     * Sets the layout manager and fills mInspectionList, which setAdapter needs to be non-null.
     */
    private void configureInspectionList() {
        mInspectionList = (RecyclerView) mFragmentView.findViewById(R.id.inspectionList);
        mInspectionList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mInspectionList.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugUtils.printLog(TAG, "Inside onActivityCreated");
        mBundle = getArguments();
        mFragmentView = getView();
        // Runs before setAdapter, otherwise the adapter would never be attached.
        configureInspectionList();
        mDone = (Button) mFragmentView.findViewById(R.id.btnDone);
        mDone.setOnClickListener(this);

        // Without arguments no checklist is loaded, yet Done still saves whatever the list holds
        // under trip id 0.
        if(mBundle != null) {
            tripId = mBundle.getLong("tripId");
            inspectionObjectList = InspectionUtils.getPhysicalInspection(String.valueOf(tripId));
            setAdapter(inspectionObjectList);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnDone:
                proceed();
                break;
        }
    }

    /**
     * The save always comes before proceedToFunctionalCheck, both here and in the dialog's yes
     * button.
     */
    private void proceed() {
        if(checkInspection()) {
            InspectionUtils.saveInspection(inspectionObjectList,String.valueOf(tripId), InspectionType.PHYSICAL);
            mCallback.proceedToFunctionalCheck();
        } else{
            displayDialog("Alert","Are you sure customer mobile has no defect?");
        }
    }

    /**
     * The no button leaves the screen unchanged, so the user can keep editing.
     */
    public void displayDialog(String title,String message){
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        InspectionUtils.saveInspection(inspectionObjectList,String.valueOf(tripId), InspectionType.PHYSICAL);
                        mCallback.proceedToFunctionalCheck();
                    }})
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();

    }


    /**
     * Returns at the first item whose result is true. For results false, false, true it returns
     * true at the third item, and a null or empty list returns false, which leads to the dialog.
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

    /**
     * Does nothing when the list is not valid or the RecyclerView is missing. The first call
     * builds the adapter, and later calls swap its list and refresh.
     */
    public void setAdapter(List<TripInspections> inspectionObjectList) {
        DebugUtils.printLog(TAG, "Inside setTripAdapter");
        if(TMSUtils.isValidList(inspectionObjectList) && mInspectionList != null) {
            if(mAdapter == null) {
                mAdapter = new TMSInspectionRecyclerViewAdapter(mContext, inspectionObjectList, this);
                mInspectionList.setAdapter(mAdapter);
            }else {
                mAdapter.setList(inspectionObjectList);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void inspectImage(int position) {
        // do nothing
    }

    @Override
    public void sendInspectionResult(List<TripInspections> inspectionObjectList) {
        DebugUtils.printLog(TAG, "inside sendInspectionResult");
        this.inspectionObjectList = inspectionObjectList;

    }
}
