package com.melnolio.app.gpslogger;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import java.io.File;

/**
 * Asks the media scanner to scan one file, so galleries show it. MediaScannerConnection.scanFile
 * connects, scans the one path and lets the connection go once the scan is done.
 */
final class GPSLoggerMediaScanner implements MediaScannerConnection.OnScanCompletedListener {

	GPSLoggerMediaScanner(final Context context, final File file) {
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, this);
	}

	@Override
	public void onScanCompleted(final String path, final Uri uri) {
		Log.i(GPSLogger.TAG, "onScanCompleted() path=" + path + " uri=" + uri);
	}
}
