/*
 * Builds each row of a list of pickup and delivery trips, inflating a new row on every call
 * without reusing convertView. The trip type decides whether the pickup or the drop location
 * supplies the address and phone number. The sub status, checked through TMSUtils, picks the
 * action button's label and the colours of both the button and the card. The call button dials the
 * customer with ACTION_CALL, and the action button reports position, sub status and label to the
 * ITripItemClick listener.
 */
package com.lannovel.tms.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovel.tms.R;
import com.lannovel.tms.TMS;
import com.lannovel.tms.TextViewRobotMedium;
import com.lannovel.tms.model.constants.TripType;
import com.lannovel.tms.model.outputdao.TripDetails;
import com.lannovel.tms.ui.listener.ITripItemClick;
import com.lannovel.tms.utils.TMSUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TMSOrderListAdapter extends BaseAdapter {

    private Context context;
    private List<TripDetails> orderList;
    private ITripItemClick listener;
     public TMSOrderListAdapter(Context context, List<TripDetails> orderList, ITripItemClick listener) {
        this.listener = listener;
        this.context = context;
        this.orderList = orderList;
    }

    @Override
    public int getCount() {
        return orderList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
         final String customerNumber;
        // A fresh row is inflated on every call because convertView is never reused.
        View rowView = inflater.inflate(R.layout.row_trip_list, parent, false);
        ImageView itemImage = (ImageView) rowView.findViewById(R.id.itemImage);
        TextView adId  =  (TextView) rowView.findViewById(R.id.adId);
        TextViewRobotMedium tvDelivery = (TextViewRobotMedium) rowView.findViewById(R.id.delivery);
        TextViewRobotMedium tvStatus = (TextViewRobotMedium) rowView.findViewById(R.id.tvStatus);
        TextViewRobotMedium tvAddress = (TextViewRobotMedium) rowView.findViewById(R.id.address);
        TextViewRobotMedium tvOrderType = (TextViewRobotMedium) rowView.findViewById(R.id.tvOrderType);
        TextViewRobotMedium titleSlot = (TextViewRobotMedium) rowView.findViewById(R.id.titleSlot);
        final TripDetails tripItem = orderList.get(position);
         if (!TextUtils.isEmpty(tripItem.getTripStartTime()) && !TextUtils.isEmpty(tripItem.getTripEndTime())) {
             // Shows the first five characters of each time, for example "09:30:00" and "11:00:00"
             // give "09:30 - 11:00". Both times must be non-empty, and each needs at least five
             // characters for substring to succeed.
             tvDelivery.setText(tripItem.getTripStartTime().substring(0,5) + " - " + tripItem.getTripEndTime().substring(0,5));
         }
        // The product image is loaded only when a URL is present; otherwise the ImageView keeps
        // what the layout gives it.
        if (!TextUtils.isEmpty(tripItem.getProductImage()))
            Picasso.with(context).load(tripItem.getProductImage()).into(itemImage);
        // Appending "" turns the id into a String, so setText takes the text overload rather than
        // the one that reads an int as a resource id.
        adId.setText(tripItem.getAdId()+"");
        tvStatus.setText(TMSUtils.getOrderStatus(tripItem.getOrderStatus()));
        // Any type other than PICK falls into the delivery branch here and takes its label, badge
        // and drop location.
        if(tripItem.getTripType() == TripType.PICK.getValue()){
            LinearLayout llTypeConatiner = (LinearLayout)rowView.findViewById(R.id.llTypeConatiner);
            tvOrderType.setText("P");
            titleSlot.setText(TMS.getContext().getResources().getString(R.string.txt_picked_time));llTypeConatiner.setBackgroundResource(R.drawable.bg_pickup_circle);
            // The address reads as "address , city, pincode"; this line requires a non-null pickup
            // location.
            tvAddress.setText(tripItem.getPickupLocation().getAddress() +" , "+ tripItem.getPickupLocation().getCityName()+", " + tripItem.getPickupLocation().getPincode());
            // customerNumber is final so the call button's listener can capture it.
            customerNumber= tripItem.getPickupLocation().getMobileNo();
        } else{
            LinearLayout llTypeConatiner = (LinearLayout)rowView.findViewById(R.id.llTypeConatiner);
            tvOrderType.setText("D");
            titleSlot.setText(TMS.getContext().getResources().getString(R.string.txt_delivery_time));
            llTypeConatiner.setBackgroundResource(R.drawable.bg_deliver_circle);
            tvAddress.setText(tripItem.getDropLocation().getAddress()+" , "+ tripItem.getDropLocation().getCityName()+", " + tripItem.getDropLocation().getPincode());
            customerNumber= tripItem.getDropLocation().getMobileNo();
        }
        Button btnCallCustomer = (Button) rowView.findViewById(R.id.callCustomer);
        btnCallCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly, which requires the CALL_PHONE permission.
                // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
                // Activity.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                callIntent.setData(Uri.parse("tel:" + customerNumber));
                context.startActivity(callIntent);
            }
        });
        Button startTrip=(Button)rowView.findViewById(R.id.startTrip);
        // The default label is used when the trip type is neither PICK nor DROP; in that case the
        // button and card keep the look the layout gives them.
        String btnText=TMS.getContext().getResources().getString(R.string.txt_view);
        CardView cardView = (CardView) rowView.findViewById(R.id.card_view);

        if(tripItem.getTripType() == TripType.PICK.getValue()) {
            // The checks run in order and the first match wins: completed gives a grey "view"
            // button on a light blue card, intermediate an orange "view" on light orange, started
            // a green "start" on light green, and anything else the same as completed.
            if (TMSUtils.isPickupCompleted(tripItem.getSubStatus())){
                btnText=TMS.getContext().getResources().getString(R.string.txt_view);
                startTrip.setText(btnText);
                startTrip.setBackgroundResource(R.drawable.rounded_grey_button);
                cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorLightBlue));
            } else if (TMSUtils.isPickupIntermediate(tripItem.getSubStatus())) {
                btnText=TMS.getContext().getResources().getString(R.string.txt_view);
                startTrip.setText(btnText);
                startTrip.setBackgroundResource(R.drawable.round_orange_button);
                cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorLightOrange));
            } else if (TMSUtils.isPickupStarted(tripItem.getSubStatus())) {
                btnText=TMS.getContext().getResources().getString(R.string.txt_start);
                startTrip.setText(btnText);
                startTrip.setBackgroundResource(R.drawable.round_green_button);
                cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorLightGreen));
            } else {
                btnText=TMS.getContext().getResources().getString(R.string.txt_view);
                startTrip.setText(btnText);
                startTrip.setBackgroundResource(R.drawable.rounded_grey_button);
                cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorLightBlue));
            }
        }else if(tripItem.getTripType()==TripType.DROP.getValue()) {
            // Delivery trips follow the same order and styling, using the delivery status checks.
            if (TMSUtils.isDeliveryCompleted(tripItem.getSubStatus())){
                btnText= TMS.getContext().getResources().getString(R.string.txt_view);
                startTrip.setText(btnText);
                startTrip.setBackgroundResource(R.drawable.rounded_grey_button);
                cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorLightBlue));
            } else if (TMSUtils.isDeliveryIntermediate(tripItem.getSubStatus())) {
                btnText=TMS.getContext().getResources().getString(R.string.txt_view);
                startTrip.setText(btnText);
                startTrip.setBackgroundResource(R.drawable.round_orange_button);
                cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorLightOrange));
            } else if (TMSUtils.isDeliveryStarted(tripItem.getSubStatus())) {
                btnText=TMS.getContext().getResources().getString(R.string.txt_start);
                startTrip.setText(btnText);
                startTrip.setBackgroundResource(R.drawable.round_green_button);
                cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorLightGreen));
            } else {
                btnText= TMS.getContext().getResources().getString(R.string.txt_view);
                startTrip.setText(btnText);
                startTrip.setBackgroundResource(R.drawable.rounded_grey_button);
                cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorLightBlue));
            }
        }
        // A final copy of the label, so the click listener can capture it.
        final String buttonText=btnText;
        startTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action when button clicked
                listener.onItemClick(position, tripItem.getSubStatus(), buttonText);
            }
        });
        return rowView;
    }

 }
