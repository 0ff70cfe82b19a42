/*
 * Downloads an APK from the URL given at construction into a TMSUpdate folder on external storage,
 * then offers to install it. onPreExecute takes a partial wake lock and reports 0%. doInBackground
 * writes to update_temp.apk, resuming through an HTTP Range header when the previous attempt used
 * the same URL, and renames the file to update.apk on success. onPostExecute releases the lock,
 * clears the force_upgrade preference and, if the activity is still alive, shows either an install
 * dialog or a retry dialog. The temp file and the update_temp_url preference are the state carried
 * between attempts.
 */
package com.lannovel.tms.ui.asynctask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.lannovel.tms.model.inputdao.Result;
import com.lannovel.tms.ui.listener.IDownloadProgress;
import com.lannovel.tms.utils.DebugUtils;
import com.lannovel.tms.utils.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateApk extends AsyncTask<String, Integer, Result> {
    // Log Tag
    public static final String TAG = UpdateApk.class.getSimpleName();
    public static final String BASE_UPDATE_FOLDER = "TMSUpdate";
    private AppCompatActivity mActivity;
    /**
     * Checked in onPostExecute so that no dialog is shown on a finishing or collected activity.
     */
    private final WeakReference<AppCompatActivity> mActivityWeakReference;
    private Context mContext;
    private IDownloadProgress mListener;
    private String mDownloadUrl;
    private PowerManager.WakeLock mWakeLock;
    private File updateApkFile;
    private File updateApkTempFile;
    private File updateDir;

    public UpdateApk(AppCompatActivity context, String downloadUrl, IDownloadProgress listener) {

        File externalStorage = Environment.getExternalStorageDirectory();

        // All three paths sit in the same folder, so the final rename stays within one directory.
        updateDir = new File(externalStorage.getAbsolutePath() + File.separator + BASE_UPDATE_FOLDER);
        updateApkFile = new File(externalStorage.getAbsolutePath() + File.separator + BASE_UPDATE_FOLDER + File.separator + "update.apk");
        updateApkTempFile = new File(externalStorage.getAbsolutePath() + File.separator + BASE_UPDATE_FOLDER + File.separator + "update_temp.apk");
        mActivity = context;
        this.mContext = context;
        this.mDownloadUrl = downloadUrl;
        mListener = listener;
        mActivityWeakReference = new WeakReference(mActivity);
    }

    @Override
    protected Result doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection conn = null;

        Result result = new Result();
        try {

            // An existing folder may hold an update.apk from an earlier run, and deleting it means
            // a failed download never leaves an old file behind to install.
            if (!updateDir.exists()) {
                updateDir.mkdirs();
            }
            else {
                updateApkFile.delete();
            }

            // A partial file left by another update URL is not continued.
            if (!mDownloadUrl.equals(PreferenceUtils.getString("update_temp_url", mDownloadUrl))) {
                updateApkTempFile.delete();
            }
            // With no stored value the default equals the current URL, so a first run keeps any
            // temp file already present. Storing the URL now lets the next attempt decide whether
            // to resume.
            PreferenceUtils.setString("update_temp_url", mDownloadUrl);
            long lastByte = 0;
            if (updateApkTempFile.exists()) {
                lastByte = updateApkTempFile.length();
            }


            URL url = new URL(mDownloadUrl);
            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestProperty("Content-Type", "application/vnd.android.package-archive");
            // Asks only for bytes after what is already on disk. For example, a 4096-byte temp
            // file sends bytes=4096-, while a missing file sends bytes=0-, which is the whole
            // file.
            conn.setRequestProperty("Range", "bytes=" + lastByte + "-");

            conn.connect();
            int responseCode = conn.getResponseCode();
            DebugUtils.printLog(TAG, "responseCode::" + responseCode);
            // expect HTTP 200 OK or 206 Partial Content, so we don't mistakenly save error report
            // instead of the file
            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                result.setIsSuccess(false);
                result.setMessage("Network error!. Please try again");
                return result;
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = conn.getContentLength();
            DebugUtils.printLog(TAG, "FileLength::" + fileLength);

            // download the file; a partial response continues the existing temp file
            input = conn.getInputStream();
            // A 200 means the server ignored the Range request and sent the whole file, so opening
            // without append overwrites the temp file instead of putting a second copy after the
            // old bytes.
            output = new FileOutputStream(updateApkTempFile, responseCode == HttpURLConnection.HTTP_PARTIAL);

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // allow canceling
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                // Progress counts against this response only: on a resumed download, both total
                // and the content length cover just the remaining bytes, so 1024 of 2048 read
                // gives 50. Because total is a long, total*100 does not overflow int for large
                // files.
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }

            // Renaming only after the loop keeps update.apk absent until the whole stream has been
            // read; the delete clears the temp file if the rename left it behind.
            updateApkTempFile.renameTo(updateApkFile);
            updateApkTempFile.delete();

            result.setIsSuccess(true);
            result.setMessage("Download Success!");
            return result;

        } catch (Exception e) {
            // Any failure, such as a bad URL or a storage error, becomes a failed Result carrying
            // the exception message, which the failure dialog then shows.
            result.setIsSuccess(false);
            result.setMessage(e.getMessage());
            return result;
        } finally {
            // Streams are closed and the connection dropped on every exit, including the early
            // returns above.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
            if (conn != null)
                conn.disconnect();
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // take CPU lock to prevent CPU from going off if the user presses the
        // power button during download
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // Released in onPostExecute; a partial lock keeps the CPU running but not the screen.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        mWakeLock.acquire();

        mListener.onPublishProgress(0);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        mListener.onPublishProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(Result result) {
        mWakeLock.release();
        // Cleared whether or not the download succeeded.
        PreferenceUtils.setBoolean("force_upgrade", false);
        if (mActivityWeakReference.get() != null && !mActivityWeakReference.get().isFinishing()) {
            if (result.isSuccess()) {
                showSuccessDialog(result.getMessage());
            }
            else {
                showFailureDialog(result.getMessage());
            }
        }
        else {
            DebugUtils.printLog(TAG, "TMS Activity reference is null");
        }
    }

    public void showSuccessDialog(CharSequence message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("App Update");
            builder.setCancelable(false);
            builder.setMessage(message);
            // An empty handler is still needed to create the button; its real action is attached
            // after show().
            builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            final AlertDialog dialog = builder.show();

            // Replacing the button's click listener stops the dialog from dismissing itself, so it
            // closes only after the installer intent has started. With setCancelable(false),
            // Install is the only way out.
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens the package installer on update.apk; FLAG_ACTIVITY_NEW_TASK allows the
                    // start from a non-activity context.
                    intent.setDataAndType(Uri.fromFile(updateApkFile), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    dialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showFailureDialog(CharSequence message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("App Update");
            builder.setMessage(message);
            builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // An AsyncTask instance can execute only once, so a retry builds a new task
                    // with the same URL and listener. The matching update_temp_url then lets it
                    // resume from the kept temp file.
                    UpdateApk updateApk = new UpdateApk(mActivity, mDownloadUrl, mListener);
                    updateApk.execute();
                }
            });
            builder.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
