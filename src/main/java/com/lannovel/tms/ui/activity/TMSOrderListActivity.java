package com.lannovel.tms.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.lannovel.tms.R;
import com.lannovel.tms.framework.DBHelper;
import com.lannovel.tms.framework.network.utils.AppUrls;
import com.lannovel.tms.model.constants.NetworkRequestCode;
import com.lannovel.tms.model.outputdao.TripDetails;
import com.lannovel.tms.ui.adapter.TMSOrderListAdapter;
import com.lannovel.tms.ui.asynctask.TMSNetworkRequest;
import com.lannovel.tms.ui.listener.INetworkRequestListener;
import com.lannovel.tms.ui.listener.ITripItemClick;
import com.lannovel.tms.utils.TMSUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pending trips as a list of orders. A row opens TMSOrderDetailsActivity, whose result (100
 * with the new subStatus and the row's itemPosition) is applied to that row. A status changed
 * there without such a result (the screen was left with Back) fetches the trips again.
 */
public class TMSOrderListActivity extends AppCompatActivity implements ITripItemClick, INetworkRequestListener {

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
        if (requestCode == REQUEST_ORDER_DETAILS && isStatusChanged) {
            isStatusChanged = false;
            if (resultCode == 100 && data != null && data.hasExtra("subStatus")) {
                mOrderList.get(data.getIntExtra("itemPosition", 0)).setSubStatus(data.getIntExtra("subStatus", 0));
                mAdapter.notifyDataSetChanged();
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("userId", TMSUtils.getUserID());
                new TMSNetworkRequest(Request.Method.GET, AppUrls.GET_TRIP, String.class, null, params, true, this,
                        NetworkRequestCode.GET_TRIP).execute();
            }
        }
    }

    @Override
    public void onSuccess(String response, NetworkRequestCode requestCode) {
        DBHelper.saveTrips(Arrays.asList(new Gson().fromJson(response, TripDetails[].class)));
        mOrderList.clear();
        mOrderList.addAll(DBHelper.getAllPendingTrips());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(int errorCode, String errorMessage, NetworkRequestCode requestCode) {
        Toast.makeText(this, getString(R.string.error), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onInternetFailure(String errorMessage, NetworkRequestCode requestCode) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }
}
