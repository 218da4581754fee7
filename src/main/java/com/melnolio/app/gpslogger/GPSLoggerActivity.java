/*
 * Runs the main screen, which starts a background logging service and shows each location fix that
 * service broadcasts. onCreate checks Play Services, loads the ad, opens the shared database
 * helper, registers a receiver for location broadcasts, and then starts the service. Each
 * broadcast goes to an AsyncTask that reverse-geocodes the coordinates, formats a text block, and
 * posts it back to the UI thread. The options menu logs the stored rows, opens an image picker
 * whose result is forwarded to GPSLoggerSaveLocation, or exits. onDestroy closes the database,
 * drops pending handler messages, unregisters the receiver and stops the service.
 */
package com.melnolio.app.gpslogger;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class GPSLoggerActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "GPSLoggerActivity";
	private static final long FREQUENCY_1MINUTE = 60 * 1000;	// 1분, 60초 * 1000밀리
	/**
	 * Request code that lets onActivityResult tell the image picker's result apart from other
	 * results.
	 */
	private static final int REQUEST_IMAGE_GET = 1;
	/**
	 * Message id that clears mBackKeyFlag once the two-second back-key window has passed.
	 */
	private static final int SEND_KEYCODE_BACK = 0;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	// Button
	Button				mStartRecordButton;
	Button				mStopRecordButton;
	
	// TextView
	TextView			mGpsLoggerInfoTextView;
	
	private AdView		mAdView;

	GPSLoggerService	mGPSLoggerService;
	GPSLoggerDatabaseHelper	mDBManager;
	BroadcastReceiver	mReceiver;
	
	/**
	 * Keeps start and stop from sending a second startService or stopService when the service is
	 * already in that state.
	 */
	Boolean mIsRecording = false;
	
	/**
	 * True only during the two seconds after a first back press; a second press inside that window
	 * closes the screen.
	 */
	boolean mBackKeyFlag = false;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SEND_KEYCODE_BACK:
					mBackKeyFlag = false;
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(GPSLogger.TAG, "onCreate()");
		
		if (checkPlayServices() == false) {
			Toast.makeText(
					this,
					getResources().getString(R.string.not_support_device),
					Toast.LENGTH_SHORT).show();
			finish();
		}
		
		setContentView(R.layout.gps_logger_activity);
		
		mAdView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// mkdir creates only the last folder level, so this succeeds only when its parent already
		// exists.
		File targetFile = new File(GPSLogger.IMAGESAVEPATH);
		if (targetFile.exists() == false) {
			targetFile.mkdir();
		}

		// The application context is passed because the singleton keeps whichever context first
		// created it until close().
		mDBManager = GPSLoggerDatabaseHelper.getInstance(getApplicationContext());
		
		mStartRecordButton = (Button) findViewById(R.id.start_record);
		mStopRecordButton = (Button) findViewById(R.id.stop_record);
		
		mGpsLoggerInfoTextView = (TextView) findViewById(R.id.gpslogger_info);
		
		mStartRecordButton.setOnClickListener(this);
		mStopRecordButton.setOnClickListener(this);		
		
		// The notice text stays in place until the first location broadcast replaces it.
		printNotice();
		
		// The receiver is registered before the service starts, so broadcasts sent by the service
		// are not missed. Plain broadcasts sent before registration are lost.
		registerLocationReceiver();
		
		onStartRecord();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(GPSLogger.TAG, "onStart()");
		
		boolean isEnabled = false;
		LocationManager manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

		// With the GPS provider off, the user is sent to the location settings and this screen
		// closes, so logging restarts only when the app is launched again.
		isEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (isEnabled == false) {
			enableLocationSettings();
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(GPSLogger.TAG, "onResume()");
		
		// The return value is ignored here. The call still shows the resolution dialog, or
		// finishes the screen, if Play Services stopped being available while the screen was in
		// the background.
		checkPlayServices();
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
		Log.i(GPSLogger.TAG, "onDestroy()");

		if (mDBManager != null) {
			// Database Close
			mDBManager.close();
		}
		
        // Destroy the Ad View
        mAdView.destroy();
        
		// Pending reset messages are removed before the handler is dropped, so none is delivered
		// after destruction.
		mHandler.removeMessages(SEND_KEYCODE_BACK);
		mHandler = null;
		
		unregisterLocationReceiver();

		// Stopping the service here ties logging to this screen's lifetime, whatever mIsRecording
		// says.
		Intent service = new Intent(GPSLoggerActivity.this, GPSLoggerService.class);
		stopService(service);
    }	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.load_pictures);
		// The picker asks for multiple selection through EXTRA_ALLOW_MULTIPLE, an extra from API
		// 18, so the item is shown only when hasJellyBeanMR2() is true.
		if (GPSLoggerUtilities.hasJellyBeanMR2() == true) {
			menuItem.setVisible(true);
		} else {
			menuItem.setVisible(false);
		}
		return true;
    }
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.gps_logger_activity_options, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId())
		{
			case R.id.clear:
				onClear();
				break;
			case R.id.load_pictures:
				onLoadPictures();
				break;
			case R.id.exit:
				onExit();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.start_record:
				onStartRecord();
				break;
			case R.id.stop_record:
				onStopRecord();
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// For example, a press at 0 s shows the toast; a second press at 1.5 s finishes the
			// screen, while one at 2.5 s finds the flag reset and shows the toast again.
			if (mBackKeyFlag == false) {
				Toast.makeText(
						this,
						getResources().getString(R.string.back_key_once_more),
						Toast.LENGTH_SHORT).show();
				mBackKeyFlag = true;
				mHandler.sendEmptyMessageDelayed(SEND_KEYCODE_BACK, 2000);
				// Returning false without calling super keeps the default back handling from
				// closing the screen on the first press.
				return false;
			} else {
				finish();
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_IMAGE_GET && resultCode == Activity.RESULT_OK) {
			// A multi-image pick leaves getData() null and puts the URIs in ClipData, while a
			// single pick sets getData(). Both cases are forwarded in the shape of the standard
			// share actions, with the URIs under EXTRA_STREAM.
			if (data.getData() == null) {
				ArrayList<Uri> actionSendMultipleUriList = new ArrayList<Uri>();
				ClipData clipData = data.getClipData();
				for (int i = 0; i < clipData.getItemCount(); i++) {
					ClipData.Item item = clipData.getItemAt(i);
					Uri uri = item.getUri();
					actionSendMultipleUriList.add(uri);
				}
				final Intent intent = new Intent(this, GPSLoggerSaveLocation.class);
				intent.setAction(Intent.ACTION_SEND_MULTIPLE);
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, actionSendMultipleUriList);
				startActivity(intent);
			} else {
				Uri selectedImage = data.getData();
				final Intent intent = new Intent(this, GPSLoggerSaveLocation.class);
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, selectedImage);
				startActivity(intent);
			}
		}
		 
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private File makeDirectory(String dir_path){
		File dir = new File(dir_path);
		if(!dir.exists())
		{
			dir.mkdirs();
			Log.i(GPSLogger.TAG, "!dir.exists");
		}else{
			Log.i(GPSLogger.TAG, "dir.exists");
		}
		return dir;
	}

	private File makeFile(File dir, String file_path){
        File file = null;
        if(dir.isDirectory()){
                file = new File(file_path);
                if(file != null&&!file.exists()){
                		try { 
                			file.createNewFile(); 
                		} catch (IOException e) { 
                			e.printStackTrace(); 
                		}
                }
       }
       return file;
	}	
	
	private void onStartRecord(){
		// The flag is set after the check, so repeated start clicks reach startService only once
		// per recording.
		if (mIsRecording == false) {
			Intent service = new Intent(GPSLoggerActivity.this, GPSLoggerService.class);
			startService(service);
		}
		mIsRecording = true;
	}
	
	private void onStopRecord(){
		if (mIsRecording == true) {
			Intent service = new Intent(GPSLoggerActivity.this, GPSLoggerService.class);
			stopService(service);
		}
		mIsRecording = false;
		// Stopping puts back the notice text in place of the last fix shown.
		printNotice();
	}
	
	private void onClear(){
		// Empties the info view, then reads every row of the Locations table with all its columns
		// and writes each row to the log.
		mGpsLoggerInfoTextView.setText("");
		
		String table = GPSLoggerDatabase.Locations.TABLE_NAME;
		String[] column = GPSLoggerDatabase.Locations.getColumnNames();
		
		Cursor c = mDBManager.get(table, column);
		if (c.moveToFirst()) {
			do{
				// Column indexes are looked up by name, so the order of the projection from
				// getColumnNames() does not matter.
				double latitude = c.getDouble(c.getColumnIndex(GPSLoggerDatabase.Locations.COLUMN_LATITUDE));
				double longitude = c.getDouble(c.getColumnIndex(GPSLoggerDatabase.Locations.COLUMN_LONGITUDE));
				double altitude = c.getDouble(c.getColumnIndex(GPSLoggerDatabase.Locations.COLUMN_ALTITUDE));
				long timestamp = c.getLong(c.getColumnIndex(GPSLoggerDatabase.Locations.COLUMN_TIMESTAMP));
				Log.i(GPSLogger.TAG, "latitude=" + latitude + " longitude=" + longitude + " altitude=" + altitude + " timestamp=" + timestamp );
			} while(c.moveToNext());
		}
		// The cursor is closed after the loop, and this also happens when the table is empty and
		// moveToFirst() returned false.
		c.close();
	}
	
	private void onLoadPictures(){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		// resolveActivity is checked first because startActivityForResult throws when no installed
		// app handles an image GET_CONTENT.
		if(intent.resolveActivity(getPackageManager()) != null){
			startActivityForResult(intent, REQUEST_IMAGE_GET);
		}
	}
	
	private void onExit(){
		finish();
	}
	
	private void enableLocationSettings(){
	    Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	    startActivity(settingsIntent);
	}
	
	private void printNotice(){
		mGpsLoggerInfoTextView.setText(getResources().getString(R.string.notice));
	}
	
	private void printGPSLoggerInfo(){
		
	}
	
	/**
	 * Called on an AsyncTask worker thread from the location receiver, which lets the blocking
	 * geocoder call run here. Only the final setText is moved to the UI thread.
	 */
	private void printGPSLoggerInfo(String provider, double latitude, double longitude, double altitude, long timestamp){
		//Geocoder 네비게이션을 요청하여 위도경도를 주소로 변환 한다. 
		Geocoder geocoder = new Geocoder(this, Locale.getDefault()); 
		List<Address> addresses = null;
		StringBuffer addressText = new StringBuffer();
		
		try {
			// The lookup blocks, so this runs off the main thread. An IOException leaves addresses
			// null, and the "no address" text is shown instead.
			addresses = geocoder.getFromLocation(
				latitude,
				longitude,
				1); // 1개 필요
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (addresses != null && addresses.size() > 0){
			for (Address address : addresses){
				int index = address.getMaxAddressLineIndex();
				for (int i=0; i <= index; i++) {
					addressText.append(address.getAddressLine(i));
					addressText.append(" ");
				}
			}
		} else {
			addressText.append(getResources().getString(R.string.no_found_address));
		}
		
		StringBuilder stringBuilder = new StringBuilder();
		// The pattern is applied in the device's default time zone to the fix timestamp in
		// milliseconds.
		DateFormat sdFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp);
		
		stringBuilder.append(getResources().getString(R.string.connected_gps));
		stringBuilder.append("\n\n");
		stringBuilder.append(getResources().getString(R.string.latitude));
		stringBuilder.append(" : ");
		// Coordinates are shown as an absolute value plus a hemisphere letter. For example,
		// latitude -33.5 prints as "33.5S" and longitude 151.2 prints as "151.2E"; exactly 0.0
		// counts as N or E.
		stringBuilder.append(Math.abs(latitude));
		stringBuilder.append((latitude >= 0.0) ? "N" : "S");
		stringBuilder.append("\n");
		stringBuilder.append(getResources().getString(R.string.longitude));
		stringBuilder.append(" : ");
		stringBuilder.append(Math.abs(longitude));
		stringBuilder.append((longitude >= 0.0) ? "E" : "W");
		stringBuilder.append("\n");
		stringBuilder.append(getResources().getString(R.string.altitude));
		stringBuilder.append(" : ");
		stringBuilder.append(altitude);
		stringBuilder.append("\n");
		stringBuilder.append(getResources().getString(R.string.time));
		stringBuilder.append(" : ");
		stringBuilder.append(sdFormat.format(cal.getTime()));
		stringBuilder.append("\n");
		stringBuilder.append(getResources().getString(R.string.address));
		stringBuilder.append(" : ");
		stringBuilder.append(addressText);
		
		final String info = stringBuilder.toString();
		// TextView may be changed only on the main thread, while this method runs on a worker
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mGpsLoggerInfoTextView.setText(info);
			}
		});
	}
	
	/**
	 * Returns true only when Play Services reports SUCCESS. A recoverable error shows the
	 * resolution dialog with request code 9000 and returns false; any other error shows a toast,
	 * finishes the screen and returns false.
	 */
	private boolean checkPlayServices() {
		boolean returnValue = false;
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Toast.makeText(
						this,
						getResources().getString(R.string.not_support_device),
						Toast.LENGTH_SHORT).show();
				finish();
			}
		} else {
			returnValue = true;
		}
			
		return returnValue;
	}	
	private void registerLocationReceiver(){
		// The null check keeps a second call from registering a second receiver for the same
		// action.
		if (mReceiver == null) {
			IntentFilter theFilter = new IntentFilter();
			theFilter.addAction("com.melnolio.app.gpslogger.location");
			this.mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals("com.melnolio.app.gpslogger.location")) {
						// A missing extra gives a null provider and 0 for every coordinate and the
						// timestamp, and such a fix is still displayed.
						final String provider = intent.getStringExtra("provider");
						final double longitude = intent.getDoubleExtra("longitude", 0);
						final double latitude = intent.getDoubleExtra("latitude", 0);
						final double altitude = intent.getDoubleExtra("altitude", 0);
						final long timestamp = intent.getLongExtra("timestamp", 0);
						// The address lookup goes to the background, one fix after another.
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								printGPSLoggerInfo(provider, latitude, longitude, altitude, timestamp);
								return null;
							}
						}.execute();
					}
				}
			};
			registerReceiver(this.mReceiver, theFilter);
		}
	}
	private void unregisterLocationReceiver(){
		if (this.mReceiver != null){
			unregisterReceiver(this.mReceiver);
		}
	}
}
