/*
 * Shows an on-demand request prompt that rings and vibrates until the user accepts or rejects it,
 * then posts that choice to the server. Initialisation reads the schedule id and expiry from the
 * intent, wires the buttons, prepares the player and may start an expiry timer; onResume starts
 * the alert. A click stops the alert, shows progress and sends a POST whose listener callbacks
 * toast the outcome and then open the home screen or close. The inherited flipDismiss flag is set
 * while a request is in flight so the expiry timer does not close the screen meanwhile, and
 * cleared on a reply.
 */
package com.lannovel.tms.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lannovel.tms.R;
import com.lannovel.tms.framework.network.utils.AppUrls;
import com.lannovel.tms.model.constants.NetworkRequestCode;
import com.lannovel.tms.model.outputdao.OnDemandResponseWrapper;
import com.lannovel.tms.ui.asynctask.TMSNetworkRequest;
import com.lannovel.tms.ui.listener.INetworkRequestListener;
import com.lannovel.tms.utils.DebugUtils;
import com.lannovel.tms.utils.TMSUtils;

import java.util.HashMap;
import java.util.Map;

public class TMSOnDemandDialogActivity extends TMSBaseSnoozeActivity implements
		View.OnClickListener, INetworkRequestListener {

	private static final String TAG = TMSOnDemandDialogActivity.class
			.getSimpleName();
	private String scheduleId;
	private MediaPlayer mMediaPlayer;
	private Vibrator mVibrator;
	private Context mContext;
	private boolean onDemandAccept;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialize();

	}

	private void initialize() {
		mContext = this;
		Intent intent = getIntent();
		if (intent != null) {
			scheduleId = intent.getStringExtra("scheduleId");
			// An expiry of 0, which is also the default when the extra is absent, starts no timer,
			// so the prompt stays until answered.
			expireTime = intent.getIntExtra("expiryTime", 0);
			DebugUtils.printLog(TAG, "INside oncreate:::");
			mAccept.setOnClickListener(this);
			mReject.setVisibility(View.VISIBLE);
			mReject.setOnClickListener(this);
			prepareAudioPlayer();
			if (expireTime != 0) {
				dismissActivity(expireTime);
			}
		}else{
			DebugUtils.printLog(TAG, "Intent null");
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		DebugUtils.printLog(TAG, "INside onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		DebugUtils.printLog(TAG, "INside onResume");
		playAudio();
	}

	@Override
	protected void onStop() {
		super.onStop();
		DebugUtils.printLog(TAG, "INside onstop");
	}

	@Override
	protected void onPause() {
		super.onPause();
		DebugUtils.printLog(TAG, "INside onPause");
	}

	@Override
	protected void onDestroy() {
		// Stops sound, vibration and the expiry timer so none outlives the screen.
		stopAudio();
		if (mHandler != null)
			mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
		DebugUtils.printLog(TAG, "INside onDestroy");
	}

	@Override
	void dismissActivity(final int timeInSeconds) {
		DebugUtils.printLog(TAG, "INside dismissActivity");
		mHandler = new Handler();
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				DebugUtils.printLog(TAG, "INside dismissActivity :::run");
				// The timer fires once; if a request is pending at that moment it does nothing,
				// and the network callbacks close the screen instead.
				if (!flipDismiss) {
					finish();
				}
			}
		};
		// Seconds become milliseconds, e.g. 30 gives a 30000 ms delay.
		mHandler.postDelayed(runnable, timeInSeconds * 1000);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		DebugUtils.printLog(TAG, "INside Backpress");
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btnAccept) {
			proceed(true);
		} else if (id == R.id.btnReject) {
			proceed(false);
		}
	}

	public void playAudio() {
		try {
			// The isPlaying check keeps a repeated onResume from restarting the sound or stacking
			// vibration.
			if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
				// Starts at once, vibrates 500 ms, pauses 500 ms; repeat index 0 loops the whole
				// pattern until cancel is called.
				long[] pattern = { 0, 500, 500 };

				mMediaPlayer.start();
				mVibrator.vibrate(pattern, 0);
			}
		} catch (Exception e) {
		}
	}

	public void stopAudio() {
		try {
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying())
					mMediaPlayer.stop();
				// stopAudio runs both on a choice and in onDestroy, so this release can run twice;
				// any exception from the second call is swallowed by the catch.
				mMediaPlayer.release();
			}
		} catch (Exception e) {
		}
		if (mVibrator != null) {
			mVibrator.cancel();
		}
	}

	private void proceed(boolean isAccept) {
		showProgressDialog();
		// Stored so onSuccess can pick the matching toast text.
		this.onDemandAccept = isAccept;
		stopAudio();
		performServerCall();
	}

	private void performServerCall() {
		// With no stored user id nothing is sent and flipDismiss is left unchanged, so the expiry
		// timer can still close the screen.
		if (!TextUtils.isEmpty(TMSUtils.getUserID())) {
			flipDismiss = true;
			DebugUtils.printLog(TAG, "Stored fcm id=null");
			String url = AppUrls.ONDEMAND_ACCEPT;
			Map<String, String> mMap = new HashMap<String, String>();
			mMap.put("userId", TMSUtils.getUserID());
			mMap.put("scheduleId", scheduleId);
			if (onDemandAccept) {
				mMap.put("action", "ACCEPT");
			} else {
				mMap.put("action", "REJECT");
			}

			// The map is sent as the POST parameters, and this activity receives the result
			// through onSuccess, onError or onInternetFailure.
			TMSNetworkRequest request = new TMSNetworkRequest(
					Request.Method.POST, url, String.class,
					null, mMap, true,
					this, NetworkRequestCode.ONDEMAND_ACCEPT);
			request.execute();
		} else {
			DebugUtils.printLog(TAG, "Stored fcm id=null");
			hideProgressDialog();
		}
	}

	private void prepareAudioPlayer() {
		mMediaPlayer = MediaPlayer.create(this, R.raw.notification);
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Restarts the tone each time it finishes, so the sound loops like the vibration.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer player) {
				if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
					mMediaPlayer.start();
				}
			}
		});

	}

	@Override
	public void onSuccess(String response, NetworkRequestCode requestCode) {
		DebugUtils.printLog(TAG, "Inside onSuccess");
		if(onDemandAccept){
			Toast.makeText(mContext, "Tip Assigned successfully",
					Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(mContext, "Tip Rejected successfully",
					Toast.LENGTH_LONG).show();
		}
		hideProgressDialog();
		proceedToNext();
	}

	@Override
	public void onError(int errorCode, String response, NetworkRequestCode requestCode) {
		// With an empty body, or one that is not JSON (e.g. a gateway's error page), no toast
		// appears, but the screen still closes.
		if (!TextUtils.isEmpty(response)) {
			Gson gson = new Gson();
			OnDemandResponseWrapper wrapper = null;
			try {
				wrapper = gson.fromJson(response,
						OnDemandResponseWrapper.class);
			} catch (JsonSyntaxException e) {
				// wrapper stays null, so no toast
			}
			// Each level is null-checked because the error body may lack any part; only the first
			// error's message is shown.
			if (wrapper != null
					&& wrapper.getAcceptTransportNowApplicationResponse() != null
					&& wrapper.getAcceptTransportNowApplicationResponse()
							.getErrors() != null
					&& !wrapper.getAcceptTransportNowApplicationResponse()
							.getErrors().isEmpty()) {
				String message = wrapper
						.getAcceptTransportNowApplicationResponse().getErrors()
						.get(0).getMessage();
				Toast.makeText(mContext, message,
						Toast.LENGTH_LONG).show();
			}
		}
		flipDismiss = false;
		hideProgressDialog();
		finish();
	}

	@Override
	public void onInternetFailure(String errorMessage,
			NetworkRequestCode requestCode) {
		// Unlike onError, the screen stays open after a connection failure, letting the user tap a
		// button again.
		flipDismiss = false;
		hideProgressDialog();
		if (!TextUtils.isEmpty(errorMessage)) {
			Toast.makeText(mContext, errorMessage,
					Toast.LENGTH_LONG).show();
		}
	}
	private void proceedToNext() {
		flipDismiss = false;
		Intent intent = new Intent(this, TMSHomeActivity.class);
		// CLEAR_TOP removes any activities above an existing home instance so it comes to the
		// front instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
