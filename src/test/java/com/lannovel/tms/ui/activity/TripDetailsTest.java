/*
 * Robolectric tests that open the trip, rider, reschedule and order screens the way the lists open
 * them, click through status changes, aborts, reschedules, returns and the detail extras, then
 * check what reached the stub server, the local trip database and the preferences. A fresh stub
 * server is started before each test. The trip() helper turns a stub trip into the TripDetails
 * extra and also saves it to DBHelper. The stubTrip, dimensions and locationEvent helpers read the
 * server's state while holding its monitor. mOpen carries the order list's start intent from
 * openOrder to the receiveResult calls that return the details screen's result.
 */
package com.lannovel.tms.ui.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import com.lannovel.tms.model.inputdao.Driver;
import com.lannovel.tms.framework.DriverPreference;
import android.widget.EditText;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Parcel;
import android.support.v7.widget.CardView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lannovel.tms.R;
import com.lannovel.tms.TMS;
import com.lannovel.tms.TestServer;
import com.lannovel.tms.framework.DBHelper;
import com.lannovel.tms.model.inputdao.UpdateTripDetails;
import com.lannovel.tms.model.outputdao.Reasons;
import com.lannovel.tms.model.outputdao.TripDetails;
import com.lannovel.tms.stub.TMSStubServer;
import com.lannovel.tms.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/** The trip and order screens against the stub server, started as the lists start them. */
@RunWith(RobolectricTestRunner.class)
public class TripDetailsTest {

    /**
     * Started anew for each test; every read of its state in this class is done inside
     * synchronized (mServer).
     */
    private TMSStubServer mServer;
    /**
     * Set only by openOrder; receiveResult needs this same intent to pair the details screen's
     * result with the list's request.
     */
    private Intent mOpen;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, so trips changed by one test do not carry over into
        // another.
        mServer = TestServer.start();
        // Driver id DRV9001, the same id the lastLocation JSON and the order-list test use.
        PreferenceUtils.setString("userName", "DRV9001");
        // the config as the login stores it: volumetric data and chat on, slots for reason 4
        PreferenceUtils.setString("appConfig", mServer.state().get("config").toString());
        // Granted up front so the screens' camera and storage permission checks pass without a
        // runtime prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Heavy-driver flow: Reached moves trip 9001 to sub status 24 on the server and in the local
     * database and posts a REACHED_FOR_DROP location event; Complete then opens the photo screen.
     */
    @Test
    public void heavyDriverAdvancesATripThroughItsStatuses() throws Exception {
        // Seeds a last known position for DRV9001 before the screen opens; the location event is
        // later looked up in the stub's locations table.
        PreferenceUtils.setString("lastLocation", "{\"userId\":\"DRV9001\",\"location\":{\"lat\":\"12.93\",\"lon\":\"77.58\"},\"timestamp\":\"1\"}");
        TMSTripDetailsActivity screen = open(TMSTripDetailsActivity.class, "9001");
        Button dispatch = screen.findViewById(R.id.btnDispatchStatus);
        assertEquals("Reached", dispatch.getText().toString());

        dispatch.performClick();
        // The button text changes only after the update has gone to the stub and come back, so the
        // looper is idled until it does.
        TestServer.idleUntil(() -> "Complete".equals(dispatch.getText().toString()));
        assertEquals("Complete", dispatch.getText().toString());
        assertEquals(24, stubTrip("9001").get("subStatus").getAsInt());
        // get(0) is trip 9001 because open() saved this single trip to the database.
        assertEquals(24, (int) DBHelper.getAllPendingTrips().get(0).getSubStatus());
        TestServer.idleUntil(() -> locationEvent("REACHED_FOR_DROP") != null);
        assertEquals(9001, locationEvent("REACHED_FOR_DROP").get("tripId").getAsInt());

        // Complete hands the next status on to the photo screen
        dispatch.performClick();
        // The second click starts the capture screen instead of sending anything, and passes the
        // next sub status, 11, in tripUpdateItem.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TMSCaptureImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(11, (int) ((UpdateTripDetails) next.getSerializableExtra("tripUpdateItem")).getSubStatus());
    }

    /**
     * Abort from the menu, once confirmed, sets sub status 28 and trip status 5 on the server,
     * empties the pending list and returns to Home.
     */
    @Test
    public void abortSendsHoldAndTheTripLeavesThePendingList() throws Exception {
        TMSTripDetailsActivity screen = open(TMSTripDetailsActivity.class, "9002");
        shadowOf(screen).clickMenuItem(R.id.menuAbort);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishes only after the abort has been answered, so finishing marks the point
        // where the server state can be read.
        TestServer.idleUntil(screen::isFinishing);

        assertEquals(28, stubTrip("9002").get("subStatus").getAsInt());
        assertEquals(5, stubTrip("9002").get("tripStatus").getAsInt());
        assertTrue(DBHelper.getAllPendingTrips().isEmpty());
        assertEquals(TMSHomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reason 4 shows the slot picker and sends date, slot and type; reason 6 finishes right after
     * the reasons are chosen, with no slot and sub status 1.
     */
    @Test
    public void riderReschedulesWithASlotOnlyForTheReasonsTheConfigNames() throws Exception {
        TMSRescheduleNSlotActivity screen = openReschedule("9003");
        chooseReason(screen, 4);
        assertTrue(screen.findViewById(R.id.slotLayout).isShown());
        // The first slot is preselected; its label 10:00-13:00 is sent as schedulingSlot 1.
        assertEquals("10:00-13:00", ((TextView) screen.findViewById(R.id.spnTimeSlot)).getText().toString());
        screen.findViewById(R.id.btnCreateSchedule).performClick();
        TestServer.idleUntil(screen::isFinishing);
        JsonObject trip = stubTrip("9003");
        // Today's date, formatted as yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), trip.get("schedulingDate").getAsString());
        assertEquals(1, trip.get("schedulingSlot").getAsInt());
        assertEquals(2, trip.get("schedulingType").getAsInt());
        assertEquals(4, trip.get("statusReasonCode").getAsInt());

        screen = openReschedule("9004");
        chooseReason(screen, 6);
        // No create-schedule click here: with reason 6 the screen finishes on its own once reasons
        // are selected.
        TestServer.idleUntil(screen::isFinishing);
        trip = stubTrip("9004");
        assertEquals(6, trip.get("statusReasonCode").getAsInt());
        assertFalse(trip.has("schedulingDate"));
        assertEquals(1, trip.get("subStatus").getAsInt());
    }

    /**
     * The order list sees a status change made before going back, and after an offline abort it
     * marks the row light blue while the update waits in the preference queue.
     */
    @Test
    public void orderListFetchesAStatusChangedBeforeBackAndAppliesAnOfflineAbortsResult() throws Exception {
        // The list screen is given the same driver under userId.
        PreferenceUtils.setString("userId", "DRV9001");
        // Saving 9005 puts it in the database the list reads its rows from.
        trip("9005");
        TMSOrderListActivity list = Robolectric.buildActivity(TMSOrderListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.lstOrders);
        TMSOrderDetailsActivity details = openOrder(list, rows);
        Button dispatch = details.findViewById(R.id.btnDispatchStatus);
        assertEquals("Reschedule", ((Button) details.findViewById(R.id.btnRescheduleReturn)).getText().toString());
        dispatch.performClick();
        TestServer.idleUntil(() -> "Complete".equals(dispatch.getText().toString()));
        // The order screen's first step gives sub status 25, where the heavy-driver trip got 24.
        assertEquals(25, stubTrip("9005").get("subStatus").getAsInt());
        details.onBackPressed();
        shadowOf(list).receiveResult(mOpen, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        // Handing back the result makes the list fetch again; waiting for 5 rows means the fetch
        // from the stub has finished.
        TestServer.idleUntil(() -> rows.getAdapter().getCount() == 5);

        // No active network from here on, so the abort below is queued locally.
        shadowOf((ConnectivityManager) TMS.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        details = openOrder(list, rows);
        // The reopened order already shows Complete, the status it had when back was pressed.
        assertEquals("Complete", ((Button) details.findViewById(R.id.btnDispatchStatus)).getText().toString());
        shadowOf(details).clickMenuItem(R.id.menuAbort);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Offline, a single looper idle is enough because nothing waits on the server.
        shadowOf(getMainLooper()).idle();
        assertTrue(details.isFinishing());
        assertEquals(28, (int) PreferenceUtils.getUpdateTripList().get(0).getSubStatus());
        shadowOf(list).receiveResult(mOpen, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        shadowOf(rows).populateItems();
        assertEquals(TMS.getContext().getColor(R.color.colorLightBlue),
                ((CardView) rows.getChildAt(row9005()).findViewById(R.id.card_view)).getCardBackgroundColor().getDefaultColor());
    }

    /**
     * Cancelling the reschedule/return choice, or tapping with no network, leaves no dialog
     * showing; an offline return is handed back with sub status 12 and queued.
     */
    @Test
    public void aCancelledChoiceOrNoNetworkLeavesNoSpinnerAndAnOfflineReturnIsQueuedAsAReturn() throws Exception {
        TMSRiderTripDetailsActivity rider = open(TMSRiderTripDetailsActivity.class, "9003");
        rider.findViewById(R.id.btnRescheduleReturn).performClick();
        // Waits until the latest dialog is the choice dialog, the one holding the reschedule
        // button.
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnReschedule) != null);
        ShadowDialog.getLatestDialog().cancel();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        shadowOf((ConnectivityManager) TMS.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        rider.findViewById(R.id.btnRescheduleReturn).performClick();
        // With no network the button shows no dialog at all.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        TMSOrderDetailsActivity details = Robolectric.buildActivity(TMSOrderDetailsActivity.class,
                new Intent(TMS.getContext(), TMSOrderDetailsActivity.class).putExtra("tripItem", trip("9004"))).setup().get();
        details.findViewById(R.id.btnRescheduleReturn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnReturn).performClick();
        // The list receives the new sub status 12 in the result intent.
        assertEquals(12, shadowOf(details).getResultIntent().getIntExtra("subStatus", 0));
        // the fields Home sends once online
        assertEquals(12, new Gson().toJsonTree(PreferenceUtils.getRescheduleTripList().get(0)).getAsJsonObject().get("subStatus").getAsInt());
    }

    @Test
    public void detailExtrasNavigateChatAndSendTheVolumetricData() throws Exception {
        // The driver's mobile goes into the chat address checked below.
        DriverPreference.setDriver(new Gson().fromJson("{\"mobile\":\"9876543210\"}", Driver.class));
        TMSTripDetailsActivity screen = open(TMSTripDetailsActivity.class, "9001");

        screen.findViewById(R.id.imgDropNavigation).performClick();
        // The navigation intent targets the stub trip's drop coordinates.
        assertEquals("google.navigation:q=12.9299,77.5838", shadowOf(screen).getNextStartedActivity().getDataString());

        screen.findViewById(R.id.tvChat).performClick();
        // The chat dialog holds its WebView as the first child of its custom frame.
        WebView chat = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
        // Built from the tms.base.url property with the order id and the driver's and buyer's
        // mobiles as parameters.
        assertEquals(System.getProperty("tms.base.url") + "tms/chat?clientRefId=9001&driverMobile=9876543210&buyerMobile=9900112233",
                shadowOf(chat).getLastLoadedUrl());

        screen.findViewById(R.id.lytVolumetric).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // fields and values are parallel arrays: length, width, height, then package count.
        int[] fields = {R.id.edtLength, R.id.edtWidth, R.id.edtHeight, R.id.edtNoPkg};
        String[] values = {"50", "40", "30", "2"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(values[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // dimensions() stays null until the stub has stored data for 9001.
        TestServer.idleUntil(() -> dimensions() != null);
        // 12.0 is 50 × 40 × 30 = 60000 divided by 5000; the package count of 2 is not part of it,
        // and 12.15 in the next test fits the same formula.
        assertEquals("12.0", dimensions().get("vweight").getAsString());
        assertEquals("2", dimensions().get("noOfPkgs").getAsString());
    }

    /**
     * The volumetric weight is worked out while the fields are typed, decimals included; with the
     * package count left empty, OK keeps the dialog open.
     */
    @Test
    public void volumetricDialogTakesDecimalsAndStaysOpenWhileAFieldIsEmpty() throws Exception {
        TMSTripDetailsActivity screen = open(TMSTripDetailsActivity.class, "9001");
        screen.findViewById(R.id.lytVolumetric).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtLength)).setText("50");
        ((EditText) dialog.findViewById(R.id.edtWidth)).setText("40.5");
        ((EditText) dialog.findViewById(R.id.edtHeight)).setText("30");
        // 50 × 40.5 × 30 = 60750, and 60750 / 5000 = 12.15.
        assertEquals("12.15", ((EditText) dialog.findViewById(R.id.edtVweight)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The package count field was never filled, so the dialog stays up.
        assertTrue(dialog.isShowing());
    }

    /** Opens the list's row of order 9005; the details screen gets the intent marshalled, as Android hands it on. */
    private TMSOrderDetailsActivity openOrder(TMSOrderListActivity list, ListView rows) {
        // In Robolectric a ListView creates no row views until populateItems is called, and
        // getChildAt needs those views.
        shadowOf(rows).populateItems();
        rows.getChildAt(row9005()).findViewById(R.id.startTrip).performClick();
        // Kept so the result of this details screen can be handed back to the list.
        mOpen = shadowOf(list).getNextStartedActivityForResult().intent;
        // Writing the intent to a Parcel and reading it back makes the screen work on extras
        // rebuilt from bytes, not on the list's own objects.
        Parcel parcel = Parcel.obtain();
        mOpen.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Robolectric.buildActivity(TMSOrderDetailsActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
    }

    /**
     * Gives the row index of order 9005, taking the list rows to be in the database's pending-trip
     * order; if 9005 is missing, get() throws once the index passes the end.
     */
    private static int row9005() {
        int row = 0;
        while (!"9005".equals(DBHelper.getAllPendingTrips().get(row).getOrderId())) {
            row++;
        }
        return row;
    }

    /** Asks the rider screen to reschedule the trip and opens the reschedule screen it starts. */
    private TMSRescheduleNSlotActivity openReschedule(String orderId) throws Exception {
        TMSRiderTripDetailsActivity rider = open(TMSRiderTripDetailsActivity.class, orderId);
        rider.findViewById(R.id.btnRescheduleReturn).performClick();
        // Waits until the latest dialog is the choice dialog that holds the reschedule button.
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnReschedule) != null);
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.btnReschedule).performClick();
        // Builds the reschedule screen from the exact intent the rider screen started.
        return Robolectric.buildActivity(TMSRescheduleNSlotActivity.class, shadowOf(rider).getNextStartedActivity()).setup().get();
    }

    /**
     * Ticks the checkbox of every reason whose code matches, then confirms. If no reason matches,
     * the selection is still confirmed with nothing ticked.
     */
    private static void chooseReason(TMSRescheduleNSlotActivity screen, int code) {
        ListView reasons = screen.findViewById(R.id.reasonList);
        shadowOf(reasons).populateItems();
        for (int i = 0; i < reasons.getCount(); i++) {
            if (((Reasons) reasons.getAdapter().getItem(i)).getReasonCode() == code) {
                reasons.getChildAt(i).findViewById(R.id.checkbox).performClick();
            }
        }
        screen.findViewById(R.id.btnSelectReasons).performClick();
    }

    /**
     * Opens a trip screen with the stub's trip as the tripItem extra; trip() also saves it to the
     * database the screens read.
     */
    private <T extends TMSBaseTripDetailsActivity> T open(Class<T> screen, String orderId) {
        Intent intent = new Intent(TMS.getContext(), screen).putExtra("tripItem", trip(orderId));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The stub's trip as the trip list has it: parsed from the server's JSON and stored. */
    private TripDetails trip(String orderId) {
        TripDetails trip;
        // The server's JSON is read under its lock so that a request being handled cannot change
        // it during parsing.
        synchronized (mServer) {
            trip = new Gson().fromJson(stubTrip(orderId), TripDetails.class);
        }
        // Saves it as the trip list would, so pending-trip lookups and row9005 find it.
        DBHelper.saveTrips(Collections.singletonList(trip));
        return trip;
    }

    /**
     * Finds the stub trip by externalOrderId; null if none matches.
     */
    private JsonObject stubTrip(String orderId) {
        synchronized (mServer) {
            for (JsonElement trip : mServer.state().getAsJsonArray("trips")) {
                if (orderId.equals(TMSStubServer.str(trip.getAsJsonObject(), "externalOrderId"))) {
                    return trip.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject dimensions() {
        synchronized (mServer) {
            // Gson returns null when the trip has no entry, which lets idleUntil poll this method.
            return mServer.table("dimensions", new JsonObject()).getAsJsonObject("9001");
        }
    }

    /**
     * Returns the first location event with the given action, or null if there is none yet.
     */
    private JsonObject locationEvent(String action) {
        synchronized (mServer) {
            for (JsonElement event : mServer.table("locations", new JsonArray())) {
                if (action.equals(TMSStubServer.str(event.getAsJsonObject(), "action"))) {
                    return event.getAsJsonObject();
                }
            }
        }
        return null;
    }
}
