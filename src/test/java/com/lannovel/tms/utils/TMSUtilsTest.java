/*
 * Checks the status logic of TMSUtils: the next status along the pickup, delivery and RTO legs,
 * the checks that place a status in a leg, and labels read from resources. It also covers the
 * force-update and chat switches read from the stored appConfig, and the foreground notification's
 * channel. Status values come from OrderStatus; trip type 1 is the pickup leg and 2 is a delivery
 * leg.
 */
package com.lannovel.tms.utils;

import static com.lannovel.tms.model.constants.OrderStatus.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;

import com.lannovel.tms.R;
import com.lannovel.tms.TMS;
import com.lannovel.tms.model.constants.DispatchType;
import com.lannovel.tms.model.constants.OrderStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TMSUtilsTest {

    /**
     * Asserts each consecutive pair of the chain, so a chain of seven statuses checks six
     * transitions; the failure message names the status the step started from.
     */
    private static void assertChain(int tripType, OrderStatus... chain) {
        for (int i = 0; i < chain.length - 1; i++) {
            assertEquals(chain[i] + " -> ", chain[i + 1].getValue(), TMSUtils.getNextStatusCode(chain[i].getValue(), tripType));
        }
    }

    @Test
    public void nextStatusFollowsPickupAndDeliveryLegsAndTheirRtoTwins() {
        // The forward and RTO legs run through the same seven steps, each status handing on to the
        // next.
        assertChain(1, PICKUP_SCHEDULED, OUT_FOR_PICKUP, REACHED_PICKUP, PICKUP_COMPLETED, OUT_FOR_DELIVERY, REACHED_DELIVERY, DELIVERED);
        assertChain(1, RTO_PICKUP_SCHEDULED, RTO_OUT_FOR_PICKUP, RTO_REACHED_PICKUP, RTO_PICKUP_COMPLETED, RTO_OUT_FOR_DELIVERY, RTO_REACHED_DELIVERY, RTO_DELIVERED);
        // from the hub the next leg is the delivery, forward and return alike
        assertChain(2, REACHED_HUB, OUT_FOR_DELIVERY);
        assertChain(2, RTO_REACHED_HUB, RTO_OUT_FOR_DELIVERY);
        // shared statuses: trip type 1 is the pickup leg, any other the delivery leg
        assertChain(1, DISPATCH_CREATED, OUT_FOR_PICKUP);
        assertChain(2, DISPATCH_CREATED, OUT_FOR_DELIVERY);
        assertChain(2, RTO_DISPATCH_CREATED, RTO_OUT_FOR_DELIVERY);
        // terminal and unknown statuses have no successor
        assertEquals(-1, TMSUtils.getNextStatusCode(DELIVERED.getValue(), 1));
        assertEquals(-1, TMSUtils.getNextStatusCode(RTO_DELIVERED.getValue(), 2));
        assertEquals(-1, TMSUtils.getNextStatusCode(999, 1));
    }

    @Test
    public void statusChecksSortStartedIntermediateAndCompleted() {
        // FE_ASSIGNED counts as pickup started but OUT_FOR_PICKUP does not, so started marks the
        // state before OUT_FOR_PICKUP.
        assertTrue(TMSUtils.isPickupStarted(FE_ASSIGNED.getValue()));
        assertFalse(TMSUtils.isPickupStarted(OUT_FOR_PICKUP.getValue()));
        // RTO statuses fall in the same leg as their forward twins: RTO_REACHED_PICKUP is a pickup
        // intermediate, and RTO_PICKUP_COMPLETED counts as delivery started.
        assertTrue(TMSUtils.isPickupIntermediate(RTO_REACHED_PICKUP.getValue()));
        assertFalse(TMSUtils.isPickupIntermediate(OUT_FOR_DELIVERY.getValue()));
        assertTrue(TMSUtils.isDeliveryIntermediate(REACHED_DELIVERY.getValue()));
        assertTrue(TMSUtils.isDeliveryStarted(RTO_PICKUP_COMPLETED.getValue()));
        assertTrue(TMSUtils.isSingleDeliveryStarted(REACHED_HUB.getValue()));
        assertTrue(TMSUtils.isDeliveryCompleted(RTO_DELIVERED.getValue()));
        // isPickupCompleted does not hold for every later status, since DELIVERED fails it.
        assertFalse(TMSUtils.isPickupCompleted(DELIVERED.getValue()));
        // parked states count as done for both legs
        assertTrue(TMSUtils.isPickupCompleted(HOLD.getValue()) && TMSUtils.isDeliveryCompleted(HOLD.getValue()));
        // a delivery leg through a hub offers Start where it begins, not once delivered
        assertEquals("Start", TMSUtils.getStartButtonText(DISPATCH_CREATED.getValue(), 2, DispatchType.HUB_TO_BUYER.getValue()));
        assertEquals("View", TMSUtils.getStartButtonText(DELIVERED.getValue(), 2, DispatchType.HUB_TO_BUYER.getValue()));
    }

    @Test
    public void labelsComeFromResources() {
        // Statuses 4 and 11 share the Complete label; 12 has no label and gives the empty string.
        assertEquals("Complete", TMSUtils.getOrderStatus(4));
        assertEquals(TMSUtils.getOrderStatus(4), TMSUtils.getOrderStatus(11));
        assertEquals("", TMSUtils.getOrderStatus(12));
        assertEquals("Seller:Hub", TMSUtils.getAddressTitle(3));
        assertEquals("Hub:Buyer", TMSUtils.getAddressTitle(6));
        // A code with no title gives the empty string rather than null.
        assertEquals("", TMSUtils.getAddressTitle(0));
        // every label of the language screen maps to its own locale
        Set<String> locales = new HashSet<>();
        for (String label : TMS.getContext().getResources().getStringArray(R.array.language)) {
            locales.add(TMSUtils.getLocale(label));
        }
        // Seven distinct locales mean no two labels of the array resolve to the same locale.
        assertEquals(7, locales.size());
    }

    @Test
    public void forceUpdateFollowsTheStoredConfig() {
        // Relies on no appConfig being stored at the start. A force_update of 4100 demands the
        // update and 4060 does not; a config without force_update demands none.
        assertFalse(TMSUtils.isForceUpdateRequired());
        PreferenceUtils.setString("appConfig", config("[{\"key\":\"force_update\",\"value\":\"4100\"}]"));
        assertTrue(TMSUtils.isForceUpdateRequired());
        PreferenceUtils.setString("appConfig", config("[{\"key\":\"chat_switch\",\"value\":\"1\"},{\"key\":\"force_update\",\"value\":\"4060\"}]"));
        assertFalse(TMSUtils.isForceUpdateRequired());
        // A chat_switch of "1" enables chat and "0" disables it, read from the same stored config.
        assertTrue(TMSUtils.isChatEnabled());
        PreferenceUtils.setString("appConfig", config("[{\"key\":\"chat_switch\",\"value\":\"0\"}]"));
        assertFalse(TMSUtils.isForceUpdateRequired());
        assertFalse(TMSUtils.isChatEnabled());
    }

    private static String config(String ccm) {
        // Gson turns the key/value array into an escaped JSON string, so the array sits as text
        // under common_ccm_config and not as a nested array.
        return "{\"common_ccm_config\":" + new com.google.gson.Gson().toJson(ccm) + "}";
    }

    @Test
    public void foregroundNotificationUsesTheChannelTheAppCreated() {
        Context context = TMS.getContext();
        String channel = TMSUtils.getForegroundNotification(context, "syncing").getChannelId();
        // The channel must already be registered with NotificationManager, because the test
        // creates none itself.
        assertNotNull(((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(channel));
    }
}
