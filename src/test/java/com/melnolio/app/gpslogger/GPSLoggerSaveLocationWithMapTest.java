/*
 * Opens the map screen from item 2 of the photo screen's row context menu and checks that the
 * marker starts on the row's place, moves on a long press, and that saving writes the copy,
 * returns RESULT_OK and updates the row. A map opened for a photo without a place first asks for a
 * marker, then follows the device's fix; a save whose image can't be read leaves the screen open.
 */
package com.melnolio.app.gpslogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The map screen's job. */
public class GPSLoggerSaveLocationWithMapTest extends GPSLoggerHost {

	@Test
	public void markerStartsOnTheRowsPlaceMovesOnLongPressAndIsSaved() throws Exception {
		Robolectric.buildService(GPSLoggerService.class).create();
		giveFix(35.5, 139.5, 40.0, time("2026:08:01 12:00:00"));
		GPSLoggerSaveLocation photos = share(new Intent(Intent.ACTION_SEND).setType("image/*")
				.putExtra(Intent.EXTRA_STREAM, jpeg("mapped.jpg", "2026:08:01 12:00:10")));
		contextMenu(photos, 0, 2);
		Intent open = shadowOf(photos).getNextStartedActivityForResult().intent;
		GPSLoggerSaveLocationWithMap map = Robolectric.buildActivity(GPSLoggerSaveLocationWithMap.class, open).setup().get();
		// A device fix arriving after the map opened on a place leaves the marker where the row
		// put it.
		giveFix(1.0, 2.0, 3.0, System.currentTimeMillis());
		assertEquals(35.5, map.mMarker.getPosition().latitude, 0);
		assertEquals(139.5, map.mMarker.getPosition().longitude, 0);

		// A long press moves the marker to the pressed point, which is the place the save then
		// writes.
		map.onMapLongClick(new LatLng(48.5, 2.25));
		// The save folder is gone, as before a first use: saving makes it again.
		File folder = new File(GPSLogger.IMAGESAVEPATH);
		for (File file : folder.listFiles()) {
			file.delete();
		}
		assertTrue(folder.delete());
		map.findViewById(R.id.save_location).performClick();
		idle();
		assertTrue(map.isFinishing());
		assertEquals(map.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		assertEquals("[48.5, 2.25]", Arrays.toString(latLong(GPSLogger.IMAGESAVEPATH + "mapped.jpg")));
		// Handing the map's result back to the photo screen updates the row's latitude and
		// longitude, while the altitude 40.0 stays from the row's earlier place.
		shadowOf(photos).receiveResult(open, Activity.RESULT_OK, shadowOf(map).getResultIntent());
		assertEquals("48.5, 2.25, 40.0", row(photos, 0, R.id.location));
	}

	@Test
	public void saveWithoutMarkerAsksForOneAndMapWithoutPlaceStartsOnTheDevicesFix() throws Exception {
		Intent open = new Intent().setData(jpeg("nowhere.jpg", "2026:08:01 12:00:00"));
		GPSLoggerSaveLocationWithMap map = Robolectric.buildActivity(GPSLoggerSaveLocationWithMap.class, open).setup().get();
		// With no marker yet, saving only shows a toast and the screen stays open.
		map.findViewById(R.id.save_location).performClick();
		assertEquals(map.getString(R.string.select_the_location), ShadowToast.getTextOfLatestToast());
		assertFalse(map.isFinishing());

		// With no place from the photo, the device's fix sets the marker.
		giveFix(-12.5, -77.0, 3.0, System.currentTimeMillis());
		assertEquals(-12.5, map.mMarker.getPosition().latitude, 0);
		assertEquals(-77.0, map.mMarker.getPosition().longitude, 0);

		// A save whose image can't be read is not reported as saved.
		new File(open.getData().getPath()).delete();
		// The image is deleted, so this save fails: the result stays RESULT_CANCELED, and the
		// latest toast is still the earlier select-the-location one rather than saved.
		map.findViewById(R.id.save_location).performClick();
		idle();
		assertFalse(map.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(map).getResultCode());
		assertEquals(map.getString(R.string.select_the_location), ShadowToast.getTextOfLatestToast());
	}
}
