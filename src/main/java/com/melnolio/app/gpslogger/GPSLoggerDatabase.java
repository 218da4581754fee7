/*
 * Defines the schema constants for the Locations table: its name, column names, a sort order, and
 * the projection that callers pass to GPSLoggerDatabaseHelper.get.
 */
package com.melnolio.app.gpslogger;

import android.provider.BaseColumns;

public final class GPSLoggerDatabase {
    GPSLoggerDatabase() {
    }
    
    public static final class Locations implements BaseColumns{
        /**
         * This utility class cannot be instantiated
         */
		private Locations() {}
		
		public static final String TABLE_NAME = "Locations";
		
		public static final String COLUMN_PROVIDER	= "provider";
		public static final String COLUMN_LATITUDE =	"latitude";
		public static final String COLUMN_LONGITUDE = "longitude";
		public static final String COLUMN_ALTITUDE   = "altitude";
		public static final String COLUMN_TIMESTAMP   = "timestamp";

		/**
		 * Sorts rows oldest first by the timestamp column.
		 */
		public static final String DEFAULT_SORT_ORDER = COLUMN_TIMESTAMP + " ASC";
		
		/**
		 * Builds a new array on each call, with _ID first, followed by the columns in the order
		 * GPSLoggerDatabaseHelper.onCreate declares them.
		 */
		public static final String[] getColumnNames(){
			final String[] columnNames = {
					Locations._ID,
					Locations.COLUMN_PROVIDER,
					Locations.COLUMN_LATITUDE,
					Locations.COLUMN_LONGITUDE,
					Locations.COLUMN_ALTITUDE,
					Locations.COLUMN_TIMESTAMP
					};

			return columnNames;
		}
    }    	
}
