/*
 * Tests the inspection flow for trip 11001, which starts from the trip details screen. pricePopup
 * drives the whole path. Complete caches the inspection and the cancellation reasons and queues
 * the scanner APK download, and the download work is then run directly. Complete again opens the
 * inspection list, which goes through the physical and functional screens and a recreate, then the
 * hotspot, then either the manual checklist or the scanner report, ending at the price popup.
 * pricePopup sets mServer and mActivity for the tests that use it. The tests also cover the
 * checklist fallback when the hotspot or the report server fails, and a rejection with a
 * cancellation reason.
 */
package com.lannovel.tms.ui.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lannovel.tms.R;
import com.lannovel.tms.TestServer;
import com.lannovel.tms.framework.DBHelper;
import com.lannovel.tms.framework.ITMSConstants;
import com.lannovel.tms.framework.network.utils.AppUrls;
import com.lannovel.tms.model.constants.TripStatus;
import com.lannovel.tms.model.inputdao.UpdateTripDetails;
import com.lannovel.tms.model.outputdao.TripDetails;
import com.lannovel.tms.nanoserver.NanoServerConstant;
import com.lannovel.tms.nanoserver.TMSNanoServerService;
import com.lannovel.tms.stq.ResourceDownloadService;
import com.lannovel.tms.stq.model.inputdao.NanoLannovelXReport;
import com.lannovel.tms.stub.TMSStubServer;
import com.lannovel.tms.ui.fragment.TMSFunctionalInspectionFragment;
import com.lannovel.tms.utils.PreferenceUtils;
import com.lannovel.tms.utils.TMSUtils;
import com.lannovel.tms.utils.WifiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** The inspection of order type 99 trip 11001 (seed: base price 9000, screen -2000, camera -1500). */
@RunWith(RobolectricTestRunner.class)
public class TMSInspectionListActivityTest {

    /**
     * Set by pricePopup. The failure test starts a server without storing it here.
     */
    private TMSStubServer mServer;
    /**
     * Reassigned after the recreate, so it always refers to the current instance.
     */
    private TMSInspectionListActivity mActivity;

    /** The order type 99 trip 11001 as the server holds it. */
    private JsonObject stubTrip() {
        // Holds the server's monitor while walking its trips. Returns null once the server has
        // removed the trip, which the reject test checks.
        synchronized (mServer) {
            for (JsonElement trip : mServer.state().getAsJsonArray("trips")) {
                if ("11001".equals(TMSStubServer.str(trip.getAsJsonObject(), "externalOrderId"))) {
                    return trip.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static void clickRow(View list, int position) {
        RecyclerView recycler = (RecyclerView) list;
        // Laid out to 480 by 800 so the row's holder exists before it is clicked.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Complete on the trip details screen, then the screen marked (physical) and the camera checked
     * by hand from the hotspot popup; the stub grades it.
     */
    private Dialog pricePopup(boolean manual) throws Exception {
        mServer = TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File apk = new File(ITMSConstants.RESOURCE_FOLDER_PATH + "scanner.apk");
        // The APK is deleted so the first Complete finds it missing and shows the in-progress
        // dialog instead of opening the inspection.
        apk.delete();
        TMSTripDetailsActivity details = Robolectric.buildActivity(TMSTripDetailsActivity.class,
                new Intent().putExtra("tripItem", new Gson().fromJson(stubTrip(), TripDetails.class))).setup().get();

        // Complete: the inspection and the cancellation reasons are fetched and cached, the missing apk is downloaded.
        details.findViewById(R.id.btnDispatchStatus).performClick();
        // Waits for both the cached cancellation reasons and the alert, because Complete produces
        // them separately.
        TestServer.idleUntil(() -> PreferenceUtils.contains("cancellationReason") && ShadowAlertDialog.getLatestAlertDialog() != null);
        // The inspection cached under "11001" names scanner.html as its resource.
        assertEquals("scanner.html", TMSUtils.getResourceName(PreferenceUtils.getString("11001", null)));
        assertEquals("Trip data download in progress..please try again in few minutes",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(apk.exists());
        // The job scheduler runs the enqueued download.
        Method work = ResourceDownloadService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(Robolectric.buildService(ResourceDownloadService.class).create().get(), new Intent().putExtra("resource_name", "scanner.apk"));
        assertTrue(apk.exists());

        // With the apk present, Complete opens the inspection.
        details.findViewById(R.id.btnDispatchStatus).performClick();
        // The intent that Complete started is the one used to build the inspection list activity.
        Intent inspection = shadowOf(details).getNextStartedActivity();
        ActivityController<TMSInspectionListActivity> controller = Robolectric.buildActivity(TMSInspectionListActivity.class, inspection).setup();
        mActivity = controller.get();
        shadowOf(getMainLooper()).idle();
        // Clicking the first physical row and then Done moves on to the functional screen.
        clickRow(mActivity.findViewById(R.id.inspectionList), 0);
        mActivity.findViewById(R.id.btnDone).performClick();
        shadowOf(getMainLooper()).idle();
        // A rotation on the functional screen keeps one of each screen, and back returns to the physical one.
        mActivity = controller.recreate().get();
        assertEquals(2, mActivity.getSupportFragmentManager().getBackStackEntryCount());
        mActivity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, mActivity.getSupportFragmentManager().getBackStackEntryCount());
        mActivity.findViewById(R.id.btnDone).performClick();
        shadowOf(getMainLooper()).idle();

        // The phone's hotspot comes up (the system's callback, which Robolectric does not play): the
        // popup waits for the report server's broadcast.
        TMSFunctionalInspectionFragment functional = (TMSFunctionalInspectionFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag(ITMSConstants.TAG_FUNCTIONAL_INSPECTION_FRAGMENT);
        WifiUtils.isHotspotCreated = true;
        functional.onHotspotCreated();
        assertNull(shadowOf(app).getLatestPopupWindow());
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("action_hotspot").putExtra("extra_hotspot", true));
        shadowOf(getMainLooper()).idle();
        View hotspotPopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        if (manual) {
            // Manual path: pick the manual option, mark the first checklist row, then confirm.
            hotspotPopup.findViewById(R.id.btnManual).performClick();
            clickRow(mActivity.findViewById(R.id.functionalInspectionList), 0);
            mActivity.findViewById(R.id.btnManualDone).performClick();
        } else {
            // the scanner's report reaches the report server, which hands it on
            hotspotPopup.findViewById(R.id.btnYes).performClick();
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("nano_response").putExtra("lannovel_report",
                    new Gson().fromJson("{\"report\":{\"tests_performed\":[{\"key\":\"camera\",\"value\":\"FAIL\"}]}}", NanoLannovelXReport.class)));
            shadowOf(getMainLooper()).idle();
            mActivity.findViewById(R.id.btnSystemDone).performClick();
        }
        // Both paths reach the same graded popup, where 5500 is 9000 less 2000 and 1500.
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtPrice) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Price: 5500", ((TextView) popup.findViewById(R.id.txtPrice)).getText().toString());
        return popup;
    }

    @Test
    public void physicalThenManualFunctionalChecksGiveThePriceAndAcceptOpensThePhotos() throws Exception {
        pricePopup(true).findViewById(R.id.btnApply).performClick();
        // The photo screen receives the update item for order 11001.
        Intent photos = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(TMSCaptureImageActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals("11001", ((UpdateTripDetails) photos.getSerializableExtra("tripUpdateItem")).getOrderId());
    }

    /** The hotspot fails, then on a second visit its report server fails: the checklist takes over. */
    @Test
    public void aFailedHotspotOrReportServerGivesTheChecklistWithoutThePopup() throws Exception {
        // The server is not kept in mServer because this test never reads its state.
        TestServer.start();
        try (InputStream in = new URL(AppUrls.GET_INSPECTION).openStream()) {
            PreferenceUtils.setString("11001", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        UpdateTripDetails update = new UpdateTripDetails();
        update.setTripId(11001);
        mActivity = Robolectric.buildActivity(TMSInspectionListActivity.class, new Intent().putExtra("tripUpdateItem", update)).setup().get();
        // On the first pass the hotspot flag is false and the callback fails at once. On the
        // second pass the hotspot is up and the report server fails instead.
        for (boolean hotspot : new boolean[]{false, true}) {
            // Calling this directly goes to the functional screen without answering the physical
            // list.
            mActivity.proceedToFunctionalCheck();
            shadowOf(getMainLooper()).idle();
            View checklist = mActivity.findViewById(R.id.manualContainer);
            assertEquals(View.GONE, checklist.getVisibility());
            WifiUtils.isHotspotCreated = hotspot;
            ((TMSFunctionalInspectionFragment) mActivity.getSupportFragmentManager().findFragmentByTag(ITMSConstants.TAG_FUNCTIONAL_INSPECTION_FRAGMENT)).onHotspotCreated();
            if (hotspot) {
                // The hotspot is up, but the report server cannot take its busy port.
                try (ServerSocket busy = new ServerSocket(0)) {
                    NanoServerConstant.port = busy.getLocalPort();
                    Robolectric.buildService(TMSNanoServerService.class, shadowOf(mActivity).getNextStartedService()).create().startCommand(0, 1);
                    TestServer.idleUntil(() -> checklist.getVisibility() == View.VISIBLE);
                }
            }
            // Both failures show the same toast and no popup, and they leave the two-item
            // checklist visible.
            assertEquals("Unable to create hotspot!!!", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
            assertEquals(View.VISIBLE, checklist.getVisibility());
            assertEquals(2, ((RecyclerView) mActivity.findViewById(R.id.functionalInspectionList)).getAdapter().getItemCount());
            // back to the physical screen
            mActivity.onBackPressed();
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void rejectWithAReasonCancelsTheOrder() throws Exception {
        Dialog popup = pricePopup(false);
        JsonObject trip = stubTrip();
        // The trip is saved locally so that its local status can be checked after the cancel.
        DBHelper.saveTrips(Collections.singletonList(new Gson().fromJson(trip, TripDetails.class)));
        popup.findViewById(R.id.btnCancel).performClick();
        // The cached cancellation reasons hold two entries, and position 1 is chosen.
        ListView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.lstContentList);
        assertEquals(2, reasons.getAdapter().getCount());
        reasons.performItemClick(null, 1, 0);
        TestServer.idleUntil(() -> mActivity.isFinishing());

        assertEquals(TMSHomeActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        // Locally the rejected trip is stored with the completed status.
        assertEquals(TripStatus.COMPLETED.getValue(), DBHelper.getAllCompletedTrips().get(0).getTripStatus());
        synchronized (mServer) {
            assertNull(stubTrip());
            // The server removed the trip and recorded the cancellation with the chosen reason's
            // code and text.
            JsonObject cancel = mServer.state().getAsJsonArray("cancelledOrders").get(0).getAsJsonObject();
            assertEquals("1102", TMSStubServer.str(cancel, "statusReasonCode"));
            assertEquals("Seller - Amount Dispute", TMSStubServer.str(cancel, "statusReasonText"));
        }
    }
}
