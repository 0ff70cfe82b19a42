/*
 * Shows the pending cash-on-delivery transactions that the host activity hands in, with their
 * summed cash amount and a proceed button, or a "No Transaction Found!!" message when there is
 * nothing to show. The host talks to it through ICODSubmitInterface: a swipe-down calls
 * pullToRefresh, and the proceed button calls proceedToOTP with the current total. The host then
 * pushes fresh data through setAdapter and ends the refresh spinner with stopSwipeView. View
 * references are looked up in onViewCreated, and the swipe listener is wired later, in
 * onActivityCreated.
 */
package com.lannovel.tms.ui.fragment.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovel.tms.R;
import com.lannovel.tms.TMS;
import com.lannovel.tms.model.outputdao.cod.CODTransaction;
import com.lannovel.tms.ui.adapter.TMSPendingTransactionAdapter;
import com.lannovel.tms.ui.listener.ICODSubmitInterface;
import com.lannovel.tms.utils.DebugUtils;
import com.lannovel.tms.utils.TMSUtils;

import java.util.List;

public class PendingCODTransactionFragment extends Fragment implements View.OnClickListener {
    private RecyclerView mTransactionRecyclerList;
    private TMSPendingTransactionAdapter mAdapter;
    private Context mContext;
    private ICODSubmitInterface mCallback;
    private SwipeRefreshLayout mSwipeContainer;
    private TextView mCommentText;
    Button mTotalAmt;
    Button mProceed;
    /**
     * Holds the sum computed by the last valid setAdapter call. It stays 0.0 until one arrives,
     * and onClick passes it on as it is.
     */
    Double totalAmount = 0.0;
    LinearLayout mBottomContainer;
    public static final String TAG = "PendingCODTransactionFragment";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        DebugUtils.printLog(TAG, "Inside onAttach");
        mContext = context;
        // If the host does not implement ICODSubmitInterface, the cast failure is swallowed and
        // mCallback stays null. Refresh and proceed both call it without a check, so the host must
        // implement it for those actions to work.
        try {
            mCallback = (ICODSubmitInterface) mContext; // To handle fragmentCommunication
        } catch (ClassCastException e) {
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugUtils.printLog(TAG, "Inside onCreateView");
        return inflater.inflate(R.layout.fragment_pending_codtransaction, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DebugUtils.printLog(TAG, "Inside onViewcreated");
        mProceed = (Button) view.findViewById(R.id.proceed);
        mProceed.setOnClickListener(this);
        mTotalAmt = (Button) view.findViewById(R.id.txtTotalCash);
        mCommentText = (TextView) view.findViewById(R.id.txtComments);
        mBottomContainer = (LinearLayout) view.findViewById(R.id.bottomContainer);
        // The total and proceed bar stays hidden until setAdapter receives a valid list.
        mBottomContainer.setVisibility(View.GONE);

        mSwipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        mTransactionRecyclerList = (RecyclerView) view.findViewById(R.id.pendingOrdersList);
        // Tells RecyclerView that changes to the adapter's contents do not change the list's own
        // size, so it can skip a layout pass of its parent.
        mTransactionRecyclerList.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mTransactionRecyclerList.setLayoutManager(manager);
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
        // This depends on mSwipeContainer having been found in onViewCreated, which the fragment
        // lifecycle runs before onActivityCreated.
        configureSwipeView();

    }

    /**
     * The host calls this with fresh data. An invalid list, or a call before the view exists,
     * shows the "No Transaction Found" message instead. Later calls reuse the adapter of the same
     * view.
     */
    public void setAdapter(List<CODTransaction> mList) {
        DebugUtils.printLog(TAG, "Inside setAdapter");
        // A null or empty list, or a call made before the view exists, leads here. hideView,
        // showView and setCommentText all ignore null views, so an early call changes nothing on
        // screen.
        if (!TMSUtils.isValidList(mList) || mTransactionRecyclerList == null) {
            hideView(mTransactionRecyclerList);
            showView(mCommentText);
            setCommentText("No Transaction Found!!");
            hideView(mBottomContainer);
            return;
        }
        // The first valid list creates the adapter. Later lists replace the adapter's data and
        // redraw every row.
        if (mTransactionRecyclerList.getAdapter() == null) {
            mAdapter = new TMSPendingTransactionAdapter(mContext, mList);
            mTransactionRecyclerList.setAdapter(mAdapter);
        } else {
            mAdapter.setObjectList(mList);
            mAdapter.notifyDataSetChanged();
        }

        hideView(mCommentText);
        showView(mTransactionRecyclerList);
        totalAmount = TMSUtils.getTotalCODAmount(mList);
        String currency = TMS.getContext().getResources().getString(R.string.Rs);
        // The text is the currency string, a space, then Double's own text form. For example, a
        // total of 1500 shows as "1500.0" after the symbol.
        String amt = currency + " " + totalAmount;
        mTotalAmt.setText("Total Cash Handover : " + amt);
        mBottomContainer.setVisibility(View.VISIBLE);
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
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugUtils.printLog(TAG, "Inside onPause");
    }

    private void setCommentText(String aComments) {
        if (mCommentText != null) mCommentText.setText(aComments);
    }

    public void showView(View aView) {
        if (aView != null) aView.setVisibility(View.VISIBLE);
    }

    public void hideView(View aView) {
        if (aView != null) aView.setVisibility(View.GONE);
    }

    private void configureSwipeView() {
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is switched on explicitly and keeps running until the host calls
                // stopSwipeView.
                mSwipeContainer.setRefreshing(true);
                DebugUtils.printLog(TAG, "Inside onreferesh");
                mCallback.pullToRefresh();
            }
        });

        mSwipeContainer.setColorSchemeResources(R.color.colorToolbar, R.color.colorOrange, R.color.colorToolbar,
                R.color.colorOrange);
    }

    public void stopSwipeView() {
        // The null check lets the host call this before the view has been created.
        if (mSwipeContainer != null) {
            mSwipeContainer.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.proceed) {
            mCallback.proceedToOTP(totalAmount);
        }

    }
}
