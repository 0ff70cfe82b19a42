/*
 * Opens the on-demand offer dialog from an ASSIGN push intent built by Push.message and checks the
 * accept, reject, taken-offer and expiry paths against a stub server that each test starts fresh.
 * open stores a driver and sets a media info provider so the dialog's sound can play, and offer
 * reads the stub's onDemandOffers table to check what the server recorded. Network answers are
 * awaited with TestServer.idleUntil, and the expiry timer is advanced with the main looper's
 * idleFor.
 */
package com.lannovel.tms.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lannovel.tms.Push;
import com.lannovel.tms.R;
import com.lannovel.tms.TestServer;
import com.lannovel.tms.model.constants.FCMMessageType;
import com.lannovel.tms.model.constants.NetworkRequestCode;
import com.lannovel.tms.stub.TMSStubServer;
import com.lannovel.tms.utils.TMSUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The on-demand offer dialog, started by an ASSIGN push, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class TMSOnDemandDialogActivityTest {

    @Test
    public void acceptingAssignsTheOfferAndOpensHome() throws Exception {
        TMSStubServer server = TestServer.start();
        TMSOnDemandDialogActivity dialog = open("1301", 30);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnReject).getVisibility());
        dialog.findViewById(R.id.btnAccept).performClick();
        TestServer.idleUntil(dialog::isFinishing);
        // The stub assigned the offer to the driver that open stored.
        assertEquals("DRV1001", offer(server, "1301").get("assignedTo").getAsString());
        assertEquals("Tip Assigned successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(TMSHomeActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void takenOfferShowsTheServersMessageAndCloses() throws Exception {
        TMSStubServer server = TestServer.start();
        TMSOnDemandDialogActivity dialog = open("1302", 30);
        dialog.findViewById(R.id.btnAccept).performClick();
        TestServer.idleUntil(dialog::isFinishing);
        assertEquals("This trip has already been taken by another driver", ShadowToast.getTextOfLatestToast());
        // Offer 1302 is already assigned to another driver in the stub's data; the assignment
        // stays unchanged and no home screen is started.
        assertEquals("DRV1002", offer(server, "1302").get("assignedTo").getAsString());
        assertNull(shadowOf(dialog).getNextStartedActivity());

        // a gateway's error page in place of the server's answer closes the offer all the same
        TMSOnDemandDialogActivity gateway = open("1302", 30);
        // onError is called directly, without the network.
        gateway.onError(502, "<html><body>502 Bad Gateway</body></html>", NetworkRequestCode.ONDEMAND_ACCEPT);
        assertTrue(gateway.isFinishing());
    }

    @Test
    public void closesAfterExpiryUnlessAnAnswerIsInFlight() throws Exception {
        TMSStubServer server = TestServer.start();
        TMSOnDemandDialogActivity ignored = open("1301", 20);
        // Expiry 20 s: the dialog is still open at 19 s and finishing at exactly 20 s.
        shadowOf(ignored.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertFalse(ignored.isFinishing());
        shadowOf(ignored.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ignored.isFinishing());

        TMSOnDemandDialogActivity rejected = open("1301", 20);
        synchronized (server) { // the stub holds its answer until the expiry has passed
            rejected.findViewById(R.id.btnReject).performClick();
            shadowOf(rejected.getMainLooper()).idleFor(Duration.ofSeconds(20));
            // Even past expiry the dialog stays open while the reject answer is still pending.
            assertFalse(rejected.isFinishing());
        }
        TestServer.idleUntil(rejected::isFinishing);
        assertEquals("Tip Rejected successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(offer(server, "1301").getAsJsonArray("rejectedBy").toString().contains("DRV1001"));
    }

    private static TMSOnDemandDialogActivity open(String scheduleId, int expiryTime) {
        // Robolectric's media player plays any source as a 300 ms clip
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Stored so accept and reject are sent for DRV1001.
        TMSUtils.saveUserInfo("DRV1001", "Ravi Kumar", "REGULAR");
        Intent intent = Push.message(FCMMessageType.ASSIGN.getValue(), "{\"scheduleId\":\"" + scheduleId + "\"}", expiryTime);
        return Robolectric.buildActivity(TMSOnDemandDialogActivity.class, intent).setup().get();
    }

    private static JsonObject offer(TMSStubServer server, String scheduleId) {
        // A missing table yields an empty array, so the loop ends and the AssertionError is
        // thrown.
        for (JsonElement offer : server.table("onDemandOffers", new com.google.gson.JsonArray())) {
            if (scheduleId.equals(offer.getAsJsonObject().get("scheduleId").getAsString())) {
                return offer.getAsJsonObject();
            }
        }
        throw new AssertionError("no offer " + scheduleId);
    }
}
