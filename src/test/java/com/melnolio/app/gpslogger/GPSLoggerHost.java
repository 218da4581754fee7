package com.melnolio.app.gpslogger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The device's part, as the host does it: Play services, GPS fixes, the launch, the service.
 * Each test starts on a device with Play services, runs background tasks at once, and leaves the
 * database closed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GPSLoggerHost {
	private static long sElapsedNanos = 0;

	@Before
	public void installPlayServices() {
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE;
		shadowOf(app().getPackageManager()).installPackage(playServices);
	}

	@Before
	public void runTasksAtOnce() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void closeDatabase() {
		GPSLoggerDatabaseHelper.getInstance(app()).close();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static LocationManager locationManager() {
		return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Launches the app as the launcher does, from the manifest's MAIN/LAUNCHER activity. */
	static ActivityController<GPSLoggerActivity> launch() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return Robolectric.buildActivity(GPSLoggerActivity.class, launch).setup();
	}

	/** Starts the service that the app asked for, which Robolectric leaves to its caller. */
	static ServiceController<GPSLoggerService> startRequestedService() {
		Intent service = shadowOf(app()).getNextStartedService();
		return Robolectric.buildService(GPSLoggerService.class, service).create().startCommand(0, 1);
	}

	/** One GPS fix, at least a minute after the last one on the device's clock. */
	static void giveFix(double latitude, double longitude, double altitude, long time) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAltitude(altitude);
		fix.setTime(time);
		sElapsedNanos += 61_000_000_000L;
		fix.setElapsedRealtimeNanos(sElapsedNanos);
		shadowOf(locationManager()).simulateLocation(fix);
		idle();
	}

	static long time(String exifDateTime) throws ParseException {
		return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(exifDateTime).getTime();
	}

	/** A small JPEG in the app's files, with that EXIF DateTime unless it is null. */
	static Uri jpeg(String name, String exifDateTime) throws IOException {
		File file = new File(app().getFilesDir(), name);
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", file);
		if (exifDateTime != null) {
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_DATETIME, exifDateTime);
			exif.saveAttributes();
		}
		return Uri.fromFile(file);
	}

	/** The EXIF latitude and longitude of an image file. */
	static float[] latLong(String path) throws IOException {
		float[] latLong = new float[2];
		new ExifInterface(path).getLatLong(latLong);
		return latLong;
	}

	static ArrayList<Uri> uris(Uri... uris) {
		return new ArrayList<Uri>(Arrays.asList(uris));
	}

	/** Shares to the photo screen and lets its tasks run to the end. */
	static GPSLoggerSaveLocation share(Intent send) {
		GPSLoggerSaveLocation activity = Robolectric.buildActivity(GPSLoggerSaveLocation.class, send).setup().get();
		idle();
		return activity;
	}

	/** The text that row position of the photo list shows in the view of that id. */
	static String row(GPSLoggerSaveLocation activity, int position, int id) {
		ListView list = activity.findViewById(R.id.result_list);
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Long-presses row position of the photo list and picks that item of its context menu. */
	static void contextMenu(GPSLoggerSaveLocation activity, int position, int item) {
		ListView list = activity.findViewById(R.id.result_list);
		list.showContextMenuForChild(list.getChildAt(position));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
