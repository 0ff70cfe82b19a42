/*
 * Lists the signature zip archives waiting in TMS_zip on external storage and lets the user start
 * an image sync. On open it checks the storage and camera permissions; if any is missing it
 * requests the two storage ones and lists the folder only once the result reports every requested
 * permission granted. The list is rendered as HTML with a count and the file names, and the sync
 * button row appears only when at least one .zip is found. The sync button calls the shared manual
 * sync, and the list is not refreshed afterwards.
 */
package com.lannovel.tms.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lannovel.tms.R;
import com.lannovel.tms.framework.imagesync.TMSSyncUtils;
import com.lannovel.tms.model.constants.RuntimePermissionCode;
import com.lannovel.tms.utils.DebugUtils;

import java.io.File;
import java.io.FilenameFilter;

public class TMSSyncImageManually extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = TMSSyncImageManually.class.getSimpleName();
    Context mContext;
    TextView mFolderDetails;
    LinearLayout mButtonLayout;
    Button mSyncNow;
    /**
     * True when the first check passes; otherwise set from the grant results.
     */
    boolean runtimePermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tmssync_image_manually);
        initialize();
    }

    private void initialize() {
        mContext = this;
        customizeToolBar();
        mFolderDetails = (TextView) findViewById(R.id.txtImageDetails);
        mButtonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
        // Stays hidden until at least one pending zip is found.
        mButtonLayout.setVisibility(View.GONE);

        mSyncNow = (Button) findViewById(R.id.btnSync);
        mSyncNow.setOnClickListener(this);

        // Reading the folder needs storage permission, so listing waits for the request result
        // when it is not yet granted.
        runtimePermission = checkPermission();
        if (!runtimePermission) {
            requestPermission();
        } else {
            getPendingSyncFolders();
        }
    }


    private void getPendingSyncFolders() {
        DebugUtils.printLog(TAG, "getPendingSyncFolders");
        String zipFilePath = Environment.getExternalStorageDirectory() + File.separator + "TMS_zip";
        DebugUtils.printLog(TAG, "zipFilePath " + zipFilePath);
        File dir = new File(zipFilePath);
        DebugUtils.printLog(TAG, "dir " + dir.isDirectory());

        // listFiles returns null when the folder is missing or unreadable, and that case falls
        // into the empty branch below.
        File[] list = dir.listFiles(new FilenameFilter() {
                                        public boolean accept(File dir, String name) {
                                            return name.endsWith(".zip");
                                        }
                                    }
        );
        if (list != null && list.length > 0) {
            // For example, 41.zip and 42.zip give a bold "Pending image to Sync :2" followed by
            // each name on its own line.
            String detail = "<b>Pending image to Sync :" + list.length + "</b><br/>";
            for (File file : list) {
                DebugUtils.printLog(TAG, "Pending sync file name:" + file.getName());
                detail = detail + file.getName() + "<br/>";
            }
            mFolderDetails.setText(Html.fromHtml(detail));
            mButtonLayout.setVisibility(View.VISIBLE);
        } else {
            DebugUtils.printLog(TAG, "Directory null");
            mFolderDetails.setText("No Images to Sync");
            mButtonLayout.setVisibility(View.GONE);
        }
    }

    public void customizeToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_sync_image));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes the screen directly instead of using the default up navigation.
        finish();
        return false;
    }


    /**
     * All three must be granted; if any one is missing, initialize requests permission.
     */
    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                RuntimePermissionCode.FILE.getValue());
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == RuntimePermissionCode.FILE.getValue()) {
            DebugUtils.printLog(TAG, "" + new Gson().toJson(grantResults));

            // The loop stops at the first denial; an empty result array, as from a cancelled
            // request, leaves the flag false from the first check, so the toast is shown.
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        runtimePermission = false;
                        break;
                    } else {
                        runtimePermission = true;
                    }
                }
            }
            if (runtimePermission) {
                getPendingSyncFolders();
            } else {
                DebugUtils.printLog(TAG, "Runtime permission not granted");
                Toast.makeText(mContext, "You can't use app without granting permissions", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSync:
                // The pending list on screen is not updated after starting the sync.
                TMSSyncUtils.manualImageSync();
                break;
        }
    }
}
