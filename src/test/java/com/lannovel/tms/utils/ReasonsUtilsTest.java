/*
 * Checks how ReasonsUtils picks reasons. getCurrentReasonsList reads the reasons JSON stored under
 * reasonNSlot, finds the category by name, and keeps the reasons whose type fits the trip plus the
 * COMMON ones. getCancellationReasons parses a JSON string passed to it instead. Two helpers turn
 * reason lists into codes and build minimal trips.
 */
package com.lannovel.tms.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lannovel.tms.model.constants.DispatchType;
import com.lannovel.tms.model.constants.TripType;
import com.lannovel.tms.model.outputdao.Reasons;
import com.lannovel.tms.model.outputdao.TripDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReasonsUtilsTest {

    /**
     * Collects reason codes in list order, so the assertions can compare plain integer lists.
     */
    private static List<Integer> codes(List<Reasons> reasons) {
        List<Integer> codes = new ArrayList<>();
        for (Reasons r : reasons) {
            codes.add(r.getReasonCode());
        }
        return codes;
    }

    /**
     * Builds a trip with only the dispatch type and trip type set, the two fields the filter is
     * exercised on.
     */
    private static TripDetails trip(DispatchType dispatchType, TripType tripType) {
        TripDetails trip = new TripDetails();
        trip.setDispatchType(dispatchType.getValue());
        trip.setTripType(tripType.getValue());
        return trip;
    }

    @Test
    public void reasonsAreFilteredByTheTripsCategoryPlusCommon() {
        PreferenceUtils.setString("reasonNSlot", "{\"reasonTypeData\":{\"Reschedule\":["
                + "{\"reasonType\":\"SELLER\",\"reasonCode\":1},{\"reasonType\":\"buyer\",\"reasonCode\":2},"
                + "{\"reasonType\":\"COMMON\",\"reasonCode\":3}]}}");
        // The category name matches in any case. SELLER_TO_BUYER gives seller code 1 with PICK and
        // buyer code 2 with DROP, and buyer is stored in lower case. The two hub DROP trips give
        // the party named as the destination of the dispatch type.
        assertEquals(List.of(1, 3), codes(ReasonsUtils.getCurrentReasonsList("RESCHEDULE", trip(DispatchType.SELLER_TO_BUYER, TripType.PICK))));
        assertEquals(List.of(2, 3), codes(ReasonsUtils.getCurrentReasonsList("reschedule", trip(DispatchType.SELLER_TO_BUYER, TripType.DROP))));
        assertEquals(List.of(2, 3), codes(ReasonsUtils.getCurrentReasonsList("Reschedule", trip(DispatchType.HUB_TO_BUYER, TripType.DROP))));
        assertEquals(List.of(1, 3), codes(ReasonsUtils.getCurrentReasonsList("Reschedule", trip(DispatchType.HUB_TO_SELLER, TripType.DROP))));
        // With no trip only the COMMON reason is left; an unknown category gives null, not an
        // empty list.
        assertEquals(List.of(3), codes(ReasonsUtils.getCurrentReasonsList("Reschedule", null)));
        assertNull(ReasonsUtils.getCurrentReasonsList("Return", null));
    }

    @Test
    public void cancellationReasonsKeepSellerReasonsWithNumericIds() {
        List<Reasons> reasons = ReasonsUtils.getCancellationReasons("{\"cancellation reason\":"
                + "{\"12\":\"Seller away\",\"x\":\"Seller late\",\"13\":\"Buyer away\"},\"Other\":{\"14\":\"Seller gone\"}}");
        // Of the cancellation reason group only "12" survives: "x" is not a number and "13" does
        // not name the seller. The Other group is not read, and an empty object gives an empty
        // list.
        assertEquals(1, reasons.size());
        assertEquals(Integer.valueOf(12), reasons.get(0).getReasonCode());
        assertEquals("Seller away", reasons.get(0).getReasonText());
        assertEquals(0, ReasonsUtils.getCancellationReasons("{}").size());
    }
}
