/*
 * One TMSImageSyncAdapter is shared by the whole process: it is created on the first onCreate, and
 * every bind hands out its binder to the sync framework.
 */
package com.lannovel.tms.framework.imagesync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Binds TMSImageSyncAdapter for the image sync authority (res/xml/imagesync_adapter.xml).
 */
public class TMSImageSyncService extends Service {

    private static TMSImageSyncAdapter sSyncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        // The class lock and the null check keep repeated service creation from making a second
        // adapter; the static field outlives each service instance.
        synchronized (TMSImageSyncService.class) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new TMSImageSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
