/*
 * Tests the on/off-duty screen and the location sync service it starts, using Robolectric's shadow
 * location manager to switch providers and simulate fixes against a stub server that each test
 * starts fresh. The first test shows that mandatory location refuses duty while providers are off,
 * and that once GPS is on the duty post reaches the stub, the service starts and home opens. The
 * second starts the service directly, follows it through the settings dialog, then simulates a fix
 * and waits until it is both cached and posted. posted is package-visible and reads the stub's
 * locations table.
 */
package com.lannovel.tms.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lannovel.tms.R;
import com.lannovel.tms.TestServer;
import com.lannovel.tms.framework.DriverPreference;
import com.lannovel.tms.location.LocationSyncManager;
import com.lannovel.tms.stub.TMSStubServer;
import com.lannovel.tms.utils.PreferenceUtils;
import com.lannovel.tms.utils.TMSUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** Going on duty, and the location sync that it starts, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class TMSOnOffDutyActivityTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Both tests share this shadow and set both providers explicitly before using it.
     */
    private final ShadowLocationManager mLocation =
            shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE));

    @Test
    public void goingOnDutyIsPostedStartsLocationSyncAndOpensHome() throws Exception {
        TMSStubServer server = TestServer.start();
        TMSUtils.saveUserInfo("DRV1001", "9876543210", "HEAVY_REGULAR");
        PreferenceUtils.setString("appConfig", "{\"isLocationMandatory\":true}");
        mLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        mLocation.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        TMSOnOffDutyActivity activity = Robolectric.buildActivity(TMSOnOffDutyActivity.class).setup().get();

        // location is mandatory and off: refused before anything is sent
        activity.findViewById(R.id.btnOnDuty).performClick();
        assertEquals(mApp.getString(R.string.location_off), ShadowToast.getTextOfLatestToast());
        // No onDuty field on the stub's driver record shows nothing was posted.
        assertFalse(server.driver("DRV1001").has("onDuty"));

        mLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity.findViewById(R.id.btnOnDuty).performClick();
        TestServer.idleUntil(DriverPreference::isOnDuty);
        assertTrue(server.driver("DRV1001").get("onDuty").getAsBoolean());
        // The first history entry the stub recorded for the driver has type 0.
        assertEquals(0, server.driver("DRV1001").getAsJsonArray("history").get(0).getAsJsonObject().get("type").getAsInt());
        assertEquals(LocationSyncManager.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
        assertEquals(TMSHomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Going on duty also finishes the duty screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFixReachesTheStubOnceTheSettingsDialogTurnedLocationOn() throws Exception {
        TMSStubServer server = TestServer.start();
        TMSUtils.saveUserInfo("DRV1002", "8123456789", "LIGHT_ON_DEMAND");
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        mLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        mLocation.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // startCommand passes flags 0 and start id 1.
        Robolectric.buildService(LocationSyncManager.class).create().startCommand(0, 1);
        // Waits until the service starts an activity, here the settings dialog.
        TestServer.idleUntil(() -> shadowOf(mApp).peekNextStartedActivity() != null);

        // location off: the service asks for the settings resolution in its dialog
        Intent dialogIntent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(TMSLocationSettingDialog.class.getName(), dialogIntent.getComponent().getClassName());
        TMSLocationSettingDialog dialog = Robolectric.buildActivity(TMSLocationSettingDialog.class, dialogIntent).setup().get();
        Intent settings = shadowOf(dialog).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        mLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is enabled before RESULT_OK is delivered, so the dialog sees location on and
        // finishes.
        shadowOf(dialog).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(dialog.isFinishing());

        // the fix is cached as lastLocation and posted for the driver
        mLocation.simulateLocation(fix(12.9716, 77.5946));
        // Waits first for the fix cached on the device, then for the stub to record it.
        TestServer.idleUntil(() -> PreferenceUtils.getString("lastLocation", null) != null);
        TestServer.idleUntil(() -> posted(server, "DRV1002") != null);
        JsonObject posted = posted(server, "DRV1002");
        assertEquals("12.9716", posted.getAsJsonObject("location").get("lat").getAsString());
        assertTrue(PreferenceUtils.getString("lastLocation", null).contains("77.5946"));
    }

    /** The last location the stub kept for the driver, or null. */
    static JsonObject posted(TMSStubServer server, String userId) {
        JsonObject posted = null;
        // The table is read while holding the server's monitor, the same lock the tests hold to
        // keep the stub from answering.
        synchronized (server) {
            for (JsonElement location : server.table("locations", new JsonArray())) {
                // The loop does not stop at a match, so the last matching entry, the latest one
                // posted, is returned.
                if (userId.equals(TMSStubServer.str(location.getAsJsonObject(), "userId"))) {
                    posted = location.getAsJsonObject();
                }
            }
        }
        return posted;
    }

    private static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // The fix is stamped with the current wall-clock time rather than left at zero.
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
