/*
 * Checks the device-side trip store in one scenario. Four trips saved at once are split into
 * pending and completed lists by their trip status. An order's sub-status and status are then
 * updated by order id, and a second save replaces everything stored. Trips are built from JSON
 * with Gson, so the nested pickup and drop locations arrive as objects and their fields can be
 * read back after the round trip.
 */
package com.lannovel.tms.framework;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.lannovel.tms.model.constants.TripStatus;
import com.lannovel.tms.model.outputdao.TripDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The trips stored on the device: the pending / completed split and the addresses kept beside Sugar. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void savedTripsSplitByStatusAndKeepTheirAddresses() {
        // Statuses 2, 3, 5 and 6 go in, but the checks expect one pending (order 1) and two
        // completed, so one of the four lands in neither list.
        DBHelper.saveTrips(Arrays.asList(trip("1", 2), trip("2", 3), trip("3", 5), trip("4", 6)));
        List<TripDetails> pending = DBHelper.getAllPendingTrips();
        assertEquals(1, pending.size());
        assertEquals("1", pending.get(0).getOrderId());
        assertEquals("12 MG Road", pending.get(0).getPickupLocation().getAddress());
        assertEquals("9900112233", pending.get(0).getDropLocation().getMobileNo());
        assertEquals(2, DBHelper.getAllCompletedTrips().size());

        // NO_CHANGE writes the sub-status only; a trip status moves the trip between the lists
        DBHelper.updateTripByOrderId("1", 9, TripStatus.NO_CHANGE.getValue());
        // Sub-status 9 replaces the seeded 2, and order 1 stays the only pending trip.
        assertEquals(9, (int) DBHelper.getAllPendingTrips().get(0).getSubStatus());
        DBHelper.updateTripByOrderId("1", 11, TripStatus.COMPLETED.getValue());
        assertEquals(0, DBHelper.getAllPendingTrips().size());
        // Three completed trips: the two seeded ones plus order 1.
        assertEquals(3, DBHelper.getAllCompletedTrips().size());

        // a new fetch replaces what was stored
        DBHelper.saveTrips(Arrays.asList(trip("5", 2)));
        assertEquals(0, DBHelper.getAllCompletedTrips().size());
        assertEquals("5", DBHelper.getAllPendingTrips().get(0).getOrderId());
    }

    /**
     * Every trip gets sub-status 2, trip type 1 and the same two locations; only the order id and
     * trip status vary.
     */
    private static TripDetails trip(String orderId, int tripStatus) {
        return new Gson().fromJson("{\"externalOrderId\":\"" + orderId + "\",\"tripStatus\":" + tripStatus
                + ",\"subStatus\":2,\"tripType\":1"
                + ",\"pickupLocation\":{\"address\":\"12 MG Road\",\"mobileNo\":\"9845012345\"}"
                + ",\"dropLocation\":{\"address\":\"45 Jayanagar\",\"mobileNo\":\"9900112233\"}}", TripDetails.class);
    }
}
