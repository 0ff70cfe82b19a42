/*
 * Each sync lists the .zip files in TMS_zip on external storage and POSTs each one as an
 * application/zip body to the trip image upload URL, with the file name and the current user id as
 * query parameters. The uploads run one after another on the sync thread. The outcome of each is
 * tallied in the SyncResult stats that the sync framework reads.
 */
package com.lannovel.tms.framework.imagesync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Environment;

import com.lannovel.android.network.Method;
import com.lannovel.android.network.NetworkException;
import com.lannovel.android.network.NetworkManager;
import com.lannovel.android.network.OkHttpNetworkManagerImpl;
import com.lannovel.android.network.Request;
import com.lannovel.android.network.body.FileRequestBody;
import com.lannovel.android.network.converter.ToStringResponseBodyConverter;
import com.lannovel.tms.framework.network.utils.AppUrls;
import com.lannovel.tms.utils.DebugUtils;
import com.lannovel.tms.utils.TMSUtils;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Uploads each trip archive waiting in TMS_zip (written by TMSSignatureActivity) and deletes it
 * once the server accepted it; a failed one stays for the next sync.
 */
public class TMSImageSyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String TAG = TMSImageSyncAdapter.class.getSimpleName();
    private final NetworkManager mNetworkManager = new OkHttpNetworkManagerImpl();

    public TMSImageSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        // listFiles returns null when the folder is missing or cannot be read, so the check below
        // ends the sync without counting anything.
        File[] zips = new File(Environment.getExternalStorageDirectory(), "TMS_zip").listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".zip");
            }
        });
        if (zips == null) {
            return;
        }
        for (File zip : zips) {
            Request request = new Request.Builder()
                    .setMethod(Method.POST)
                    .setUrl(AppUrls.UPLOAD_TRIP_IMAGES + "?fileName=" + zip.getName() + "&userId=" + TMSUtils.getUserID())
                    .addHeader("X-Lannovel-Client", "falcon-api")
                    .setBody(new FileRequestBody(zip, "application/zip"))
                    .build();
            try {
                // The call blocks until the server answers; the converted String body is
                // discarded, and only a thrown NetworkException counts as a failure.
                mNetworkManager.executeSynchronously(request, new ToStringResponseBodyConverter());
                zip.delete();
                // numEntries counts uploaded archives, while numIoExceptions counts failed ones,
                // which SyncResult treats as soft errors.
                syncResult.stats.numEntries++;
            } catch (NetworkException e) {
                // A failure is logged and the loop goes on, so one bad archive does not hold back
                // the rest.
                DebugUtils.printLog(TAG, "upload failed::" + zip.getName() + " " + e.getMessage());
                syncResult.stats.numIoExceptions++;
            }
        }
    }
}
