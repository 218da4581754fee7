/*
 * Drives the main screen under Robolectric, starting each case from a launch as the launcher does
 * it. The cases cover the first notice, the image folder, the empty table and the service start
 * request; fixes flowing from the service into the screen text and the Locations rows; the stop
 * and start buttons; GPS turned off and Play services missing; the clear, load-pictures and exit
 * menu items; and the double back press. Fixes enter through the host's giveFix, which reaches the
 * service only after startRequestedService has created it.
 */
package com.melnolio.app.gpslogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The main screen's jobs. */
public class GPSLoggerActivityTest extends GPSLoggerHost {
	/**
	 * A fixed epoch-millisecond base for fix times; later fixes use T + 60000, one minute on, so
	 * each stored timestamp is exact and known in advance.
	 */
	private static final long T = 1785585600000L;

	/**
	 * The screen's info text, which the cases compare whole or search for substrings.
	 */
	private static String info(Activity activity) {
		return ((TextView) activity.findViewById(R.id.gpslogger_info)).getText().toString();
	}

	/**
	 * Counts every Locations row and closes the cursor before returning, so no open cursor remains
	 * when the host closes the database after the case.
	 */
	private static int rows() {
		Cursor c = GPSLoggerDatabaseHelper.getInstance(app()).get("SELECT * FROM Locations");
		int count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * Builds the options menu the way the framework does, create and then prepare, so item
	 * visibility set while preparing is in place before findItem is called.
	 */
	private static RoboMenu menu(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void openingShowsNoticeMakesFolderOpensDatabaseAndStartsLogging() {
		GPSLoggerActivity activity = launch().get();
		assertEquals(activity.getString(R.string.notice), info(activity));
		assertTrue(new File(GPSLogger.IMAGESAVEPATH).isDirectory());
		assertEquals(0, rows());
		// getNextStartedService takes the start request off the queue; Robolectric does not run
		// the service until startRequestedService builds it.
		assertEquals(GPSLoggerService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void eachFixIsStoredAndShownWithHemisphereLetters() {
		GPSLoggerActivity activity = launch().get();
		// Creating the service registers it for GPS updates; without this step giveFix would reach
		// no listener and no row or text would appear.
		startRequestedService();
		// The address is looked up off the receiver's thread; the screen changes when that ends.
		ArrayList<Runnable> lookups = new ArrayList<Runnable>();
		// Queues the address lookup instead of running it, so the screen still shows the notice
		// just after the fix; the executor is then set back to run tasks inline, the queued lookup
		// is run and the main looper idled so its result reaches the screen.
		ShadowPausedAsyncTask.overrideExecutor(lookups::add);
		giveFix(35.25, -120.5, 10.0, T);
		assertEquals(activity.getString(R.string.notice), info(activity));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		lookups.remove(0).run();
		idle();
		// The sign becomes a letter: 35.25 shows as 35.25N and -120.5 as 120.5W; the first
		// argument prints the actual text if the check fails.
		assertTrue(info(activity), info(activity).contains("35.25N\n") && info(activity).contains("120.5W\n"));
		giveFix(-33.75, 151.25, 5.5, T + 60000);
		// The second fix gives 33.75S and 151.25E; the time is formatted with the default time
		// zone, which is the same zone the screen is checked against.
		String expected = "GPS connected\n\nLatitude : 33.75S\nLongitude : 151.25E\nAltitude : 5.5\nTime : "
				+ new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(T + 60000) + "\nAddress : No address found";
		assertEquals(expected, info(activity));

		Cursor c = GPSLoggerDatabaseHelper.getInstance(app()).get("SELECT * FROM Locations");
		// One row per fix; moveToLast picks the second, and columns 1 to 5 are read by index as
		// provider, latitude, longitude, altitude and timestamp, so reordering the table's columns
		// breaks these checks.
		assertEquals(2, c.getCount());
		c.moveToLast();
		assertEquals("gps", c.getString(1));
		assertEquals(-33.75, c.getDouble(2), 0);
		assertEquals(151.25, c.getDouble(3), 0);
		assertEquals(5.5, c.getDouble(4), 0);
		assertEquals(T + 60000, c.getLong(5));
		c.close();
	}

	@Test
	public void stopEndsLoggingAndStartResumesItOnce() {
		GPSLoggerActivity activity = launch().get();
		ServiceController<GPSLoggerService> service = startRequestedService();
		giveFix(1.0, 2.0, 3.0, T);
		activity.findViewById(R.id.stop_record).performClick();
		assertEquals(activity.getString(R.string.notice), info(activity));
		assertEquals(GPSLoggerService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		// Robolectric records the stop request but does not destroy the service; destroy runs
		// onDestroy, which removes the updates, so the fix that follows adds no row.
		service.destroy();
		giveFix(4.0, 5.0, 6.0, T + 60000);
		assertEquals(1, rows());

		// Two clicks produce only one start request; the second poll of the queue returns null.
		activity.findViewById(R.id.start_record).performClick();
		activity.findViewById(R.id.start_record).performClick();
		assertEquals(GPSLoggerService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertNull(shadowOf(app()).getNextStartedService());
	}

	@Test
	public void gpsOffOpensLocationSettingsAndFinishes() {
		// GPS is disabled before launch, so the screen opens the location settings and finishes.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		GPSLoggerActivity activity = launch().get();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutPlayServicesShowsErrorDialogAndToastAndFinishes() {
		// Removes the Play services package the host installs before each case; the screen then
		// shows an error dialog and a toast, and finishes.
		shadowOf(app().getPackageManager()).removePackage(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE);
		GPSLoggerActivity activity = launch().get();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(activity.getString(R.string.not_support_device), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void clearEmptiesTheScreenAndLogsEveryRow() {
		GPSLoggerActivity activity = launch().get();
		startRequestedService();
		giveFix(1.5, 2.5, 3.5, T);
		giveFix(4.5, 5.5, 6.5, T + 60000);
		// Clear empties the info text and logs each stored row under the app's tag in the
		// "latitude= longitude= altitude= timestamp=" form, which is collected from ShadowLog
		// below.
		activity.onOptionsItemSelected(menu(activity).findItem(R.id.clear));
		assertEquals("", info(activity));
		ArrayList<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GPSLogger.TAG)) {
			logged.add(item.msg);
		}
		assertTrue(logged.contains("latitude=1.5 longitude=2.5 altitude=3.5 timestamp=" + T));
		assertTrue(logged.contains("latitude=4.5 longitude=5.5 altitude=6.5 timestamp=" + (T + 60000)));
	}

	@Test
	public void loadPicturesPicksImagesAndSendsThemToTagging() {
		// Registers a gallery that handles the image picker intent; with it, the load-pictures
		// item is expected to be visible.
		Intent picker = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		ResolveInfo gallery = new ResolveInfo();
		gallery.activityInfo = new android.content.pm.ActivityInfo();
		gallery.activityInfo.packageName = "gallery";
		gallery.activityInfo.name = "Gallery";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(picker, gallery);
		GPSLoggerActivity activity = launch().get();
		RoboMenu menu = menu(activity);
		assertTrue(menu.findItem(R.id.load_pictures).isVisible());
		activity.onOptionsItemSelected(menu.findItem(R.id.load_pictures));
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		// The picker is expected to allow several images at once, as on API 18 or later.
		assertTrue(pick.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

		Uri one = Uri.parse("file:///sdcard/one.jpg");
		Uri two = Uri.parse("file:///sdcard/two.jpg");
		// A single picked Uri in the result's data is sent on to the photo screen as ACTION_SEND
		// with that Uri in EXTRA_STREAM.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(one));
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(GPSLoggerSaveLocation.class.getName(), send.getComponent().getClassName());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(one, send.getParcelableExtra(Intent.EXTRA_STREAM));

		// A result carrying ClipData with two items is sent as ACTION_SEND_MULTIPLE, with the Uris
		// in the same order.
		ClipData several = ClipData.newRawUri(null, one);
		several.addItem(new ClipData.Item(two));
		Intent picked = new Intent();
		picked.setClipData(several);
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked);
		send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals(Arrays.asList(one, two), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void exitFinishesAndBackFinishesOnlyWhenPressedTwiceWithinTwoSeconds() {
		GPSLoggerActivity activity = launch().get();
		activity.onOptionsItemSelected(menu(activity).findItem(R.id.exit));
		assertTrue(activity.isFinishing());

		activity = launch().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows a toast; idling 2001 ms moves past the two-second
		// window, so the next press again counts as a first one, and only the third press, within
		// the window, finishes the screen.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(activity.getString(R.string.back_key_once_more), ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(2001, java.util.concurrent.TimeUnit.MILLISECONDS);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}
}
