/*
 * Builds the rows of a trip list for a ListView, one card per TripDetails, showing the time slot,
 * product image, ad or order ID, status, pickup or drop address and two buttons. A row's colours
 * and action label are chosen from the trip type, the isCompleted flag given at construction and
 * the trip's sub-status as classified by TMSUtils. Clicks go back to the ITripItemClick listener.
 * The call button passes the relevant location's mobile number. The action button passes the row
 * position, the sub-status and the label it showed.
 */
package com.lannovel.tms.ui.adapter;

import android.content.Context;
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

public class TMSTripListAdapter extends BaseAdapter {
    private ITripItemClick listener;
    private Context context;
    /**
     * Set once per adapter; when true, every pickup or drop row gets the grey View styling and no
     * call button. It is unboxed in getView, so it must not be null.
     */
    private Boolean isCompleted;
    /**
     * Held by reference; after setTripList swaps it, getCount and getView read whichever list is
     * current.
     */
    private List<TripDetails> tripList;

    public TMSTripListAdapter(Context context, List<TripDetails> tripList, ITripItemClick listener, Boolean isCompleted) {
        this.listener = listener;
        this.context = context;
        this.tripList = tripList;
        this.isCompleted = isCompleted;
    }

    public List<TripDetails> getTripList() {
        return tripList;
    }

    public void setTripList(List<TripDetails> tripList) {
        this.tripList = tripList;
    }

    @Override
    public int getCount() {
        return tripList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Each call inflates a new row rather than reusing the view passed in, so any view left
        // unset below keeps its layout default.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_trip_list, viewGroup, false);
        ImageView productImage = (ImageView) rowView.findViewById(R.id.itemImage);
        TextView adId = (TextView) rowView.findViewById(R.id.adId);
        TextViewRobotMedium adTitle = (TextViewRobotMedium) rowView.findViewById(R.id.adTitle);
        TextViewRobotMedium delivery = (TextViewRobotMedium) rowView.findViewById(R.id.delivery);
        TextViewRobotMedium orderStatus = (TextViewRobotMedium) rowView.findViewById(R.id.tvStatus);
        TextViewRobotMedium address = (TextViewRobotMedium) rowView.findViewById(R.id.address);
        TextViewRobotMedium orderType = (TextViewRobotMedium) rowView.findViewById(R.id.tvOrderType);
        TextViewRobotMedium titleSlot = (TextViewRobotMedium) rowView.findViewById(R.id.titleSlot);

        final TripDetails tripItem = tripList.get(position);

        // Both times must be non-empty and at least five characters long, since only their first
        // five characters are kept; for example "09:30:00" and "11:00:00" give "09:30 - 11:00". If
        // either time is empty, the slot text keeps its layout value.
        if(!TextUtils.isEmpty(tripItem.getTripStartTime()) && !TextUtils.isEmpty(tripItem.getTripEndTime())) {
            delivery.setText(tripItem.getTripStartTime().substring(0, 5) + " - " + tripItem.getTripEndTime().substring(0, 5));
        }
        // Without an image URL the ImageView keeps whatever the layout gives it.
        if(!TextUtils.isEmpty(tripItem.getProductImage())) {
            Picasso.with(context).load(tripItem.getProductImage()).into(productImage);
        }

        // Only this branch changes the label text; other order types keep the layout's label and
        // show the ad ID instead.
        if(tripItem.getOrderType() == 5) {
            adTitle.setText("Order ID");
            adId.setText(tripItem.getOrderId() + "");
        } else {
            adId.setText(tripItem.getAdId() + "");
        }

        orderStatus.setText(TMSUtils.getOrderStatus(tripItem.getOrderStatus()));

        final String mobileNo;
        // Any trip type other than PICK is laid out as a drop and reads the drop location, so that
        // location must be non-null for such trips.
        if(tripItem.getTripType() == TripType.PICK.getValue()) {
            final LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.llTypeConatiner);
            orderType.setText("P");
            titleSlot.setText(TMS.getContext().getResources().getString(R.string.txt_picked_time));
            layout.setBackgroundResource(R.drawable.bg_pickup_circle);
            address.setText(tripItem.getPickupLocation().getAddress() + " , " + tripItem.getPickupLocation().getCityName() + ", " + tripItem.getPickupLocation().getPincode());
            mobileNo = tripItem.getPickupLocation().getMobileNo();
        } else {
            final LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.llTypeConatiner);
            orderType.setText("D");
            titleSlot.setText(TMS.getContext().getResources().getString(R.string.txt_delivery_time));
            layout.setBackgroundResource(R.drawable.bg_deliver_circle);
            address.setText(tripItem.getDropLocation().getAddress() + " , " + tripItem.getDropLocation().getCityName() + ", " + tripItem.getDropLocation().getPincode());
            mobileNo = tripItem.getDropLocation().getMobileNo();
        }

        Button callCustomer = (Button) rowView.findViewById(R.id.callCustomer);
        // Completed lists hide the call button. Otherwise a click forwards the mobile number of
        // the pickup or drop location chosen above.
        if(!isCompleted) {
            callCustomer.setVisibility(View.VISIBLE);
            callCustomer.setOnClickListener(new View.OnClickListener() {
                final String customerNumber = mobileNo;
                @Override
                public void onClick(View view) {
                    listener.onCall(customerNumber);
                }
            });
        } else {
            callCustomer.setVisibility(View.GONE);
        }

        Button startTrip = (Button) rowView.findViewById(R.id.startTrip);

        // This View label is what clickedText carries when the trip type is neither PICK nor DROP.
        // In that case the button's text and background and the card colour are never set and keep
        // the layout's values.
        String buttonText = TMS.getContext().getResources().getString(R.string.txt_view);

        CardView card = (CardView) rowView.findViewById(R.id.card_view);

        // Branches are tried in order, so a completed list overrides any sub-status. For an active
        // pickup, the completed check is tried before the intermediate check, and that before the
        // started check; anything else falls back to grey View.
        if(tripItem.getTripType() == TripType.PICK.getValue()) {
            if(isCompleted) {
                buttonText = TMS.getContext().getResources().getString(R.string.txt_view);
                startTrip.setText(buttonText);
                startTrip.setBackgroundResource(R.drawable.rounded_grey_button);
                card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorLightBlue));
            } else if(TMSUtils.isPickupCompleted(tripItem.getSubStatus())) {
                buttonText = TMS.getContext().getResources().getString(R.string.txt_view);
                startTrip.setText(buttonText);
                startTrip.setBackgroundResource(R.drawable.rounded_grey_button);
                card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorLightBlue));
            } else if(TMSUtils.isPickupIntermediate(tripItem.getSubStatus())) {
                buttonText = TMS.getContext().getResources().getString(R.string.txt_view);
                startTrip.setText(buttonText);
                startTrip.setBackgroundResource(R.drawable.round_orange_button);
                card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorLightOrange));
            } else if(TMSUtils.isPickupStarted(tripItem.getSubStatus())) {
                buttonText = TMS.getContext().getResources().getString(R.string.txt_start);
                startTrip.setText(buttonText);
                startTrip.setBackgroundResource(R.drawable.round_green_button);
                card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorLightGreen));
            } else {
                buttonText = TMS.getContext().getResources().getString(R.string.txt_view);
                startTrip.setText(buttonText);
                startTrip.setBackgroundResource(R.drawable.rounded_grey_button);
                card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorLightBlue));
            }
        } else if(tripItem.getTripType() == TripType.DROP.getValue()) {
            if(isCompleted) {
                buttonText = TMS.getContext().getResources().getString(R.string.txt_view);
                startTrip.setText(buttonText);
                startTrip.setBackgroundResource(R.drawable.rounded_grey_button);
                card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorLightBlue));
            } else if(TMSUtils.isHubInPath(tripItem) && TMSUtils.isSingleDeliveryStarted(tripItem.getSubStatus())) {
                buttonText = TMS.getContext().getResources().getString(R.string.txt_start);
                startTrip.setText(buttonText);
                startTrip.setBackgroundResource(R.drawable.round_green_button);
                card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorLightGreen));
            } else if (TMSUtils.isDeliveryCompleted(tripItem.getSubStatus())) {
                buttonText = TMS.getContext().getResources().getString(R.string.txt_view);
                startTrip.setText(buttonText);
                startTrip.setBackgroundResource(R.drawable.rounded_grey_button);
                card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorLightBlue));
            } else if (TMSUtils.isDeliveryIntermediate(tripItem.getSubStatus())) {
                buttonText = TMS.getContext().getResources().getString(R.string.txt_view);
                startTrip.setText(buttonText);
                startTrip.setBackgroundResource(R.drawable.round_orange_button);
                card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorLightOrange));
            } else if (TMSUtils.isDeliveryStarted(tripItem.getSubStatus())) {
                buttonText = TMS.getContext().getResources().getString(R.string.txt_start);
                startTrip.setText(buttonText);
                startTrip.setBackgroundResource(R.drawable.round_green_button);
                card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorLightGreen));
            } else {
                buttonText = TMS.getContext().getResources().getString(R.string.txt_view);
                startTrip.setText(buttonText);
                startTrip.setBackgroundResource(R.drawable.rounded_grey_button);
                card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorLightBlue));
            }
        }
        // The label is passed on click so the listener can tell a Start press from a View press
        // for the same position and sub-status.
        final String clickedText = buttonText;
        startTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(position, tripItem.getSubStatus(), clickedText);
            }
        });

        return rowView;
    }
}
