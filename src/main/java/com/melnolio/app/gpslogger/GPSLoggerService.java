/*
 * Logs GPS fixes while the service exists. onCreate registers the service itself with the
 * LocationManager for GPS updates. Each fix then reaches onLocationChanged, which inserts it as a
 * Locations row through the shared database helper and broadcasts the same five values as intent
 * extras. onDestroy removes that registration, so fixes arriving after it are neither stored nor
 * broadcast. onBind returns null, so the service only runs when started.
 */
package com.melnolio.app.gpslogger;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

/**
 * Logs GPS fixes while it runs: each fix becomes a row of Locations and is broadcast as
 * "com.melnolio.app.gpslogger.location" for the main screen.
 */
public final class GPSLoggerService extends Service implements LocationListener {
	/**
	 * About one fix a minute, well inside the five-minute window that photos are matched in.
	 */
	private static final long FREQUENCY_1MINUTE = 60 * 1000;

	/**
	 * Set in onCreate and used again in onDestroy to unregister this same listener, so onDestroy
	 * depends on onCreate having run first.
	 */
	private LocationManager mLocationManager;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(GPSLogger.TAG, "GPSLoggerService onCreate()");

		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Asks for a fix at most about every 60000 ms, with a minimum distance of 0, so distance
		// never filters a fix out and only the time interval spaces them.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, FREQUENCY_1MINUTE, 0, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(GPSLogger.TAG, "GPSLoggerService onDestroy()");

		// Without this, the LocationManager would keep the destroyed service as a listener and
		// keep writing rows; the activity test's stop case relies on a fix after destroy leaving
		// the row count at 1.
		mLocationManager.removeUpdates(this);
	}

	@Override
	public IBinder onBind(final Intent intent) {
		// Returning null refuses binding, so the service is used only through start and stop
		// requests.
		return null;
	}

	@Override
	public void onLocationChanged(final Location location) {
		ContentValues values = new ContentValues();
		values.put(GPSLoggerDatabase.Locations.COLUMN_PROVIDER, location.getProvider());
		values.put(GPSLoggerDatabase.Locations.COLUMN_LATITUDE, location.getLatitude());
		values.put(GPSLoggerDatabase.Locations.COLUMN_LONGITUDE, location.getLongitude());
		values.put(GPSLoggerDatabase.Locations.COLUMN_ALTITUDE, location.getAltitude());
		values.put(GPSLoggerDatabase.Locations.COLUMN_TIMESTAMP, location.getTime());
		// Each column takes its value straight from the Location; the timestamp is the fix's time
		// in epoch milliseconds, not the time the row is written.
		GPSLoggerDatabaseHelper.getInstance(getApplicationContext()).insert(GPSLoggerDatabase.Locations.TABLE_NAME, values);
		Log.i(GPSLogger.TAG, "onLocationChanged() " + values);

		// The extras repeat the stored values under plain keys, so a receiver can update its
		// display without reading the table.
		Intent intent = new Intent("com.melnolio.app.gpslogger.location");
		intent.putExtra("provider", location.getProvider());
		intent.putExtra("latitude", location.getLatitude());
		intent.putExtra("longitude", location.getLongitude());
		intent.putExtra("altitude", location.getAltitude());
		intent.putExtra("timestamp", location.getTime());
		sendBroadcast(intent);
	}

	/**
	 * This callback and the two provider callbacks below are empty: status changes and the
	 * provider being turned off or on leave the registration as it is.
	 */
	@Override
	public void onStatusChanged(final String provider, final int status, final Bundle extras) {
	}

	@Override
	public void onProviderEnabled(final String provider) {
	}

	@Override
	public void onProviderDisabled(final String provider) {
	}
}
