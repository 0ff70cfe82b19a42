package com.lannovel.tms.framework;

import com.google.gson.Gson;
import com.lannovel.tms.model.constants.TripStatus;
import com.lannovel.tms.model.outputdao.AddressDetails;
import com.lannovel.tms.model.outputdao.TripDetails;

import java.util.List;

/**
 * The trips stored on the device (Sugar ORM). The pickup and drop addresses are ignored by Sugar,
 * so they are kept as JSON in pickupLocationString / dropLocationString and restored on load.
 */
public class DBHelper {

    private static final Gson GSON = new Gson();

    /**
     * Replaces the stored trips with the driver's trips from the server.
     */
    public static void saveTrips(List<TripDetails> tripList) {
        clearTripDetails();
        for (TripDetails trip : tripList) {
            trip.setPickupLocationString(GSON.toJson(trip.getPickupLocation()));
            trip.setDropLocationString(GSON.toJson(trip.getDropLocation()));
            trip.save();
        }
    }

    /**
     * Trips still to be worked: neither completed nor taken off the driver's list (DELETED).
     */
    public static List<TripDetails> getAllPendingTrips() {
        return load("TRIP_STATUS NOT IN (?, ?, ?)", TripStatus.COMPLETED, TripStatus.RETURED_COMPLETED, TripStatus.DELETED);
    }

    public static List<TripDetails> getAllCompletedTrips() {
        return load("TRIP_STATUS IN (?, ?)", TripStatus.COMPLETED, TripStatus.RETURED_COMPLETED);
    }

    /**
     * Writes the sub-status of the trip of that order; TripStatus.NO_CHANGE keeps its trip status.
     */
    public static void updateTripByOrderId(String orderId, int subStatus, int tripStatus) {
        for (TripDetails trip : TripDetails.find(TripDetails.class, "ORDER_ID = ?", orderId)) {
            trip.setSubStatus(subStatus);
            if (tripStatus != TripStatus.NO_CHANGE.getValue()) {
                trip.setTripStatus(tripStatus);
            }
            trip.save();
        }
    }

    public static void clearTripDetails() {
        TripDetails.deleteAll(TripDetails.class);
    }

    private static List<TripDetails> load(String where, TripStatus... statuses) {
        String[] args = new String[statuses.length];
        for (int i = 0; i < statuses.length; i++) {
            args[i] = String.valueOf(statuses[i].getValue());
        }
        List<TripDetails> trips = TripDetails.find(TripDetails.class, where, args);
        for (TripDetails trip : trips) {
            trip.setPickupLocation(GSON.fromJson(trip.getPickupLocationString(), AddressDetails.class));
            trip.setDropLocation(GSON.fromJson(trip.getDropLocationString(), AddressDetails.class));
        }
        return trips;
    }
}
