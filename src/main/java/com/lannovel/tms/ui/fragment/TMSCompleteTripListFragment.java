/*
 * Lists completed trips read from DBHelper in a RecyclerView, or shows a no-trips message when
 * none come back. setCompleteTripAdapter reloads the data in onResume and after any activity
 * result. It builds the adapter the first time the current RecyclerView is filled, and later only
 * swaps the adapter's list. Tapping a row opens TMSTripDetailsActivity with that row's
 * TripDetails. The context saved in onAttach is used to build the layout manager and the adapter.
 */
package com.lannovel.tms.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannovel.tms.R;
import com.lannovel.tms.framework.DBHelper;
import com.lannovel.tms.model.outputdao.TripDetails;
import com.lannovel.tms.ui.activity.TMSTripDetailsActivity;
import com.lannovel.tms.ui.adapter.TMSTripRecyclerViewAdapter;
import com.lannovel.tms.ui.listener.ITripItemClick;
import com.lannovel.tms.utils.DebugUtils;
import com.lannovel.tms.utils.TMSUtils;

import java.util.List;

public class TMSCompleteTripListFragment extends Fragment implements ITripItemClick {

    /**
     * Tag written with every lifecycle log line.
     */
    public static final String TAG = "TMSCompleteTripListFragment";
    private TMSTripRecyclerViewAdapter mRVAdapter;
    private RecyclerView mTripRecyclerList;
    private TextView mCommentText;
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        DebugUtils.printLog(TAG, "Inside onAttach");
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugUtils.printLog(TAG, "Inside onCreateView");
        View view = inflater.inflate(R.layout.fragment_tmscomplete_trip_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DebugUtils.printLog(TAG, "Inside onViewcreated");
        mCommentText = (TextView) view.findViewById(R.id.txtCompleteComments);
        mTripRecyclerList = (RecyclerView) view.findViewById(R.id.tripCompleteRecyclerView);
        // Tells the RecyclerView that adapter changes do not change its own size, so it can skip
        // resizing itself when the data changes.
        mTripRecyclerList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mTripRecyclerList.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugUtils.printLog(TAG, "Inside onActivityResult");
        // The list is reloaded whatever the request or result code is.
        setCompleteTripAdapter();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugUtils.printLog(TAG, "Inside onActivityCreated");
    }

    public void setCompleteTripAdapter() {
        List<TripDetails> tripDetailsList = DBHelper.getAllCompletedTrips();
        // When the list fails TMSUtils.isValidList, or no view exists yet so mTripRecyclerList is
        // null, the empty-state branch runs instead. Its null-safe helpers make that harmless
        // before onViewCreated.
        if (TMSUtils.isValidList(tripDetailsList) && mTripRecyclerList != null) {
            // The adapter is created once for each view. Later refreshes swap its list and notify,
            // so the scroll state is kept.
            if (mTripRecyclerList.getAdapter() == null) {
                mRVAdapter = new TMSTripRecyclerViewAdapter(mContext, tripDetailsList, this, true);
                mTripRecyclerList.setAdapter(mRVAdapter);
            } else {
                // mRVAdapter is non-null here because the branch above is the only place an
                // adapter is put on the RecyclerView.
                mRVAdapter.setTripList(tripDetailsList);
                mRVAdapter.notifyDataSetChanged();
            }
            hideView(mCommentText);
            showView(mTripRecyclerList);
        } else {
            // On a later refresh that finds no trips, the old adapter stays attached, hidden, and
            // still holds the previous list.
            hideView(mTripRecyclerList);
            showView(mCommentText);
            setCommentText("No Completed Trip Found!!");
        }
    }

    private void setCommentText(String text) {
        if (mCommentText != null) {
            mCommentText.setText(text);
        }
    }

    public void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * GONE takes the view out of the layout, so the visible view gets its space.
     */
    public void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCall(String contact_num) {
    }

    @Override
    public void onItemClick(int position, int status, String text) {
        // Position indexes the adapter's current list, so a stale or out-of-range position throws
        // IndexOutOfBoundsException. A null entry is skipped without opening anything.
        TripDetails tripItem = mRVAdapter.getTripList().get(position);
        if (tripItem != null) {
            openDetailPage(position);
        }
    }


    public void openDetailPage(int position) {
        Intent i = new Intent(getActivity(), TMSTripDetailsActivity.class);
        // The trip goes as an extra under the "tripItem" key, so TripDetails must be Parcelable or
        // Serializable for this putExtra call to compile.
        i.putExtra("tripItem", mRVAdapter.getTripList().get(position));
        startActivity(i);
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
        // The first load happens here, since onViewCreated only sets up the layout. Coming back to
        // this fragment, for example from the detail page, reloads the trips from the database.
        setCompleteTripAdapter();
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
}
