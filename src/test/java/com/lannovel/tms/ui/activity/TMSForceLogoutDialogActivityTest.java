/*
 * Drives a forced logout from start to end. A saved, on-duty driver gets a LOGOUT push intent, and
 * the dialog activity built from it shows its message with the accept button hidden. Once the
 * dialog has finished, the test checks that the local user and the duty flag are cleared, that the
 * last entry in the stub server's history for that driver has the LOGOUT type, and that the login
 * screen was the next activity started.
 */
package com.lannovel.tms.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.lannovel.tms.Push;
import com.lannovel.tms.R;
import com.lannovel.tms.TestServer;
import com.lannovel.tms.framework.DriverPreference;
import com.lannovel.tms.model.constants.FCMMessageType;
import com.lannovel.tms.stub.TMSStubServer;
import com.lannovel.tms.utils.TMSUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The force-logout dialog, started by a LOGOUT push, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class TMSForceLogoutDialogActivityTest {

    @Test
    public void logsOutClearsTheUserAndOpensLogin() throws Exception {
        TMSStubServer server = TestServer.start();
        TMSUtils.saveUserInfo("DRV1002", "Asha Patil", "ON_DEMAND");
        DriverPreference.setOnDuty(true);
        // The push helper turns the message type and an empty JSON payload into the intent that
        // starts this dialog.
        Intent intent = Push.message(FCMMessageType.LOGOUT.getValue(), "{}", 10);
        TMSForceLogoutDialogActivity dialog = Robolectric.buildActivity(TMSForceLogoutDialogActivity.class, intent).setup().get();
        assertEquals("Logging out from app", ((TextView) dialog.findViewById(R.id.txtDescription)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.btnAccept).getVisibility());

        // isFinishing is the stop condition, so the checks below see the state only after the
        // dialog has finished itself.
        TestServer.idleUntil(dialog::isFinishing);
        assertNull(TMSUtils.getUserID());
        assertFalse(DriverPreference.isOnDuty());
        JsonArray history = server.driver("DRV1002").getAsJsonArray("history");
        assertEquals(3, history.get(history.size() - 1).getAsJsonObject().get("type").getAsInt()); // LOGOUT
        assertEquals(TMSLoginActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
    }
}
