/*
 * Lets a driver photograph a trip, shows that trip's saved photos in a grid, and moves on to the
 * signature screen once at least one photo exists. The trip details come from the launching
 * intent, and their trip id names the photo folder under ITMSConstants.BASE_FOLDER. Storage
 * permission is checked first and camera permission after it, and capture is refused unless both
 * flags are true. Each photo is written by TMSCameraActivity to a file that CameraUtils prepares,
 * and the grid is rebuilt from the folder listing after each capture or delete.
 */
package com.lannovel.tms.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lannovel.tms.R;
import com.lannovel.tms.framework.ITMSConstants;
import com.lannovel.tms.inappcamera.CameraUtils;
import com.lannovel.tms.inappcamera.TMSCameraActivity;
import com.lannovel.tms.model.constants.RuntimePermissionCode;
import com.lannovel.tms.model.inputdao.UpdateTripDetails;
import com.lannovel.tms.utils.DebugUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class TMSCaptureImageActivity extends AppCompatActivity implements View.OnClickListener{

	private static final String TAG = "TMSCaptureImageActivity";
	private Button mBtnDone;
	private Button mBtnPhoto;
	private GridView mPhotoGrid;
	private Context mContext;
	/**
	 * Trip id from the intent's trip details; it names the photo folder and is passed to
	 * CameraUtils when a photo file is created.
	 */
	long tripId;
	File imageFolder = null;
	/**
	 * Absolute paths of the "pic" files in the trip folder, in listing order. It stays null until
	 * the folder exists and can be listed, and the adapter holds this same list.
	 */
	private ArrayList<String> imageUrls;
	private ImageAdapter imageAdapter;
	UpdateTripDetails updateTripDetails;
	/**
	 * Set by the permission checks and request results, and re-read in onResume; capturePhoto
	 * needs both to be true.
	 */
	boolean filePermission,cameraPermission;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tmscapture_image);
		// initialize runs after setContentView because it looks up the toolbar, buttons and grid
		// in that layout.
		initialize();
	}
	@Override
    protected void onResume() {
        super.onResume();
		DebugUtils.printLog(TAG,"Inside onresume");
		// Permissions are checked again on every resume, so a grant made in system settings is
		// seen when the user comes back. Only onCreate asks for them, so a denial is not asked
		// again.
		filePermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		cameraPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
	private void initialize(){

		// Both flags start false, so no capture is allowed until a check or a permission result
		// sets them.
		filePermission = false;
		cameraPermission = false;
		mContext = this;
		customizeToolBar();

		if (getIntent() != null) {
			// The trip details arrive as a Serializable extra under "tripUpdateItem", the same key
			// proceedNext uses to pass them on.
			updateTripDetails = (UpdateTripDetails) getIntent().getSerializableExtra("tripUpdateItem");
			tripId = updateTripDetails.getTripId();
			// Starts the permission chain; the camera check follows from here or from
			// onRequestPermissionsResult.
			checkFileRuntimePermission();
		}else {
			Toast.makeText(mContext,"Some error occurred",Toast.LENGTH_LONG).show();
			finish();
		}
		mBtnDone = (Button) findViewById(R.id.btnDone);
		mBtnDone.setOnClickListener(this);
		mBtnPhoto = (Button) findViewById(R.id.btnPhoto);
		mBtnPhoto.setOnClickListener(this);
		mPhotoGrid = (GridView) findViewById(R.id.photoGrid);

		// The trip id is appended straight to the base path, so trip 42 uses BASE_FOLDER followed
		// by "42".
		String folderPath = ITMSConstants.BASE_FOLDER + tripId;

		imageFolder = new File(folderPath);
		// Fills the grid with photos already in the folder, so earlier captures for the same trip
		// reappear.
		setGridAdapter();


	}

	private void capturePhoto(){

		if(filePermission && cameraPermission) {

			// A null file or empty path means no target file could be prepared, so the camera is
			// not opened.
			File imageFile = CameraUtils.createTripImageFile("" + tripId);
			if (imageFile == null || TextUtils.isEmpty(imageFile.getPath())) {
				Toast.makeText(mContext, "Unable to open camera activity due to file operation exception!!!", Toast.LENGTH_LONG).show();
			} else {
				Intent cameraActivity = new Intent(this, TMSCameraActivity.class);
				cameraActivity.putExtra("file_name", imageFile.getPath());
				// Request code 100 is the only one onActivityResult handles.
				startActivityForResult(cameraActivity, 100);
			}
		}else{
			Toast.makeText(mContext, "Required permission not provided by user", Toast.LENGTH_LONG).show();
		}
	}

	public void customizeToolBar(){

		Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.title_capture_image));
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()){

			case R.id.btnPhoto :
				capturePhoto();
				break;
			case R.id.btnDone :
				proceedNext();
				break;

		}

	}

	private void setGridAdapter() {

		// If the folder does not exist yet, nothing changes: imageUrls stays as it was, and on
		// first entry it stays null.
		if (imageFolder != null && imageFolder.exists()) {
			DebugUtils.printLog("Meera", "Image folder::" + imageFolder.getAbsolutePath());
			// listFiles returns null when the path cannot be listed, and the grid is then left
			// unchanged.
			File[] fileList = imageFolder.listFiles();
			if (fileList != null) {
				imageUrls = new ArrayList<>();
				for (File file : fileList) {
					DebugUtils.printLog("Meera", "Image Child::" + file.getAbsolutePath());
					// Only names starting with "pic" are shown, so picA.jpg is listed but
					// notes.txt is skipped.
					if (file.getName().startsWith("pic")) {
						imageUrls.add(file.getAbsolutePath());
					}
				}
				// The adapter is created once. Later rebuilds hand it the new list and refresh,
				// which keeps the grid bound to the same adapter.
				if (imageAdapter == null) {
					imageAdapter = new ImageAdapter(this, imageUrls);
					mPhotoGrid.setAdapter(imageAdapter);
				} else {
					imageAdapter.setmList(imageUrls);
					imageAdapter.notifyDataSetChanged();
				}
			}

		}
	}
	/**
	 * The position is an index into imageUrls as last built. After the file is removed, the list
	 * and grid are rebuilt from disk rather than edited in place.
	 */
	public void deleteImage(int position){

		if(imageUrls!= null && !imageUrls.isEmpty()){
			File deletfile = new File(imageUrls.get(position));
			deletfile.delete();
			setGridAdapter();
		}
	}
	/**
	 * Goes on only when at least one photo was found. This activity is not finished, so back
	 * returns here.
	 */
	private void proceedNext(){

		if(imageUrls!= null && !imageUrls.isEmpty()) {
			Intent signatureIntent = new Intent(this, TMSSignatureActivity.class);
			signatureIntent.putExtra("tripUpdateItem",updateTripDetails);
			startActivity(signatureIntent);
		}else{
			Toast.makeText(this,"Click atleast one Image",Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 100 is the camera launch from capturePhoto; the grid is rebuilt only when the
		// result is RESULT_OK.
		switch (requestCode) {
			case 100 :
				if (resultCode == Activity.RESULT_OK) {
					Toast.makeText(getApplicationContext(), "Image captured Sucessfully!!!", Toast.LENGTH_SHORT).show();
					setGridAdapter(); // re-create the grid with latest image
				}
				else if (resultCode == Activity.RESULT_CANCELED) {
					Toast.makeText(getApplicationContext(), "User cancelled image capture", Toast.LENGTH_SHORT).show();
				}
				else {
					// Image capture failed, advise user
					Toast.makeText(getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
				}

				break;
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()){
			// The toolbar's up arrow acts like the back key.
			case android.R.id.home :
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Binds each photo path to a row with a thumbnail and a delete button. Its list is the
	 * activity's imageUrls itself, not a copy.
	 */
	public class ImageAdapter extends BaseAdapter {

		Context mContext;
		LayoutInflater	mInflater;
		ArrayList<String> mList;
		/**
		 * A single holder field reused by every getView call; it only points at the row being
		 * bound.
		 */
		ViewHolder holder  ;
		public  ImageAdapter(Context context, ArrayList<String> list) {
			mContext = context;
			mList = new ArrayList<>();
			mList = list;
		}

		public ArrayList<String> getmList() {
			return mList;
		}

		public void setmList(ArrayList<String> mList) {
			this.mList = mList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, because rows are identified by their index in the path list.
			return position;
		}

		public class ViewHolder {
			ImageView photo;

			Button deleteButton;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its holder in its tag, so its views are not looked up again.
			if (convertView == null) {
				mInflater = LayoutInflater.from(mContext);
				convertView = mInflater.inflate(R.layout.row_multiphoto_item, parent, false);
				holder = new ViewHolder();

				holder.deleteButton = (Button) convertView.findViewById(R.id.checkBox1);
				holder.photo = (ImageView) convertView.findViewById(R.id.imageView1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Add a click listener for each delete button
			holder.deleteButton.setTag(position);
			// The position is stored on the button because a recycled row is bound again with a
			// new position; on click it is read back and passed to deleteImage.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DebugUtils.printLog(TAG, "Items clicked");
					int pos = (int) view.getTag();
					deleteImage(pos);
				}
			});

			Picasso.with(mContext).load("file://"+mList.get(position)).error(R.mipmap.ic_launcher)
					.placeholder(R.mipmap.ic_launcher)
					.tag(TMSCaptureImageActivity.this)
					.into(holder.photo);
			return convertView;
		}

	}
	/**
	 * Methods to check the runtime permissions of device
	 */
	private void checkFileRuntimePermission() {
		DebugUtils.printLog(TAG,"Inside checkLocationRuntimePermission");
		// Read and write storage must both be granted. Otherwise both are requested together, and
		// the camera check waits for onRequestPermissionsResult.
		if (!(ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
			DebugUtils.printLog(TAG,"Inside runtime permision not granted");
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE},
					RuntimePermissionCode.FILE.getValue());
		}else {
			DebugUtils.printLog(TAG,"Inside runtime permision  granted");
			filePermission = true;
			checkCameraRuntimePermission();
		}
	}
	/**
	 * Either asks for the camera or, if it is already granted, sets cameraPermission directly.
	 */
	private void checkCameraRuntimePermission() {
		DebugUtils.printLog(TAG,"Inside checkCameraRuntimePermission");
		if (!(ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
			DebugUtils.printLog(TAG,"Inside runtime permision not granted");
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
					RuntimePermissionCode.CAMERA.getValue());
		}else {
			DebugUtils.printLog(TAG,"Inside runtime permision  granted");
			cameraPermission = true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// The camera check runs after the storage result even when storage was denied, so the
		// camera prompt still appears.
		if (requestCode == RuntimePermissionCode.FILE.getValue()) {
			filePermission = checkPermissionsResult(grantResults);
			checkCameraRuntimePermission();
		} else if (requestCode == RuntimePermissionCode.CAMERA.getValue()) {
			cameraPermission = checkPermissionsResult(grantResults);
		}
	}

	// function to check the permission result
	private boolean checkPermissionsResult(int[] grantResults) {
		// Only the first result is examined, which for the storage request is
		// WRITE_EXTERNAL_STORAGE. An empty array, as from an interrupted request, counts as
		// denied.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}
}
