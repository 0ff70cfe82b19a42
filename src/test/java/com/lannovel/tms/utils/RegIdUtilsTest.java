/*
 * Drives RegIdUtils against the stub server from TestServer, with the user id and email stored
 * first. sendFCMIdToServer sends the stored fcmId to the driver record. updateRegId registers the
 * device while isDeviceRegistered is unset, and afterwards updates its regId. Answers arrive
 * asynchronously, so each step waits with TestServer.idleUntil before reading the server state.
 */
package com.lannovel.tms.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.lannovel.tms.TMS;
import com.lannovel.tms.TestServer;
import com.lannovel.tms.model.constants.NetworkRequestCode;
import com.lannovel.tms.stub.TMSStubServer;
import com.lannovel.tms.ui.listener.INetworkRequestListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device and FCM id calls that follow a login, against the stub TMS server. */
@RunWith(RobolectricTestRunner.class)
public class RegIdUtilsTest {

    @Test
    public void registersTheDeviceOnceThenUpdatesItsIds() throws Exception {
        // The stub keeps driver and device records that the assertions read back; the stored
        // userId names the driver record that the FCM id lands on.
        TMSStubServer server = TestServer.start();
        PreferenceUtils.setString("userId", "DRV1002");
        PreferenceUtils.setString("demail", "biker8123456789@tms.example");

        // before an FCM id is stored nothing is sent
        final boolean[] answered = new boolean[1];
        INetworkRequestListener listener = new INetworkRequestListener() {
            @Override
            public void onSuccess(String response, NetworkRequestCode code) {
                answered[0] = true;
            }

            @Override
            public void onError(int code, String body, NetworkRequestCode requestCode) {
            }

            @Override
            public void onInternetFailure(String message, NetworkRequestCode code) {
            }
        };
        RegIdUtils.sendFCMIdToServer(listener);
        // Checked straight after the call: with no fcmId stored, the listener has not been
        // answered.
        assertFalse(answered[0]);

        PreferenceUtils.setString("fcmId", "token-1");
        RegIdUtils.sendFCMIdToServer(listener);
        TestServer.idleUntil(() -> answered[0]);
        assertEquals("token-1", TMSStubServer.str(server.driver("DRV1002"), "fcmId"));

        // an id update before registration registers the device instead
        RegIdUtils.updateRegId("token-2", TMS.getContext());
        TestServer.idleUntil(() -> PreferenceUtils.getBoolean("isDeviceRegistered", false));
        assertTrue(PreferenceUtils.getBoolean("isDeviceRegistered", false));
        String deviceUId = FirebaseInstanceId.getInstance().getId();
        // Registration sends the stored token-1, not the token-2 passed in; the device record is
        // keyed by the Firebase instance id.
        assertEquals("token-1", regId(server, deviceUId));

        // Now that the device is registered, the same call updates the stored regId to token-2.
        RegIdUtils.updateRegId("token-2", TMS.getContext());
        TestServer.idleUntil(() -> "token-2".equals(regId(server, deviceUId)));
        assertEquals("token-2", regId(server, deviceUId));
    }

    /**
     * Returns null until the device is registered; it walks the stub's state while holding the
     * server's monitor.
     */
    private static String regId(TMSStubServer server, String deviceUId) {
        synchronized (server) {
            JsonObject device = server.state().getAsJsonObject("devices").getAsJsonObject(deviceUId);
            return device == null ? null : TMSStubServer.str(device, "regId");
        }
    }
}
