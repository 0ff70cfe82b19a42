/*
 * Tests the standalone inspection screen for trip 11001. setUp starts the stub server, stores the
 * inspection fetched from it under the order id and grants location. screen() builds the activity
 * with an update item for that trip. row() forces a layout so row holders exist, and answer()
 * opens a row's dialog, picks a choice and applies it. The first test goes from the hotspot
 * through the report server's broadcast, the popup, the answers and the graded price to the photo
 * screen. The second test covers the order of the permission steps and the failure paths.
 */
package com.lannovel.tms.ui.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lannovel.tms.R;
import com.lannovel.tms.TestServer;
import com.lannovel.tms.framework.network.utils.AppUrls;
import com.lannovel.tms.model.inputdao.UpdateTripDetails;
import com.lannovel.tms.nanoserver.TMSNanoServerService;
import com.lannovel.tms.stq.model.inputdao.NanoLannovelXReport;
import com.lannovel.tms.utils.PreferenceUtils;
import com.lannovel.tms.utils.WifiUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The standalone inspection screen on trip 11001 (seed: base price 9000, screen -2000, camera -1500). */
@RunWith(RobolectricTestRunner.class)
public class TMSInspectionActivityTest {

    private static View row(RecyclerView list, int position) {
        // RecyclerView creates view holders only during layout, so without this measure and the
        // layout to 480 by 1600, findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void answer(RecyclerView list, int position, int choice) {
        row(list, position).findViewById(R.id.btnInspect).performClick();
        // The dialog that the inspect click opened is taken to be the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(choice).performClick();
        dialog.findViewById(R.id.btnApply).performClick();
    }

    /** Trip 11001's inspection fetched, location granted (as login leaves it). */
    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // The inspection is fetched from the stub over HTTP and kept under key "11001" in the form
        // the screen reads.
        try (InputStream in = new URL(AppUrls.GET_INSPECTION).openStream()) {
            PreferenceUtils.setString("11001", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static ActivityController<TMSInspectionActivity> screen() {
        // The trip id, order id and client reference are all 11001, matching the inspection stored
        // under that key.
        UpdateTripDetails update = new UpdateTripDetails();
        update.setTripId(11001);
        update.setOrderId("11001");
        update.setClientRefId(11001L);
        return Robolectric.buildActivity(TMSInspectionActivity.class, new Intent().putExtra("tripUpdateItem", update)).setup();
    }

    @Test
    public void dialogAnswersAndTheScannerReportGiveThePriceAndAcceptOpensThePhotos() throws Exception {
        TMSInspectionActivity activity = screen().get();
        // The phone's hotspot comes up (the system's callback): the report server starts, and its
        // broadcast brings the details popup, whose button shows the list.
        WifiUtils.isHotspotCreated = true;
        activity.onHotspotCreated();
        Intent server = shadowOf(activity).getNextStartedService();
        assertEquals(TMSNanoServerService.class.getName(), server.getComponent().getClassName());
        assertEquals("scanner.html", server.getStringExtra("htmlFileName"));
        // A true extra on action_hotspot reports that the report server came up. The body stays
        // hidden until the popup's Yes button is pressed.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_hotspot").putExtra("extra_hotspot", true));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.bodyContainer).getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnYes).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bodyContainer).getVisibility());
        // The scanner's report reaches the report server, which hands it on.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("nano_response").putExtra("lannovel_report",
                new Gson().fromJson("{\"report\":{\"tests_performed\":[{\"key\":\"camera\",\"value\":\"FAIL\"}]}}", NanoLannovelXReport.class)));
        shadowOf(getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.inspectionList);
        // Done pressed before any answer is refused with a toast that names the first item still
        // to inspect.
        activity.findViewById(R.id.btnDone).performClick();
        assertEquals("Please inspect Screen cracked or scratched", ShadowToast.getTextOfLatestToast());
        answer(list, 0, R.id.rbYes);
        answer(list, 1, R.id.rbNo);
        assertEquals("YES", ((Button) row(list, 0).findViewById(R.id.btnInspect)).getText().toString());
        assertEquals("NO", ((Button) row(list, 1).findViewById(R.id.btnInspect)).getText().toString());

        // With both rows answered, Done sends the answers for grading. The price of 5500 is the
        // seed base price of 9000 less 2000 for the screen and 1500 for the camera.
        activity.findViewById(R.id.btnDone).performClick();
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtPrice) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Price: 5500", ((TextView) popup.findViewById(R.id.txtPrice)).getText().toString());
        // Accepting the price opens the photo capture screen.
        popup.findViewById(R.id.btnApply).performClick();
        Intent photos = shadowOf(activity).getNextStartedActivity();
        assertEquals(TMSCaptureImageActivity.class.getName(), photos.getComponent().getClassName());
    }

    @Test
    public void theHotspotWaitsForBothPermissionsAndItsFailuresOrALeftScreenShowNoPopup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        // A false flag makes the hotspot callback below take its failure branch.
        WifiUtils.isHotspotCreated = false;
        // Write settings allowed on the system screen first, then location granted in its dialog.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the write-settings app op errored and location denied, the new screen first opens
        // the system settings for a result. Only after that returns with the op allowed does it
        // get the location answer, given with request code 200.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        TMSInspectionActivity activity = screen().get();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(200, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The loading view stays up while the hotspot is being made.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        // The hotspot fails: the list and its Done button come back.
        activity.onHotspotCreated();
        assertEquals("Unable to create hotspot!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bodyContainer).getVisibility());

        // The report server fails to start: no popup, the list comes back.
        TMSInspectionActivity noServer = screen().get();
        // A false extra reports that the report server failed to start, and the second screen must
        // show its body again.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("action_hotspot").putExtra("extra_hotspot", false));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, noServer.findViewById(R.id.bodyContainer).getVisibility());
        // A screen left before its hotspot answered shows nothing.
        screen().pause().stop().destroy();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("action_hotspot").putExtra("extra_hotspot", true));
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(app).getLatestPopupWindow());
    }
}
