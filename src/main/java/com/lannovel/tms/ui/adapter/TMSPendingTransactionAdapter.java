/*
 * Shows cash-on-delivery transactions as rows with two payer descriptions, the paid amount and the
 * payment date. The list is replaced through setObjectList, and rows come from the
 * row_pending_transaction layout.
 */
package com.lannovel.tms.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannovel.tms.R;
import com.lannovel.tms.TextViewRobotMedium;
import com.lannovel.tms.model.outputdao.cod.CODTransaction;
import com.lannovel.tms.utils.DateUtils;

import java.util.List;

public class TMSPendingTransactionAdapter extends RecyclerView.Adapter<TMSPendingTransactionAdapter.TMSPendingTransactionHolder> {
    private Context context;
    private List<CODTransaction> objectList;

    public List<CODTransaction> getObjectList() {
        return objectList;
    }

    /**
     * Only swaps the reference; callers must notify the adapter for the RecyclerView to redraw.
     */
    public void setObjectList(List<CODTransaction> objectList) {
        this.objectList = objectList;
    }

    public TMSPendingTransactionAdapter(Context context, List<CODTransaction> objectList) {
        this.context = context;
        this.objectList = objectList;
    }

    @Override
    public TMSPendingTransactionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_pending_transaction, parent, false);
        return new TMSPendingTransactionHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TMSPendingTransactionHolder holder, int position) {
        CODTransaction codTransaction = objectList.get(position);
        // When a description is null, the view is cleared of the text a reused row had.
        if (codTransaction.getPayerDescription1()!=null) {
            holder.adId.setText(codTransaction.getPayerDescription1());
        } else {
            holder.adId.setText("");
        }
        if (codTransaction.getPayerDescription2()!=null) {
            holder.adDescription.setText(codTransaction.getPayerDescription2());
        } else {
            holder.adDescription.setText("");
        }
        // Appending "" makes a String of the amount, so the text overload of setText is used
        // instead of the resource-id one.
        holder.paymentAmount.setText(codTransaction.getPaidAmount()+"");
        // The payment date is held in milliseconds and formatted for display by DateUtils.
        holder.paymentDate.setText(DateUtils.getDateFromMillSecond(codTransaction.getPaymentDate()));
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return objectList == null ? 0 : objectList.size();
    }

    public class TMSPendingTransactionHolder extends RecyclerView.ViewHolder {
        public TextViewRobotMedium adId;
        public TextViewRobotMedium adDescription;
        public TextViewRobotMedium paymentAmount;
        public TextViewRobotMedium paymentDate;

        public TMSPendingTransactionHolder(View view) {
            super(view);
            adId = (TextViewRobotMedium) view.findViewById(R.id.tvAdId);
            adDescription = (TextViewRobotMedium) view.findViewById(R.id.tvAdDescription);
            paymentDate = (TextViewRobotMedium) view.findViewById(R.id.tvPaymentDate);
            paymentAmount = (TextViewRobotMedium) view.findViewById(R.id.tvPaymentAmount);
        }

    }
}
