/*
 * Shares small JPEGs made by the host to the photo screen after feeding fixes through a created
 * service. It then checks each row's file name and place, the toasts, and the EXIF written into
 * copies under IMAGESAVEPATH. The cases cover choosing the nearest fix within five minutes, copy
 * and paste through the row context menu, a shared file that is not a JPEG, and setExifGPSTag's
 * hemisphere and sea-level refs called directly.
 */
package com.melnolio.app.gpslogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/** The photo screen's jobs, and the rules they rest on. */
public class GPSLoggerSaveLocationTest extends GPSLoggerHost {

	/**
	 * Builds a multiple-image share with the Uris in the given order; row positions on the photo
	 * screen follow that order.
	 */
	private static Intent send(Uri... photos) {
		return new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris(photos));
	}

	@Test
	public void sharedPhotoGetsACopyTaggedWithTheNearestFix() throws Exception {
		// Creating the service is enough for fixes to be stored, because onCreate registers it for
		// GPS updates.
		Robolectric.buildService(GPSLoggerService.class).create();
		giveFix(35.5, 139.5, 40.0, time("2026:08:01 12:00:00"));
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/*")
				.putExtra(Intent.EXTRA_STREAM, jpeg("p1.jpg", "2026:08:01 12:01:00"));
		// Checks that the manifest routes a single image share to the photo screen.
		assertEquals(GPSLoggerSaveLocation.class.getName(),
				app().getPackageManager().resolveActivity(send, 0).activityInfo.name);

		GPSLoggerSaveLocation activity = share(send);
		assertEquals("p1.jpg", row(activity, 0, R.id.filename));
		// The photo is one minute after the fix, inside the window, so the row shows latitude,
		// longitude and altitude from that fix.
		assertEquals("35.5, 139.5, 40.0", row(activity, 0, R.id.location));
		assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
		File copy = new File(GPSLogger.IMAGESAVEPATH + "p1.jpg");
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(copy.getAbsolutePath()));
		ExifInterface exif = new ExifInterface(copy.getPath());
		assertEquals("[35.5, 139.5]", Arrays.toString(latLong(copy.getPath())));
		assertEquals(40.0, exif.getAltitude(0), 1e-6);
		// The copy keeps the original DateTime, as setExifGPSTag rewrites the existing EXIF
		// instead of replacing it.
		assertEquals("2026:08:01 12:01:00", exif.getAttribute(ExifInterface.TAG_DATETIME));
	}

	@Test
	public void copyShowsTheRowsPlaceAndRereadsItFromTheCopy() throws Exception {
		Robolectric.buildService(GPSLoggerService.class).create();
		giveFix(48.5, 2.25, 35.0, time("2026:08:01 12:00:00"));
		GPSLoggerSaveLocation activity = share(send(jpeg("tagged.jpg", "2026:08:01 12:00:30")));
		// Context menu item 0 copies the row's place; copy_info shows altitude 35.0, while the
		// row, reread from the copy file, shows altitude 0.0.
		contextMenu(activity, 0, 0);
		TextView copyInfo = activity.findViewById(R.id.copy_info);
		assertTrue(copyInfo.isShown());
		assertEquals("copy: 48.5, 2.25, 35.0\nNo address found", copyInfo.getText().toString());
		assertEquals("48.5, 2.25, 0.0", row(activity, 0, R.id.location));
	}

	@Test
	public void pasteWritesTheCopiedPlaceIntoTheSelectedRowsCopy() throws Exception {
		Robolectric.buildService(GPSLoggerService.class).create();
		giveFix(48.5, 2.25, 35.0, time("2026:08:01 12:00:00"));
		Uri untagged = jpeg("untagged.jpg", "2026:08:01 13:00:00");
		GPSLoggerSaveLocation activity = share(send(jpeg("tagged.jpg", "2026:08:01 12:00:30"), untagged));
		// The second photo is an hour after the only fix, outside the window, so it has no place.
		assertEquals(activity.getString(R.string.no_found_gps_info), row(activity, 1, R.id.location));
		ShadowToast.reset();
		// Neither a paste before any copy nor one whose original can't be read says saved.
		contextMenu(activity, 1, 1);
		contextMenu(activity, 0, 0);
		File original = new File(untagged.getPath());
		File aside = new File(original.getPath() + ".aside");
		original.renameTo(aside);
		// With the original moved aside, a paste can't read it: no toast appears and the row is
		// unchanged; after the file is put back, the paste succeeds.
		contextMenu(activity, 1, 1);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(activity.getString(R.string.no_found_gps_info), row(activity, 1, R.id.location));
		aside.renameTo(original);
		contextMenu(activity, 1, 1);
		assertEquals("48.5, 2.25, 0.0", row(activity, 1, R.id.location));
		assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
		assertEquals("[48.5, 2.25]", Arrays.toString(latLong(GPSLogger.IMAGESAVEPATH + "untagged.jpg")));
	}

	@Test
	public void nearestFixWithinFiveMinutesEitherSideIsTaken() throws Exception {
		Robolectric.buildService(GPSLoggerService.class).create();
		// Fixes at 0, 20 and 24 minutes. The undated photo uses its last-modified time of 2
		// minutes and gets the first fix; 17 minutes is 3 before the second; 21 is 1 from the
		// second and 3 from the third; 23 is 1 from the third; 40 is 16 past the last, so no fix.
		giveFix(10.0, 10.0, 1.0, time("2026:08:01 12:00:00"));
		giveFix(20.0, 20.0, 2.0, time("2026:08:01 12:20:00"));
		giveFix(30.0, 30.0, 3.0, time("2026:08:01 12:24:00"));
		Uri fileTime = jpeg("file_time.jpg", null);
		new File(fileTime.getPath()).setLastModified(time("2026:08:01 12:02:00"));
		GPSLoggerSaveLocation activity = share(send(fileTime, jpeg("after.jpg", "2026:08:01 12:17:00"),
				jpeg("nearer_before.jpg", "2026:08:01 12:21:00"), jpeg("nearer_after.jpg", "2026:08:01 12:23:00"),
				jpeg("none_near.jpg", "2026:08:01 12:40:00")));
		assertEquals("10.0, 10.0, 1.0", row(activity, 0, R.id.location));
		assertEquals("20.0, 20.0, 2.0", row(activity, 1, R.id.location));
		assertEquals("20.0, 20.0, 2.0", row(activity, 2, R.id.location));
		assertEquals("30.0, 30.0, 3.0", row(activity, 3, R.id.location));
		assertEquals(activity.getString(R.string.no_found_gps_info), row(activity, 4, R.id.location));
		// A copy is still checked for the unmatched photo, and both its read-back coordinates are
		// 0.0.
		assertEquals("[0.0, 0.0]", Arrays.toString(latLong(GPSLogger.IMAGESAVEPATH + "none_near.jpg")));
	}

	@Test
	public void sharedFileThatIsNotAJpegGetsARowButNoCopy() throws Exception {
		Robolectric.buildService(GPSLoggerService.class).create();
		// A fix at the current time; the PNG still gets a row, but with no place and no copy.
		giveFix(10.0, 10.0, 1.0, System.currentTimeMillis());
		File png = new File(app().getFilesDir(), "picture.png");
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
		GPSLoggerSaveLocation activity = share(send(Uri.fromFile(png)));
		assertEquals("picture.png", row(activity, 0, R.id.filename));
		assertEquals(activity.getString(R.string.no_found_gps_info), row(activity, 0, R.id.location));
		assertFalse(new File(GPSLogger.IMAGESAVEPATH + "picture.png").exists());
	}

	@Test
	public void setExifGPSTagWritesSouthWestAndBelowSeaLevel() throws Exception {
		File src = new File(jpeg("source.jpg", "2026:08:01 12:00:00").getPath());
		File dst = new File(app().getFilesDir(), "tagged.jpg");
		// Longitude comes before latitude; negative values give the S and W refs, and -12 gives
		// the below-sea-level ref with 12 stored, read back as -12.0.
		GPSLoggerUtilities.setExifGPSTag(src, dst, -43.25, -22.5, -12.0);
		ExifInterface exif = new ExifInterface(dst.getPath());
		assertEquals("S", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
		assertEquals("W", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
		assertEquals("[-22.5, -43.25]", Arrays.toString(latLong(dst.getPath())));
		assertEquals(-12.0, exif.getAltitude(0), 1e-6);
	}
}
