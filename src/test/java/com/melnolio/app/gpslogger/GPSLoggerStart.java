package com.melnolio.app.gpslogger;

import android.database.Cursor;
import android.location.LocationManager;
import android.widget.TextView;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app on Robolectric, its host here (mvn -q test -Dtest=GPSLoggerStart).
 * It gives two GPS fixes a minute apart and prints the screen after each, then the logged rows.
 */
public class GPSLoggerStart extends GPSLoggerHost {

	@Test
	public void start() {
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		TextView info = launch().get().findViewById(R.id.gpslogger_info);
		startRequestedService();
		System.out.println(info.getText() + "\n");

		long now = System.currentTimeMillis();
		giveFix(37.5665, 126.978, 38.0, now);
		System.out.println(info.getText() + "\n");
		giveFix(37.5651, 126.9895, 41.5, now + 60 * 1000);
		System.out.println(info.getText() + "\n");

		Cursor c = GPSLoggerDatabaseHelper.getInstance(app())
				.get(GPSLoggerDatabase.Locations.TABLE_NAME, GPSLoggerDatabase.Locations.getColumnNames());
		System.out.println("Locations:");
		while (c.moveToNext()) {
			System.out.println(c.getLong(0) + " " + c.getString(1) + " " + c.getDouble(2) + " "
					+ c.getDouble(3) + " " + c.getDouble(4) + " " + c.getLong(5));
		}
		c.close();
	}
}
