/*
 * Holds constants shared across the app: the log tag and debug switch, column names for a location
 * table, an external-storage folder for saved NMEA logs and pictures, and a content URI base for
 * single items.
 */
package com.melnolio.app.gpslogger;

import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;

public final class GPSLogger implements BaseColumns {
	public static final String TAG = "GPSLogger";
	public static final boolean DEBUG = true;
	
	public static final String TABLE_NAME = "gpslogger";
	public static final String COLUMN_NAME_PROVIDER = "provider";
	public static final String COLUMN_NAME_LATITUDE = "latitude";
	public static final String COLUMN_NAME_LONGITUDE = "longitude";
	public static final String COLUMN_NAME_ALTITUDE = "altitude";
    /**
     * Both paths resolve to the same "gpslogger" folder under the external storage root; the
     * trailing slash lets a file name be appended directly.
     */
    public static final String NMEASAVEPATH = Environment.getExternalStorageDirectory() + "/gpslogger" + "/";  //NMEA로그 저장경로
    public static final String IMAGESAVEPATH = Environment.getExternalStorageDirectory() + "/gpslogger" + "/"; //GPSLogger에서 저장한 사진 저장경로
    
	/**
	 * The base URI joins scheme, authority and the "/gpslogger/" path, so appending an item id
	 * such as 7 yields a URI ending in "/gpslogger/7".
	 */
	private static final String SCHEME = "content://";
	public static final String AUTHORITY = "com.android.gpslogger";
	private static final String PATH_GPSLOGGER = "/gpslogger";
	private static final String PATH_GPSLOGGER_ID = "/gpslogger/";
	
    /**
     * Base content:// uri to which an item id is appended.
     */
    public static final Uri CONTENT_ID_URI_BASE
            = Uri.parse(SCHEME + AUTHORITY + PATH_GPSLOGGER_ID);
}
