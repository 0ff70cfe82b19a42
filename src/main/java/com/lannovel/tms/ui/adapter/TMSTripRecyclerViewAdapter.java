/*
 * Binds TripDetails to recycled card rows in a RecyclerView, showing a time slot, product image,
 * ad or order ID, status, pickup or drop address, a call button and an action button.
 * onCreateViewHolder inflates a row and the holder looks up its views once; onBindViewHolder then
 * fills them for each position. Because holders are reused, every field is set on each bind, with
 * fallbacks such as an empty slot text or the default logo image. The action button's label and
 * background and the card colour are worked out first from trip type, the isCompleted flag and
 * sub-status, then applied together.
 */
package com.lannovel.tms.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannovel.tms.R;
import com.lannovel.tms.TMS;
import com.lannovel.tms.TextViewRobotMedium;
import com.lannovel.tms.model.constants.TripType;
import com.lannovel.tms.model.outputdao.TripDetails;
import com.lannovel.tms.ui.listener.ITripItemClick;
import com.lannovel.tms.utils.DebugUtils;
import com.lannovel.tms.utils.TMSUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TMSTripRecyclerViewAdapter extends RecyclerView.Adapter<TMSTripRecyclerViewAdapter.TMSTripViewHolder> {
    private ITripItemClick listener;
    private Context context;
    private Boolean isCompleted;
    private List<TripDetails> tripList;

    /**
     * Caches the row's views once at creation so that binding a position does no view lookups.
     */
    public class TMSTripViewHolder extends RecyclerView.ViewHolder {
        public TextViewRobotMedium adId, adTitle, delivery, orderStatus, address, orderType, titleSlot;
        ImageView productImage;
        Button startTrip, callCustomer;
        CardView card;
        LinearLayout typeContainer;

        public TMSTripViewHolder(View view) {
            super(view);
            productImage = (ImageView) view.findViewById(R.id.itemImage);
            adId = (TextViewRobotMedium) view.findViewById(R.id.adId);
            adTitle = (TextViewRobotMedium) view.findViewById(R.id.adTitle);
            delivery = (TextViewRobotMedium) view.findViewById(R.id.delivery);
            orderStatus = (TextViewRobotMedium) view.findViewById(R.id.tvStatus);
            address = (TextViewRobotMedium) view.findViewById(R.id.address);
            orderType = (TextViewRobotMedium) view.findViewById(R.id.tvOrderType);
            titleSlot = (TextViewRobotMedium) view.findViewById(R.id.titleSlot);

            startTrip = (Button) view.findViewById(R.id.startTrip);
            card = (CardView) view.findViewById(R.id.card_view);
            typeContainer = (LinearLayout) view.findViewById(R.id.llTypeConatiner);
            callCustomer = (Button) view.findViewById(R.id.callCustomer);
        }
    }

    public TMSTripRecyclerViewAdapter(Context context, List<TripDetails> tripList, ITripItemClick listener, Boolean isCompleted) {
        this.listener = listener;
        this.context = context;
        this.tripList = tripList;
        this.isCompleted = isCompleted;
    }

    @Override
    public TMSTripRecyclerViewAdapter.TMSTripViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_trip_list, parent, false);
        return new TMSTripViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final TMSTripViewHolder holder, final int position) {
        // Requires a trip at this position; the RTO flag is only logged and does not affect the
        // row.
        final TripDetails tripItem = tripList.get(position);
        DebugUtils.printLog("ISRTO",""+tripItem.getIsRTO());

        // Both times must be at least five characters long, since only their first five are kept;
        // "09:30:00" and "11:00:00" become "09:30 - 11:00". Clearing the text otherwise stops a
        // reused holder from showing the previous trip's slot.
        if (!TextUtils.isEmpty(tripItem.getTripStartTime()) && !TextUtils.isEmpty(tripItem.getTripEndTime())) {
            String firstSlot = tripItem.getTripStartTime().substring(0,5);
            String secondSlot = tripItem.getTripEndTime().substring(0,5);

            holder.delivery.setText(firstSlot + " - " + secondSlot);
        } else {
            holder.delivery.setText("");
        }
        if (!TextUtils.isEmpty(tripItem.getProductImage())) {
            Picasso.with(context).load(tripItem.getProductImage()).into(holder.productImage);
        } else {
            // Loading the default logo replaces any image left from the trip this holder showed
            // before.
            Picasso.with(context).load(R.drawable.doorstep_logo).into(holder.productImage);
        }

        // Order type 5 shows the order ID under an "Order ID" label, and other types show the ad
        // ID under the layout's "Ad ID" label.
        if (tripItem.getOrderType() == 5) {
            holder.adTitle.setText("Order ID");
            holder.adId.setText(tripItem.getOrderId() + "");
        } else {
            holder.adTitle.setText(R.string.txt_ad_id);
            holder.adId.setText(tripItem.getAdId() + "");
        }

        holder.orderStatus.setText(TMSUtils.getOrderStatus(tripItem.getOrderStatus()));

        final String mobileNo;
        // Every type other than PICK is laid out as a drop, so the drop location must be non-null
        // for those trips.
        if (tripItem.getTripType() == TripType.PICK.getValue()) {
            holder.orderType.setText("P");
            holder.titleSlot.setText(TMS.getContext().getResources().getString(R.string.txt_picked_time));
            holder.typeContainer.setBackgroundResource(R.drawable.bg_pickup_circle);
            holder.address.setText(tripItem.getPickupLocation().getAddress() + " , " + tripItem.getPickupLocation().getCityName() + ", " + tripItem.getPickupLocation().getPincode());
            mobileNo = tripItem.getPickupLocation().getMobileNo();
        } else {
            holder.orderType.setText("D");
            holder.titleSlot.setText(TMS.getContext().getResources().getString(R.string.txt_delivery_time));
            holder.typeContainer.setBackgroundResource(R.drawable.bg_deliver_circle);
            holder.address.setText(tripItem.getDropLocation().getAddress() + " , " + tripItem.getDropLocation().getCityName() + ", " + tripItem.getDropLocation().getPincode());
            mobileNo = tripItem.getDropLocation().getMobileNo();
        }

        // isCompleted is unboxed here and must not be null. When it is false, the click listener
        // is attached again on each bind, so it carries this trip's number rather than the
        // previous one's.
        if (!isCompleted) {
            holder.callCustomer.setVisibility(View.VISIBLE);
            holder.callCustomer.setOnClickListener(new View.OnClickListener() {
                final String customerNumber = mobileNo;

                @Override
                public void onClick(View view) {
                    listener.onCall(customerNumber);
                }
            });
        } else {
            holder.callCustomer.setVisibility(View.GONE);
        }

        // These three values start as the grey View styling. A trip type other than PICK or DROP
        // keeps all three, and any branch that sets no background keeps the grey button.
        String buttonText = TMS.getContext().getResources().getString(R.string.txt_view);

        int color = ContextCompat.getColor(context, R.color.colorLightBlue);
        int backgroundResource = R.drawable.rounded_grey_button;

        // Checks run in order: a completed list overrides any sub-status, and each later check
        // applies only when all earlier ones failed.
        if (tripItem.getTripType() == TripType.PICK.getValue()) {
            if (isCompleted) {
                buttonText = TMS.getContext().getResources().getString(R.string.txt_view);
                color = ContextCompat.getColor(context, R.color.colorLightBlue);
            } else if (TMSUtils.isPickupCompleted(tripItem.getSubStatus())) {
                buttonText = TMS.getContext().getResources().getString(R.string.txt_view);
                color = ContextCompat.getColor(context, R.color.colorLightBlue);
            } else if (TMSUtils.isPickupIntermediate(tripItem.getSubStatus())) {
                buttonText = TMS.getContext().getResources().getString(R.string.txt_view);
                color = ContextCompat.getColor(context, R.color.colorLightOrange);
                backgroundResource = R.drawable.round_orange_button;
            } else if (TMSUtils.isPickupStarted(tripItem.getSubStatus())) {
                buttonText = TMS.getContext().getResources().getString(R.string.txt_start);
                color = ContextCompat.getColor(context, R.color.colorLightGreen);
                backgroundResource = R.drawable.round_green_button;
            } else {
                buttonText = TMS.getContext().getResources().getString(R.string.txt_view);
                color = ContextCompat.getColor(context, R.color.colorLightBlue);
            }
        } else if (tripItem.getTripType() == TripType.DROP.getValue()) {
            if (isCompleted) {
                buttonText = TMS.getContext().getResources().getString(R.string.txt_view);
                color = ContextCompat.getColor(context, R.color.colorLightBlue);
            } else if (TMSUtils.isHubInPath(tripItem) && TMSUtils.isSingleDeliveryStarted(tripItem.getSubStatus())) {
                buttonText = TMS.getContext().getResources().getString(R.string.txt_start);
                color = ContextCompat.getColor(context, R.color.colorLightGreen);
                backgroundResource = R.drawable.round_green_button;
            } else if (TMSUtils.isDeliveryCompleted(tripItem.getSubStatus())) {
                buttonText = TMS.getContext().getResources().getString(R.string.txt_view);
                color = ContextCompat.getColor(context, R.color.colorLightBlue);
            } else if (TMSUtils.isDeliveryIntermediate(tripItem.getSubStatus())) {
                buttonText = TMS.getContext().getResources().getString(R.string.txt_view);
                color = ContextCompat.getColor(context, R.color.colorLightOrange);
                backgroundResource = R.drawable.round_orange_button;
            } else if (TMSUtils.isDeliveryStarted(tripItem.getSubStatus())) {
                buttonText = TMS.getContext().getResources().getString(R.string.txt_start);
                color = ContextCompat.getColor(context, R.color.colorLightGreen);
                backgroundResource = R.drawable.round_green_button;
            } else {
                buttonText = TMS.getContext().getResources().getString(R.string.txt_view);
                color = ContextCompat.getColor(context, R.color.colorLightBlue);
            }
        }
        // Applied once after the branches, so each bind sets all three values and no styling from
        // an earlier trip survives on a reused holder.
        holder.startTrip.setText(buttonText);
        holder.startTrip.setBackgroundResource(backgroundResource);
        holder.card.setCardBackgroundColor(color);

        // The position and label are fixed at bind time; the listener receives the label so it can
        // tell Start from View.
        final String clickedText = buttonText;
        holder.startTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(position, tripItem.getSubStatus(), clickedText);
            }
        });
    }

    public List<TripDetails> getTripList() {
        return tripList;
    }

    public void setTripList(List<TripDetails> tripList) {
        this.tripList = tripList;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of throwing.
        return tripList != null ? tripList.size() : 0;
    }
}
