/*
 * Drives the delivery screens under Robolectric against the stub TMS server. It covers the in-app
 * camera, the photo screen, the signature screen with its COD amount and rating rules, and the
 * manual image sync with its sync adapter. setUp resets the stub to its seed, grants storage and
 * camera permissions, saves driver DRV1001 and creates the account against which sync requests are
 * counted. Trips are seeded both in the stub's trips table and through DBHelper, and updates
 * travel to the screens as UpdateTripDetails extras. Results are read from the stub's state, the
 * zip folder on external storage, the device trip store and the started activities.
 */
package com.lannovel.tms.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lannovel.tms.R;
import com.lannovel.tms.TMS;
import com.lannovel.tms.TestServer;
import com.lannovel.tms.framework.DBHelper;
import com.lannovel.tms.framework.ITMSConstants;
import com.lannovel.tms.framework.account.TMSAccountUtils;
import com.lannovel.tms.framework.imagesync.TMSImageSyncAdapter;
import com.lannovel.tms.inappcamera.TMSCameraActivity;
import com.lannovel.tms.model.constants.TripStatus;
import com.lannovel.tms.model.inputdao.UpdateTripDetails;
import com.lannovel.tms.model.outputdao.TripDetails;
import com.lannovel.tms.stub.TMSStubServer;
import com.lannovel.tms.utils.CompressUtils;
import com.lannovel.tms.utils.PreferenceUtils;
import com.lannovel.tms.utils.TMSUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.zip.ZipFile;

/** Photos, signature, COD amount, status update and zip, then the image sync. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {

    /**
     * The sync authority under which image sync requests for the driver's account are counted.
     */
    private static final String AUTHORITY = "com.lannovel.tms.framework.imagesync";
    private TMSStubServer mServer;
    private Account mAccount;

    @Before
    public void setUp() throws Exception {
        // Resets the shared stub, so trips seeded by an earlier test are gone.
        mServer = TestServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        TMSUtils.saveUserInfo("DRV1001", "Ravi Kumar", "REGULAR");
        // Both sync checks count requests made for this account.
        mAccount = TMSAccountUtils.createAccount(TMS.getContext(), "DRV1001");
    }

    @Test
    public void cameraWritesThePictureOrCancelsOnBack() throws Exception {
        File picture = new File(Environment.getExternalStorageDirectory(), "pic_camera.jpg");
        Intent intent = new Intent(TMS.getContext(), TMSCameraActivity.class).putExtra("file_name", picture.getPath());
        Activity camera = Robolectric.buildActivity(TMSCameraActivity.class, intent).setup().get();
        // A capture must both finish with RESULT_OK and leave a file at the path given in
        // file_name.
        camera.findViewById(R.id.btnCapture).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertTrue(camera.isFinishing() && picture.exists());

        Activity back = Robolectric.buildActivity(TMSCameraActivity.class, intent).setup().get();
        // Going back without a capture returns RESULT_CANCELED.
        back.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }

    @Test
    public void storageDeniedInTheDialogIsNotAskedAgainOnResume() throws Exception {
        // Denied before the screen starts, so setup asks for the two storage permissions.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<TMSCaptureImageActivity> capture = Robolectric.buildActivity(TMSCaptureImageActivity.class,
                new Intent().putExtra("tripUpdateItem", update(10001, 10, 0L))).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(capture.get()).getLastRequestedPermission();
        // Pausing before the answer and resuming after it mimics the permission dialog covering
        // the screen.
        capture.pause();
        capture.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        capture.resume();
        // The same request object as before means that resuming asked for nothing new.
        assertSame(asked, shadowOf(capture.get()).getLastRequestedPermission());
    }

    @Test
    public void photosSignatureAndDoneCompleteAPudoPickup() throws Exception {
        seedTrip(10001, 10, 0L);
        // The saved location supplies the latitude that the server trip must show after the
        // update.
        saveLocation();
        UpdateTripDetails update = update(10001, 10, 0L);

        // photos: nothing to move on with until the camera returned a picture
        Activity capture = Robolectric.buildActivity(TMSCaptureImageActivity.class,
                new Intent().putExtra("tripUpdateItem", update)).setup().get();
        // With no photo yet, done starts no activity.
        capture.findViewById(R.id.btnDone).performClick();
        assertNull(shadowOf(capture).getNextStartedActivity());
        capture.findViewById(R.id.btnPhoto).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(TMSCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        File picture = new File(camera.intent.getStringExtra("file_name"));
        // Pictures go into a folder named after the trip id under BASE_FOLDER; that folder is
        // later zipped and removed.
        assertEquals(new File(ITMSConstants.BASE_FOLDER + "10001"), picture.getParentFile());
        // Robolectric runs no camera, so the test creates the empty picture file itself before
        // returning RESULT_OK.
        new FileOutputStream(picture).close();
        shadowOf(capture).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The returned picture becomes the grid's single item.
        assertEquals(1, ((GridView) capture.findViewById(R.id.photoGrid)).getAdapter().getCount());
        capture.findViewById(R.id.btnDone).performClick();
        Intent next = shadowOf(capture).getNextStartedActivity();
        assertEquals(TMSSignatureActivity.class.getName(), next.getComponent().getClassName());

        // PUDO pick-up: the driver types the amount; empty and "12.5" are refused
        Activity signature = Robolectric.buildActivity(TMSSignatureActivity.class, next).setup().get();
        View signaturePanel = signature.findViewById(R.id.signatureContainer);
        EditText amount = signature.findViewById(R.id.pudoCodAmount);
        assertEquals(View.VISIBLE, amount.getVisibility());
        // Empty text and a decimal are both refused with the same toast, and the signature panel
        // stays hidden; the whole number 350 opens it below.
        for (String refused : new String[]{"", "12.5"}) {
            amount.setText(refused);
            signature.findViewById(R.id.btnCollect).performClick();
            assertEquals(View.GONE, signaturePanel.getVisibility());
            assertEquals("Please enter the valid amount", ShadowToast.getTextOfLatestToast());
        }
        amount.setText("350");
        signature.findViewById(R.id.btnCollect).performClick();
        assertEquals(View.VISIBLE, signaturePanel.getVisibility());

        // done does nothing unsigned; signed and rated it sends the final status
        signature.findViewById(R.id.btnDone).performClick();
        // Done on an unsigned pad leaves the screen open.
        assertFalse(signature.isFinishing());
        sign(signature);
        ((RatingBar) signature.findViewById(R.id.ratingBar)).setRating(4);
        signature.findViewById(R.id.btnDone).performClick();
        // The screen finishes only after the server answers, so the main looper is driven until
        // then.
        TestServer.idleUntil(signature::isFinishing);

        JsonObject trip = serverTrip("10001");
        // Sub-status 7 comes from the update object; the server trip must also show COMPLETED,
        // rating 4, the typed 350 and the saved latitude.
        assertEquals(7, trip.get("subStatus").getAsInt());
        assertEquals(TripStatus.COMPLETED.getValue(), trip.get("tripStatus").getAsInt());
        assertEquals(4.0, trip.get("rating").getAsDouble(), 0);
        assertEquals(350, trip.get("codAmount").getAsLong());
        assertEquals("12.9716", trip.get("latitude").getAsString());
        // The archive is named after the trip id and holds the signature image and the picture.
        File zip = new File(Environment.getExternalStorageDirectory(), "TMS_zip/10001.zip");
        try (ZipFile archive = new ZipFile(zip)) {
            assertNotNull(archive.getEntry("sign.png"));
            assertNotNull(archive.getEntry(picture.getName()));
        }
        // The trip folder is deleted once it has been zipped.
        assertFalse(new File(ITMSConstants.BASE_FOLDER + "10001").exists());
        // Exactly one image sync request is made for the driver's account.
        assertEquals(1, ShadowContentResolver.getStatus(mAccount, AUTHORITY).syncRequests);
        assertEquals("10001", DBHelper.getAllCompletedTrips().get(0).getOrderId());
        assertEquals(TMSHomeActivity.class.getName(), shadowOf(signature).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ratingRuleOfTheConfig() throws Exception {
        // Order type 1 with a balance of 250 due.
        seedTrip(10002, 1, 250L);
        // rating required ("1"): a COD order shows its balance; no stars, no update
        PreferenceUtils.setString("appConfig", "{\"ratingsOnOff\":\"1\"}");
        Activity required = signatureScreen(update(10002, 1, 250L));
        // The balance of 250 is shown as "Rs. 250".
        assertEquals("Rs. 250", ((TextView) required.findViewById(R.id.codAmount)).getText().toString());
        required.findViewById(R.id.btnCollect).performClick();
        sign(required);
        // Signed but without stars, done is refused with a toast while ratingsOnOff is "1".
        required.findViewById(R.id.btnDone).performClick();
        assertEquals("Please ask user to provide rating!!", ShadowToast.getTextOfLatestToast());
        assertFalse(required.isFinishing());

        // ratings off ("0"): the rating row is hidden and done goes through without one
        PreferenceUtils.setString("appConfig", "{\"ratingsOnOff\":\"0\"}");
        // The update carries a zero balance, so no codAmount is written to the server trip.
        Activity off = signatureScreen(update(10002, 1, 0L));
        // With ratings off, the rating bar's parent row is hidden.
        assertEquals(View.GONE, ((View) off.findViewById(R.id.ratingBar).getParent()).getVisibility());
        sign(off);
        off.findViewById(R.id.btnDone).performClick();
        TestServer.idleUntil(off::isFinishing);
        assertEquals(7, serverTrip("10002").get("subStatus").getAsInt());
        assertNull(serverTrip("10002").get("codAmount"));
    }

    @Test
    public void aRefusedUpdateKeepsTheDriverHereToTryAgain() throws Exception {
        // the server does not know order 10005 yet, so it refuses the update
        Activity signature = signatureScreen(update(10005, 1, 0L));
        sign(signature);
        signature.findViewById(R.id.btnDone).performClick();
        // The refusal arrives through the main looper, so the looper is driven until the error
        // toast shows.
        TestServer.idleUntil(() -> "Error Occured.Please try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signature.isFinishing());
        // Seeding the trip after the refusal lets the second done on the same screen succeed, so
        // the screen must still hold its update.
        seedTrip(10005, 1, 0L);
        signature.findViewById(R.id.btnDone).performClick();
        TestServer.idleUntil(signature::isFinishing);
        assertEquals(7, serverTrip("10005").get("subStatus").getAsInt());
        // The device store, seeded only now, shows 10005 as completed.
        assertEquals("10005", DBHelper.getAllCompletedTrips().get(0).getOrderId());
    }

    @Test
    public void manualSyncListsTheArchivesAndTheAdapterUploadsThem() throws Exception {
        File folder = new File(ITMSConstants.BASE_FOLDER + "10003");
        folder.mkdirs();
        new FileOutputStream(new File(folder, "sign.png")).close();
        File zips = new File(Environment.getExternalStorageDirectory(), "TMS_zip");
        zips.mkdirs();
        File good = new File(zips, "10003.zip");
        // A real archive of the folder, holding sign.png, which the stub accepts.
        CompressUtils.zipFileAtPath(folder.getPath(), good.getPath());
        File broken = new File(zips, "10004.zip");
        // An empty file with a zip name; it counts as pending, but the stub refuses it.
        new FileOutputStream(broken).close();

        Activity screen = Robolectric.buildActivity(TMSSyncImageManually.class).setup().get();
        // Both zip files count as pending.
        assertTrue(((TextView) screen.findViewById(R.id.txtImageDetails)).getText().toString().startsWith("Pending image to Sync :2"));
        // The sync button only requests a sync; the upload itself is run directly below.
        screen.findViewById(R.id.btnSync).performClick();
        assertEquals(1, ShadowContentResolver.getStatus(mAccount, AUTHORITY).syncRequests);

        // the host's sync call: the accepted archive is sent and removed, the refused one stays
        SyncResult result = new SyncResult();
        // Calls onPerformSync directly on the test thread, in place of the system sync host.
        new TMSImageSyncAdapter(TMS.getContext(), true).onPerformSync(mAccount, new Bundle(), AUTHORITY, null, result);
        JsonObject image;
        // Reads the stub's state under its monitor, as the other stub reads and writes in this
        // class do.
        synchronized (mServer) {
            image = mServer.state().getAsJsonObject("images").getAsJsonObject("10003.zip");
        }
        // The stub records the entry names of each archive it receives; sign.png comes first here.
        assertEquals("sign.png", image.getAsJsonArray("entries").get(0).getAsString());
        assertFalse(good.exists());
        assertTrue(broken.exists());
        // The refused archive counts as one IO exception and stays on disk for a later sync.
        assertEquals(1, result.stats.numIoExceptions);
    }

    private Activity signatureScreen(UpdateTripDetails update) {
        return Robolectric.buildActivity(TMSSignatureActivity.class,
                new Intent().putExtra("tripUpdateItem", update)).setup().get();
    }

    /** A finger stroke over the signature pad. */
    private static void sign(Activity activity) {
        // Down, move and up at different points give the pad a stroke with some length; all three
        // events share one timestamp.
        View ink = activity.findViewById(R.id.inkView);
        long now = SystemClock.uptimeMillis();
        ink.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ink.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 40, 30, 0));
        ink.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 60, 30, 0));
    }

    /** The update object the trip screens hand on: the next sub-status (pick-up completed). */
    private static UpdateTripDetails update(long tripId, int orderType, long balance) {
        // Carries the next sub-status 7, the driver's name, the trip id and the given balance;
        // trip type 1 matches the seeded trip.
        UpdateTripDetails update = new UpdateTripDetails(String.valueOf(tripId), 7, 0L, "Ravi Kumar",
                tripId, balance, 1, 0L, null);
        update.setOrderType(orderType);
        update.setTripType(1);
        return update;
    }

    /** The trip on the server and on the device, out for pick-up. */
    private void seedTrip(long tripId, int orderType, long balance) {
        // The stub's copy of the trip is out for pickup: ASSIGNED with sub-status 6, plus the
        // order type and balance under test.
        JsonObject trip = new JsonObject();
        trip.addProperty("driverId", "DRV1001");
        trip.addProperty("tripId", tripId);
        trip.addProperty("externalOrderId", String.valueOf(tripId));
        trip.addProperty("tripType", 1);
        trip.addProperty("tripStatus", TripStatus.ASSIGNED.getValue());
        trip.addProperty("subStatus", 6);
        trip.addProperty("orderType", orderType);
        trip.addProperty("paymentType", 1);
        trip.addProperty("balanceAmount", balance);
        synchronized (mServer) {
            mServer.table("trips", new JsonArray()).add(trip);
        }
        TripDetails details = new TripDetails();
        details.setOrderId(String.valueOf(tripId));
        details.setTripStatus(TripStatus.ASSIGNED.getValue());
        // saveTrips replaces every stored trip, so afterwards the device holds only this one, with
        // just its order id and status.
        DBHelper.saveTrips(Collections.singletonList(details));
    }

    /**
     * Linear search of the stub's trips by externalOrderId; returns null when the stub has no such
     * trip.
     */
    private JsonObject serverTrip(String orderId) {
        synchronized (mServer) {
            for (com.google.gson.JsonElement trip : mServer.table("trips", new JsonArray())) {
                if (orderId.equals(TMSStubServer.str(trip.getAsJsonObject(), "externalOrderId"))) {
                    return trip.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static void saveLocation() {
        // The saved lat 12.9716 is the value that the server trip's latitude must show after the
        // update.
        PreferenceUtils.setString("lastLocation", "{\"userId\":\"DRV1001\",\"timestamp\":\"1765951200000\","
                + "\"location\":{\"lat\":\"12.9716\",\"lon\":\"77.5946\"}}");
    }
}
