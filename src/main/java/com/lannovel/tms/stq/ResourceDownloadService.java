/*
 * enqueueWork queues the intent under a fixed job id, and onHandleWork runs on a background
 * thread. It streams the HTTP body into "<name>.part" beside the target, then renames that file to
 * the target name. Any exception deletes the partial file and logs the error, and there is no
 * retry.
 */
package com.lannovel.tms.stq;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.lannovel.tms.framework.ITMSConstants;
import com.lannovel.tms.framework.network.utils.AppUrls;
import com.lannovel.tms.utils.DebugUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the inspection resource named by the "resource_name" extra from the server into
 * ITMSConstants.RESOURCE_FOLDER_PATH, under the same name. The file appears there only once it is
 * complete, since the trip screen takes its existence as "downloaded".
 */
public class ResourceDownloadService extends JobIntentService {

    private static final String TAG = ResourceDownloadService.class.getSimpleName();
    /**
     * JobIntentService needs one job id for all work of this class, and that id must not clash
     * with the ids of other JobIntentServices in the app.
     */
    private static final int JOB_ID = 1001;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, ResourceDownloadService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String name = intent.getStringExtra("resource_name");
        File target = new File(ITMSConstants.RESOURCE_FOLDER_PATH + name);
        // The partial download lives under a different name, so the target name never points at an
        // incomplete file.
        File part = new File(target.getPath() + ".part");
        try {
            // Making the target's parent folder also covers the .part file, since both sit in the
            // same folder.
            target.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(AppUrls.RESOURCE_DOWNLOAD + name).openConnection();
            // getInputStream throws for an HTTP error status, so an error page is never written
            // into the file.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
            } finally {
                connection.disconnect();
            }
            // If the rename fails, the target stays absent and the .part file is left in place.
            if (!part.renameTo(target)) {
                DebugUtils.printLog(TAG, "Could not store " + target);
            }
        } catch (Exception e) {
            // Runs on any failure, so a half-written download is removed.
            part.delete();
            DebugUtils.printLog(TAG, "Download of " + name + " failed: " + e);
        }
    }
}
