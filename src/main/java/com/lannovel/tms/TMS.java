package com.lannovel.tms;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.lannovel.android.api.LannovelRequest;
import com.lannovel.tms.framework.network.utils.LannovelNetworkHelper;
import com.orm.SugarContext;

/**
 * The Application: keeps the application context for the static helpers, opens the Sugar ORM
 * database (settings in the manifest meta-data), sets up the network manager that every
 * LannovelRequest runs on and creates the notification channel that foreground notifications
 * post to.
 */
public class TMS extends Application {

    /**
     * Sent as the client version header; the same number as TMSUtils.getAppVersion().
     */
    public static final int APP_VERSION = 4060;

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        SugarContext.init(this);
        LannovelRequest.init(this, LannovelNetworkHelper.getQDPHeader(this));
        // Channels exist from API 26; older versions ignore the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getString(R.string.channel_id),
                    getString(R.string.channel_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public void onTerminate() {
        SugarContext.terminate();
        super.onTerminate();
    }
}
