package com.lannovel.tms.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.lannovel.tms.R;
import com.lannovel.tms.framework.DBHelper;
import com.lannovel.tms.model.outputdao.TripDetails;
import com.lannovel.tms.ui.adapter.TMSOrderListAdapter;
import com.lannovel.tms.ui.listener.ITripItemClick;

import java.util.List;

/**
 * The pending trips as a list of orders. A row opens TMSOrderDetailsActivity, whose result (100
 * with the new subStatus and the row's itemPosition) is applied to that row.
 */
public class TMSOrderListActivity extends AppCompatActivity implements ITripItemClick {

    private static final int REQUEST_ORDER_DETAILS = 100;
    /** Set by TMSOrderDetailsActivity when a status was changed there. */
    public static boolean isStatusChanged;
    private List<TripDetails> mOrderList;
    private TMSOrderListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tmsorder_list);
        mOrderList = DBHelper.getAllPendingTrips();
        mAdapter = new TMSOrderListAdapter(this, mOrderList, this);
        ((ListView) findViewById(R.id.lstOrders)).setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(int position, int status, String text) {
        Intent intent = new Intent(this, TMSOrderDetailsActivity.class);
        intent.putExtra("tripItem", mOrderList.get(position));
        intent.putExtra("itemPosition", position);
        startActivityForResult(intent, REQUEST_ORDER_DETAILS);
    }

    @Override
    public void onCall(String number) {
        // The order rows place their calls themselves.
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ORDER_DETAILS && resultCode == 100 && isStatusChanged && data != null && data.hasExtra("subStatus")) {
            isStatusChanged = false;
            mOrderList.get(data.getIntExtra("itemPosition", 0)).setSubStatus(data.getIntExtra("subStatus", 0));
            mAdapter.notifyDataSetChanged();
        }
    }
}
