/*
 * Reacts to Firebase Cloud Messaging: a new token is stored and passed to RegIdUtils, and each
 * data message is parsed and dispatched by its type code to a dialog activity or to the
 * force-upgrade preferences. It also serves as a network request listener whose results are only
 * logged.
 */
package com.lannovel.tms.framework.fcm;

import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.lannovel.tms.model.constants.FCMMessageType;
import com.lannovel.tms.model.constants.NetworkRequestCode;
import com.lannovel.tms.model.outputdao.FCMMetaData;
import com.lannovel.tms.ui.activity.TMSForceLogoutDialogActivity;
import com.lannovel.tms.ui.activity.TMSOnDemandDialogActivity;
import com.lannovel.tms.ui.listener.INetworkRequestListener;
import com.lannovel.tms.utils.DebugUtils;
import com.lannovel.tms.utils.PreferenceUtils;
import com.lannovel.tms.utils.RegIdUtils;
import com.lannovel.tms.utils.TMSUtils;

import java.util.Map;

/**
 * Receives the FCM token and the push messages. A message's data holds its FCMMessageType code
 * under "type", its FCMMetaData as JSON under "metaData" and, for the screens that read one, an
 * "expiryTime" in seconds.
 */
public class TMSFirebaseMessagingService extends FirebaseMessagingService implements INetworkRequestListener {

    private static final String TAG = "TMSFirebaseMessaging";

    @Override
    public void onNewToken(String token) {
        DebugUtils.printLog(TAG, "onNewToken");
        // The token is stored under fcmId first; updateRegId runs whether or not a user is logged
        // in, while the server call runs only for a logged-in user.
        PreferenceUtils.setString("fcmId", token);
        if (TMSUtils.isUserLoggedIn()) {
            RegIdUtils.sendFCMIdToServer(this);
        }
        RegIdUtils.updateRegId(token, this);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        DebugUtils.printLog(TAG, "onMessageReceived::" + data);
        FCMMetaData metaData = new Gson().fromJson(data.get("metaData"), FCMMetaData.class);
        // An empty or absent expiryTime becomes 0; any other value must parse as an int, so "30"
        // gives 30.
        int expiryTime = TextUtils.isEmpty(data.get("expiryTime")) ? 0 : Integer.parseInt(data.get("expiryTime"));
        // type is required: parseInt throws NumberFormatException when it is absent or not a
        // number.
        int type = Integer.parseInt(data.get("type"));
        if (type == FCMMessageType.ASSIGN.getValue()) {
            // FLAG_ACTIVITY_NEW_TASK is needed because a Service has no task of its own to start
            // an activity in.
            startActivity(new Intent(this, TMSOnDemandDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("scheduleId", metaData.getScheduleId()).putExtra("expiryTime", expiryTime));
        } else if (type == FCMMessageType.LOGOUT.getValue()) {
            startActivity(new Intent(this, TMSForceLogoutDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("expiryTime", expiryTime));
        } else if (type == FCMMessageType.FORCE_UPGRADE.getValue()) {
            // Home's trip list downloads the APK on its next resume while force_upgrade is set.
            PreferenceUtils.setString("upgrade_url", metaData.getForceUpgradeUrl());
            // The version arrives as a string and must parse as an int.
            PreferenceUtils.setInt("upgrade_version", Integer.parseInt(metaData.getForceUpgradeVersion()));
            // force_upgrade takes the result of TMSUtils.checkForceUpgrade, which is called only
            // after the URL and version are stored.
            PreferenceUtils.setBoolean("force_upgrade", TMSUtils.checkForceUpgrade());
        } else {
            // Unknown codes are only logged; the message is otherwise dropped.
            DebugUtils.printLog(TAG, "No screen handles message type " + type);
        }
    }

    @Override
    public void onSuccess(String response, NetworkRequestCode requestCode) {
        DebugUtils.printLog(TAG, requestCode + "::Success");
    }

    @Override
    public void onError(int errorCode, String errorMessage, NetworkRequestCode requestCode) {
        DebugUtils.printLog(TAG, requestCode + ":error:" + errorMessage);
    }

    @Override
    public void onInternetFailure(String errorMessage, NetworkRequestCode requestCode) {
        DebugUtils.printLog(TAG, requestCode + ":no internet:" + errorMessage);
    }
}
