/*
 * Shows a map with one draggable marker and writes the marker's coordinates as EXIF GPS tags into
 * a copy of the image named by the intent's data URI. The marker starts at the latitude and
 * longitude extras if both are nonzero, otherwise at the first fused location fix; a long press
 * moves it. onResume connects the Google API client, onConnected requests location updates,
 * onLocationChanged places the camera once, and onPause disconnects. The save button runs
 * SaveLocationTask in the background, registered with mTaskTracker, which onDestroy cancels. On
 * success the URI and coordinates go back as the activity result.
 */
package com.melnolio.app.gpslogger;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;

public final class GPSLoggerSaveLocationWithMap extends FragmentActivity implements
		GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerDragListener, LocationListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {
	private static final String LOG_TAG = "GPSLoggerSaveLocationWithMap";
	/**
	 * These keys are read from the starting intent and reused for the result intent.
	 */
	private static final String EXTRA_LONGITUDE = "longitude"; 
	private static final String EXTRA_LATITUDE = "latitude"; 

	GoogleMap mGoogleMap;
	Uri mUri;
	Button mSaveLocation;
	Marker mMarker;
	double mLongitude;
	double mLatitude;
	String mDestFile;
	GPSLoggerSaveLocationItem mSelectItem;	
	GoogleApiClient mGoogleApiClient;
	LocationRequest mLocationRequest;
	/**
	 * Stays true until the first fix has moved the camera; later fixes leave camera and marker
	 * alone.
	 */
	boolean bFirst = true;
	private final GPSLoggerAsyncTask.Tracker mTaskTracker = new GPSLoggerAsyncTask.Tracker();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gps_logger_save_location_with_map);
				
		// The map can be null, in which case no listeners are attached.
		mGoogleMap = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map_view)).getMap();

		if (mGoogleMap != null) {
			mGoogleMap.setMyLocationEnabled(true);
			mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mGoogleMap.setOnMapClickListener(this);
			mGoogleMap.setOnMapLongClickListener(this);
			mGoogleMap.setOnMarkerDragListener(this);
		}
		mSaveLocation = (Button)findViewById(R.id.save_location);
		mSaveLocation.setOnClickListener(this);

		Intent intent = getIntent();
		resolveIntent(intent);
		
	}
	
	private void resolveIntent(Intent intent) {
		mUri = intent.getData();
		mDestFile = intent.getStringExtra("filepath");
		// A missing extra becomes 0, which onLocationChanged treats as no preset position.
		mLongitude = intent.getDoubleExtra(EXTRA_LONGITUDE, 0);
		mLatitude = intent.getDoubleExtra(EXTRA_LATITUDE, 0);
	}


	@Override
	protected void onPause() {
		super.onPause();		
        // The client is kept and reconnected in onResume, so updates stop while the screen is
        // hidden.
        if (mGoogleApiClient != null) {
        	mGoogleApiClient.disconnect();
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (status != ConnectionResult.SUCCESS) {
			GooglePlayServicesUtil.getErrorDialog(status, this, 1);
		}
		// Built once per activity instance; only connect() repeats on each resume.
		if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        mGoogleApiClient.connect();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels tasks registered through mTaskTracker, including any running SaveLocationTask.
		mTaskTracker.cancellAllInterrupt();
	}	

	@Override
	public void onMapClick(LatLng point) {
	    // Only logs the tapped point and its screen pixel; placing the marker needs a long press.
	    Point x = mGoogleMap.getProjection().toScreenLocation(point);
	    
	    Log.i("GPSLogger", "onMapClick() latitude=" + String.valueOf(point.latitude) + ", longitude=" + String.valueOf(point.longitude));
	    Log.i("GPSLogger", "onMapClick() x=" + String.valueOf(x.x) + ", y=" + String.valueOf(x.y));
	    
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.i("GPSLogger", "onLocationChanged()");
	    if (location != null) {
	        double cur_latitude =  location.getLatitude();
	        double cur_longitude =  location.getLongitude();
	        
	        // Both preset values must be nonzero: latitude 35.0 with longitude 0 falls through to
	        // the current location.
	        if ((mLatitude != 0 && mLongitude != 0) && bFirst) {
        		mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLatitude, mLongitude), 14.6f));
		        // A marker placed by a long press before the first fix is kept.
		        if (mMarker == null) {
					mMarker = mGoogleMap.addMarker(
						new MarkerOptions().position(
								new LatLng(mLatitude, mLongitude)).draggable(true));
		        }
	        	bFirst = false;
	        }
	        else {
		        if (bFirst) {
		        	mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(cur_latitude, cur_longitude), 14.6f));
			        if (mMarker == null) {
						mMarker = mGoogleMap.addMarker(
							new MarkerOptions().position(
									new LatLng(cur_latitude, cur_longitude)).draggable(true));
			        }
		        	bFirst = false;
		        }
	        }
	    }
	}

	@Override
	public void onConnectionSuspended(int i) {
		Log.i("GPSLogger", "onConnectionSuspended() i=" + i);		
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.i("GPSLogger", "onConnectionFailed() result=" + result);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i("GPSLogger", "onConnected() connectionHint=" + connectionHint);
		// Fastest interval 16 ms, normal interval 5000 ms, high accuracy; updates run until
		// onPause disconnects.
		mLocationRequest = LocationRequest.create();		
		mLocationRequest.setFastestInterval(16L);
		mLocationRequest.setInterval(5000L)
		                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);		
	}

	@Override
	public void onMapLongClick(LatLng point) {
		// Removing the old marker before adding the new one keeps exactly one marker on the map.
		if (mMarker == null) {
					mMarker = mGoogleMap.addMarker(
				new MarkerOptions().position(point).draggable(true));
		} else {
			mMarker.remove();
					mMarker = mGoogleMap.addMarker(
				new MarkerOptions().position(point).draggable(true));
		}		
	    Log.i("GPSLogger", "onMapLongClick() latitude=" + String.valueOf(point.latitude) + ", longitude=" + String.valueOf(point.longitude));
	}
	
	@Override
	public void onMarkerDrag(Marker marker) {
		
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_location:
			onSaveLocation();
			break;
		default:
			break;
		}
	}
	
    /**
     * Reads the marker's current position, which a drag also moves, so the empty drag callbacks
     * need no code.
     */
    private void onSaveLocation() {
    	if (mMarker != null) {
			double longitude = mMarker.getPosition().longitude;
			double latitude = mMarker.getPosition().latitude;
			// With no data URI the method throws IllegalArgumentException before anything is
			// stored.
			if (mUri == null) {
				throw new IllegalArgumentException("mUri=" + mUri);
			}
			// Copied into fields because the background task and the result intent read these
			// fields.
			mLongitude = longitude;
			mLatitude = latitude;
	        new SaveLocationTask().executeParallel();    		
    	} else {
			Toast.makeText(this, getString(R.string.select_the_location), Toast.LENGTH_SHORT).show();
			return;
    	}

    }

	/**
	 * Resolves the URI to a file path and writes a GPS-tagged copy named like the original into
	 * GPSLogger.IMAGESAVEPATH with altitude 0.0. Returns true once the copy is in place and false
	 * on any caught IOException, ImageReadException or ImageWriteException.
	 */
	private boolean addLocationFromSendIntent(Uri uri, double longitude, double latitude) {
    	try {
        	File origFile = new File(GPSLoggerUtilities.getRealPathFromURI(this, uri));
        	File targetFile = new File(GPSLogger.IMAGESAVEPATH + origFile.getName());
        	if (targetFile.getParentFile().exists() != true) {
        		// mkdir creates only the last directory level.
        		targetFile.getParentFile().mkdir();
        	}        		  
        	// The temp file is made in the target folder so a rename can replace the target; the
        	// "_tmp" suffix also keeps the prefix at the three characters createTempFile requires.
        	File targetTempFile = File.createTempFile(GPSLoggerUtilities.getBaseName(origFile.getName()) + "_tmp",
        			GPSLoggerUtilities.getExtension(origFile.getName()), new File(GPSLogger.IMAGESAVEPATH));
	        GPSLoggerUtilities.setExifGPSTag(origFile, targetTempFile, longitude, latitude, 0.0);
	        if (targetFile.exists() == true) {
	        	// renameTo behaves differently across platforms when the destination exists, so
	        	// the old file is deleted first.
	        	targetFile.delete();
	        }
	        // Fall back to copying when the temp file cannot be renamed in place
	        if (targetTempFile.renameTo(targetFile) == false) {
	        	// Copies in 1024-byte chunks until read returns -1.
	        	byte[] buf = new byte[1024];
	        	FileInputStream fin = new FileInputStream(targetTempFile);
	        	FileOutputStream fout = new FileOutputStream(targetFile);
	        	try {
	        		for (;;) {
	        			int read = fin.read(buf, 0, buf.length);
	        			if (read == -1) {
	        				break;
	        			}
	        			fout.write(buf, 0, read);
	        		}
	        	} finally {
	        		fin.close();
	        		fout.close();
	        	}
	        	// The temp file is removed only after the copy finishes without throwing.
	        	targetTempFile.delete();

	        }
	        // Hands the finished file to GPSLoggerMediaScanner.
	        new GPSLoggerMediaScanner(GPSLoggerSaveLocationWithMap.this, targetFile);
	        return true;
        } catch (IOException e) {
        	// Failures are printed, and the task reports that nothing was saved.
        	e.printStackTrace();
        } catch (ImageReadException e) {
        	e.printStackTrace();
        } catch (ImageWriteException e) {
        	e.printStackTrace();            	
        }
        return false;
	}
	
	@SuppressWarnings("unused")
	private double getLongitude() {
		// Gives 0.0 when no marker has been placed.
		return ((mMarker != null) ? mMarker.getPosition().longitude : 0.0d);
	}
	
	@SuppressWarnings("unused")
	private double getLatitude() {
		// Gives 0.0 when no marker has been placed.
		return ((mMarker != null) ? mMarker.getPosition().latitude : 0.0d);
	}	

    private class SaveLocationTask extends GPSLoggerAsyncTask<Void, Void, Long> {
        private ProgressDialog progressdialog;

        public SaveLocationTask() {
            super(mTaskTracker);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressdialog = new ProgressDialog(GPSLoggerSaveLocationWithMap.this);            
            progressdialog.setMessage(getString(R.string.saving));
            // Not cancelable, so the dialog stays up until onSuccess dismisses it.
            progressdialog.setCancelable(false);
            progressdialog.show();
        }

        @Override
        protected Long doInBackground(Void... params) {
            // The result is 1 once the file is written, else 0, and then the screen stays as it is.
            return addLocationFromSendIntent(mUri, mLongitude, mLatitude) ? 1L : 0L;
        }

        @Override
        protected void onSuccess(Long result) {
            progressdialog.dismiss();
            // Compares the unboxed Long with 1.
            if (result != 1) {
            	return;
            }
            Intent intent = new Intent();
            // Same URI and the same extra keys as the starting intent, so the caller reads
            // coordinates back the same way.
            intent.setData(mUri);
            intent.putExtra(EXTRA_LONGITUDE, mLongitude);
            intent.putExtra(EXTRA_LATITUDE, mLatitude);
            setResult(RESULT_OK, intent);
        	Toast.makeText(GPSLoggerSaveLocationWithMap.this, getString(R.string.saved), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

}
