/*
 * The camera is opened in onResume and released in onPause. The preview attaches to the
 * SurfaceView once its surface exists and stops when the surface goes away. A tap takes one
 * picture, onPictureTaken writes the JPEG bytes to the requested path, and the screen finishes
 * with RESULT_OK, or RESULT_FIRST_USER when writing failed.
 */
package com.lannovel.tms.inappcamera;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lannovel.tms.R;
import com.lannovel.tms.utils.DebugUtils;

import java.io.FileOutputStream;

/**
 * In-app camera: a preview of the back camera and a capture button. The JPEG goes to the path in
 * the "file_name" extra and the screen returns RESULT_OK; back returns RESULT_CANCELED.
 */
public class TMSCameraActivity extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback {

    private static final String TAG = TMSCameraActivity.class.getSimpleName();
    private Camera mCamera;
    private String mFileName;
    private Button mBtnCapture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tmscamera);
        // If the extra is missing this is null; the FileOutputStream in onPictureTaken then
        // throws, and the screen ends with RESULT_FIRST_USER.
        mFileName = getIntent().getStringExtra("file_name");
        SurfaceView preview = (SurfaceView) findViewById(R.id.cameraPreview);
        preview.getHolder().addCallback(this);
        mBtnCapture = (Button) findViewById(R.id.btnCapture);
        mBtnCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCamera != null) {
                    // The button is disabled before takePicture so that a second tap cannot start
                    // another capture; the screen finishes after the picture, so it is never
                    // enabled again.
                    mBtnCapture.setEnabled(false);
                    mCamera.takePicture(null, null, TMSCameraActivity.this);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // With no argument, open() picks the first back-facing camera; when opening throws,
            // mCamera stays null and the capture button does nothing.
            mCamera = Camera.open();
        } catch (Exception e) {
            DebugUtils.printLog(TAG, "Camera.open::" + e.getMessage());
            Toast.makeText(this, "Camera not available", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here frees the camera for other apps while this screen is paused; onResume
        // opens it again.
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The preview starts only if the camera is open when the surface appears.
            if (mCamera != null) {
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            }
        } catch (Exception e) {
            DebugUtils.printLog(TAG, "startPreview::" + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        try {
            FileOutputStream out = new FileOutputStream(mFileName);
            out.write(data);
            out.close();
            setResult(RESULT_OK);
        } catch (Exception e) {
            DebugUtils.printLog(TAG, "onPictureTaken::" + e.getMessage());
            // RESULT_FIRST_USER marks a failed write, which callers can tell apart from a back
            // press (RESULT_CANCELED).
            setResult(RESULT_FIRST_USER);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
