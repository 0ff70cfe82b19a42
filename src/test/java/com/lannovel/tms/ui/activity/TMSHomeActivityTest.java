/*
 * Exercises the home screen against a stub server. open() starts the server, saves a driver as the
 * login screen does, builds Home and waits until the fetched pending trips are in the database. It
 * stores the server in mServer and the controller in mHome, so trip() and mHome.get() depend on it
 * having run; the upgrade test sets mServer itself. trip() reads an order from the server's JSON
 * state and stored() reads the same order from the local database, so a test can compare both
 * copies after an action. The tests cover listing, search, starting a trip, calling, language
 * change, the offline queue, the menu actions and a forced upgrade.
 */
package com.lannovel.tms.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lannovel.tms.Push;
import com.lannovel.tms.R;
import com.lannovel.tms.TMS;
import com.lannovel.tms.TestServer;
import com.lannovel.tms.framework.DBHelper;
import com.lannovel.tms.location.LocationSyncManager;
import com.lannovel.tms.model.constants.FCMMessageType;
import com.lannovel.tms.model.constants.MobileOSType;
import com.lannovel.tms.model.constants.RuntimePermissionCode;
import com.lannovel.tms.model.inputdao.UpdateTripDetails;
import com.lannovel.tms.model.outputdao.TripDetails;
import com.lannovel.tms.stub.TMSStubServer;
import com.lannovel.tms.ui.activity.menu.TMSSelectLanguageActivity;
import com.lannovel.tms.ui.adapter.TMSTripRecyclerViewAdapter;
import com.lannovel.tms.ui.asynctask.UpdateApk;
import com.lannovel.tms.utils.PreferenceUtils;
import com.lannovel.tms.utils.TMSUtils;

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
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/** Home with the trip lists, against the stub server's trips (seed ids 8001-8004). */
@RunWith(RobolectricTestRunner.class)
public class TMSHomeActivityTest {

    /**
     * Null until open() or the upgrade test assigns it, and trip() reads from it.
     */
    private TMSStubServer mServer;
    /** Home as open() built it; after a recreate it holds the new instance. */
    private ActivityController<TMSHomeActivity> mHome;

    @Test
    public void fetchedTripsAreStoredListedAndSearchedByAdId() throws Exception {
        // the config as the login stores it: volumetric data on
        PreferenceUtils.setString("appConfig", TestServer.start().state().get("config").toString());
        TMSHomeActivity home = open("DRV1001", "HEAVY_REGULAR");
        RecyclerView list = home.findViewById(R.id.tripRecyclerView);
        // The expected count comes from the database rather than a fixed number, so the list must
        // show exactly what the fetch stored.
        assertEquals(DBHelper.getAllPendingTrips().size(), list.getAdapter().getItemCount());
        assertEquals("12 MG Road", stored("8002").getPickupLocation().getAddress());
        // Order 8003 is the only completed trip, and it fills the second tab with one row.
        assertEquals("8003", DBHelper.getAllCompletedTrips().get(0).getOrderId());
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.tripCompleteRecyclerView)).getAdapter().getItemCount());

        // a row that showed an order type 5 trip labels the next trip's ad id again
        TMSTripRecyclerViewAdapter adapter = (TMSTripRecyclerViewAdapter) list.getAdapter();
        adapter.getTripList().get(0).setOrderType(5);
        // A single holder bound for position 0 and then for position 1 acts like a recycled row,
        // so the title checked below must come from the second bind.
        TMSTripRecyclerViewAdapter.TMSTripViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        assertEquals("Ad ID", row.adTitle.getText().toString());

        // a status changed on the server shows after pull to refresh
        synchronized (mServer) {
            trip("8002").addProperty("subStatus", 7);
        }
        home.pullToRefresh();
        // Refresh fetches again, so the wait ends only when the database copy of 8002 carries
        // substatus 7.
        TestServer.idleUntil(() -> stored("8002").getSubStatus() == 7);
        assertEquals(7, (int) stored("8002").getSubStatus());

        SearchView search = (SearchView) menuItem(home, R.id.menuSearch).getActionView();
        // Only trip 88002 remains after this query, which shows the search matches against ad ids.
        search.setQuery("88002", false);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(Long.valueOf(88002), ((TMSTripRecyclerViewAdapter) list.getAdapter()).getTripList().get(0).getAdId());
        // the picked up trip asks for its volumetric data first and leaves the screen free
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.startTrip).performClick();
        assertEquals(home.getString(R.string.provide_volumetric_data), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Clearing the query restores both pending trips.
        search.setQuery("", false);
        assertEquals(2, list.getAdapter().getItemCount());

        // tabs whose views are made anew list their trips again
        FragmentManager fragments = home.getSupportFragmentManager();
        // Detaching and then attaching each tab makes its view anew, so the lists found below are
        // fresh views, and their counts of 2 and 1 must match the earlier ones.
        for (Fragment tab : fragments.getFragments()) {
            fragments.beginTransaction().detach(tab).commitNow();
            fragments.beginTransaction().attach(tab).commitNow();
        }
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.tripRecyclerView)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.tripCompleteRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void startPostsTheNextStatusAndOpensTheRiderScreen() throws Exception {
        TMSHomeActivity home = open("DRV1002", "LIGHT_ON_DEMAND");
        TextView start = startButton(home.findViewById(R.id.tripRecyclerView), "8004");
        assertEquals("Start", start.getText().toString());
        start.performClick();
        // peek does not consume the started intent, so getNextStartedActivity on the next line
        // still returns it.
        TestServer.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(TMSRiderTripDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("8004", ((TripDetails) details.getSerializableExtra("tripItem")).getOrderId());
        // PICKUP_FE_ASSIGNED goes on to OUT_FOR_PICKUP, on the server and in the database
        assertEquals(6, trip("8004").get("subStatus").getAsInt());
        assertEquals(6, (int) stored("8004").getSubStatus());
    }

    @Test
    public void callingTheCustomerWaitsForThePermissionThatHomePassesOn() throws Exception {
        TMSHomeActivity home = open("DRV1001", "HEAVY_REGULAR");
        RecyclerView list = home.findViewById(R.id.tripRecyclerView);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.callCustomer).performClick();
        // The row's call button makes Home ask for CALL_PHONE. The same array is passed back with
        // the CALL request code, as the system answer would be.
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CALL_PHONE, asked[0]);
        // no call before the answer: what started is the permission request
        assertNotEquals(Intent.ACTION_CALL, shadowOf(home).getNextStartedActivity().getAction());
        home.onRequestPermissionsResult(RuntimePermissionCode.CALL.getValue(), asked, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        TripDetails trip = ((TMSTripRecyclerViewAdapter) list.getAdapter()).getTripList().get(0);
        // The expected number depends on the trip type. Type 1 dials the pickup contact and any
        // other type dials the drop contact.
        assertEquals("tel:" + (trip.getTripType() == 1 ? trip.getPickupLocation() : trip.getDropLocation()).getMobileNo(),
                call.getDataString());
    }

    @Test
    public void theChosenLanguageIsApplied() throws Exception {
        TMSHomeActivity home = open("DRV1002", "LIGHT_ON_DEMAND");
        shadowOf(home).clickMenuItem(R.id.menuLanguage);
        Intent choose = shadowOf(home).getNextStartedActivity();
        assertEquals(TMSSelectLanguageActivity.class.getName(), choose.getComponent().getClassName());
        // Request code 100 with the extra "hi" is the answer the language screen returns, and both
        // the activity and the application context must switch to that locale.
        shadowOf(home).receiveResult(choose, 100, new Intent().putExtra("selectedLanguage", "hi"));
        assertEquals("hi", home.getResources().getConfiguration().locale.getLanguage());
        assertEquals("hi", TMS.getContext().getResources().getConfiguration().locale.getLanguage());

        // Home comes back in Hindi, and Start, Reached and Complete still move the trip on
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Applying the language gives a new Home instance, so the checks below read it from mHome
        // rather than using home.
        TMSHomeActivity hindi = mHome.get();
        assertEquals("ऑर्डर", menuItem(hindi, R.id.menuOrders).getTitle().toString());
        RecyclerView list = hindi.findViewById(R.id.tripRecyclerView);
        // Waits until the new instance has bound its first row before buttons are looked up.
        TestServer.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        TextView start = startButton(list, "8004");
        assertEquals("शुरू करें", start.getText().toString());
        start.performClick();
        TestServer.idleUntil(() -> shadowOf(hindi).peekNextStartedActivity() != null);
        assertEquals(6, trip("8004").get("subStatus").getAsInt());
        // The permissions are granted up front so that the rider screen, built from the intent
        // Home started, does not stop to request them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TMSRiderTripDetailsActivity rider = Robolectric.buildActivity(TMSRiderTripDetailsActivity.class, shadowOf(hindi).getNextStartedActivity()).setup().get();
        TextView dispatch = rider.findViewById(R.id.btnDispatchStatus);
        dispatch.performClick();
        // The first dispatch click moves the trip on. The wait ends when the label reads the Hindi
        // Complete text, and the second click then opens the image capture.
        TestServer.idleUntil(() -> "पूरा करें".equals(dispatch.getText().toString()));
        dispatch.performClick();
        assertEquals(TMSCaptureImageActivity.class.getName(), shadowOf(rider).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aQueuedOfflineUpdateIsSentAndRemovedBeforeTheFetch() throws Exception {
        // Queues an offline update that moves order 8001 to substatus 9 before Home opens.
        PreferenceUtils.addUpdateTripDetails(new UpdateTripDetails("8001", 9, System.currentTimeMillis(),
                "9876543210", 8001, 0, 0, 0, MobileOSType.ANDROID.name()));
        open("DRV1001", "HEAVY_REGULAR");
        // Home sends the queued update and empties the queue, and the trips fetched afterwards
        // already carry substatus 9 on both sides.
        assertNull(PreferenceUtils.getUpdateTripList());
        assertEquals(9, trip("8001").get("subStatus").getAsInt());
        assertEquals(9, (int) stored("8001").getSubStatus());
    }

    @Test
    public void ordersOffDutyAndLogoutFromTheMenu() throws Exception {
        TMSHomeActivity home = open("DRV1001", "HEAVY_REGULAR");
        shadowOf(home).clickMenuItem(R.id.menuOrders);
        assertEquals(TMSOrderListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.menuOffDuty);
        // Going off duty finishes Home. The server records the driver as off duty, the duty screen
        // opens next, and the location sync service is stopped.
        TestServer.idleUntil(home::isFinishing);
        assertFalse(mServer.driver("DRV1001").get("onDuty").getAsBoolean());
        assertEquals(TMSOnOffDutyActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(LocationSyncManager.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

        // This second Home is built without open(), and logout from its menu must clear both the
        // local user and the server's loggedIn flag.
        home = Robolectric.buildActivity(TMSHomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menuLogout);
        TestServer.idleUntil(home::isFinishing);
        assertNull(TMSUtils.getUserID());
        assertFalse(mServer.driver("DRV1001").get("loggedIn").getAsBoolean());
        assertEquals(TMSLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forceUpgradeResumesTheApkDownloadAndOffersToInstallIt() throws Exception {
        mServer = TestServer.start();
        String url = mServer.getBaseUrl() + "tms/apk";
        byte[] apk;
        // The full APK is fetched from the stub first and kept as the expected bytes.
        try (InputStream in = new URL(url).openStream()) {
            apk = in.readAllBytes();
        }
        // a download cut short: the rest comes as the 206 part of a Range request
        File dir = new File(Environment.getExternalStorageDirectory(), UpdateApk.BASE_UPDATE_FOLDER);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "update_temp.apk"))) {
            // Only the first 20 bytes are written to the temp file, so the update must ask for the
            // rest starting at byte 20 and join it to the part already on disk.
            out.write(apk, 0, 20);
        }
        assertNull(Push.message(FCMMessageType.FORCE_UPGRADE.getValue(),
                "{\"forceUpgradeVersion\":\"" + (TMSUtils.getAppVersion() + 1) + "\",\"forceUpgradeUrl\":\"" + url + "\"}", 0));
        Robolectric.buildActivity(TMSHomeActivity.class).setup();
        TestServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        File update = new File(dir, "update.apk");
        // update.apk must equal the whole download. The force_upgrade flag, read with a default of
        // true, must have been stored as false.
        assertArrayEquals(apk, Files.readAllBytes(update.toPath()));
        assertFalse(PreferenceUtils.getBoolean("force_upgrade", true));
        // Accepting the dialog starts the package installer on update.apk with the APK MIME type.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(update.getPath(), install.getData().getPath());
    }

    /** The stored pending trip of the order. */
    private static TripDetails stored(String orderId) {
        // Returns null when no pending trip has the order id, including after the trip has left
        // the pending list.
        for (TripDetails trip : DBHelper.getAllPendingTrips()) {
            if (orderId.equals(trip.getOrderId())) {
                return trip;
            }
        }
        return null;
    }

    /**
     * The refresh test edits the returned object and expects the server to serve the change, so
     * this is the server's own state rather than a copy. Returns null when no trip has the order
     * id as its externalOrderId.
     */
    private JsonObject trip(String orderId) {
        for (JsonElement trip : mServer.state().getAsJsonArray("trips")) {
            if (orderId.equals(TMSStubServer.str(trip.getAsJsonObject(), "externalOrderId"))) {
                return trip.getAsJsonObject();
            }
        }
        return null;
    }

    private static MenuItem menuItem(TMSHomeActivity home, int id) throws InterruptedException {
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The toolbar menu may not hold the item yet when a test asks for it, so this idles until
        // findItem returns it.
        TestServer.idleUntil(() -> toolbar.getMenu().findItem(id) != null);
        return toolbar.getMenu().findItem(id);
    }

    /** Logs the driver in as the login screen stores it and opens Home, once its trips are in. */
    private TMSHomeActivity open(String userId, String driverType) throws Exception {
        // Each call starts a server and replaces mServer and mHome.
        mServer = TestServer.start();
        TMSUtils.saveUserInfo(userId, "9876543210", driverType);
        mHome = Robolectric.buildActivity(TMSHomeActivity.class).setup();
        TMSHomeActivity home = mHome.get();
        // Waits until the fetch has stored at least one pending trip, then drains the main looper
        // so that the lists are bound.
        TestServer.idleUntil(() -> !DBHelper.getAllPendingTrips().isEmpty());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return home;
    }

    /** The Start/View button of the list's row for the order. */
    private static TextView startButton(RecyclerView list, String orderId) {
        List<TripDetails> trips = ((TMSTripRecyclerViewAdapter) list.getAdapter()).getTripList();
        int position = 0;
        // When no listed trip has the order id, the index runs past the end and get throws
        // IndexOutOfBoundsException.
        while (!orderId.equals(trips.get(position).getOrderId())) {
            position++;
        }
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.startTrip);
    }
}
