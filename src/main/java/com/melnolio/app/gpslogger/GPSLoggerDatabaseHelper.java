/*
 * Keeps one static helper and one static writable SQLite database for the whole process.
 * getInstance opens both on the first call, and the get, insert, update, delete and exec methods
 * forward to that shared database. close() drops the instance, so the next getInstance opens a
 * fresh one. onCreate builds the Locations table for version 1.
 */
package com.melnolio.app.gpslogger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class GPSLoggerDatabaseHelper extends SQLiteOpenHelper {
	
	private static final String TAG = "GPSLoggerDatabaseHelper";
	private static final String CLASSNAME = GPSLoggerDatabaseHelper.class.getSimpleName();

	private static final String DB_NAME = "gpslogger.db";
	private static final int DB_VERSION = 1;

	private static final String KEY_COLUMN = "_id";
	
	/**
	 * Static and shared by every caller; it is valid from a successful initialize until close().
	 */
	private static SQLiteDatabase mDb;
	private static GPSLoggerDatabaseHelper mInstance;
	
	private GPSLoggerDatabaseHelper(
			final Context context,
			final String name,
			final SQLiteDatabase.CursorFactory factory,
			final int version) {
		super(context, name, factory, version);
		Log.v(TAG, CLASSNAME + "Create or Open database : " + name);
	}
	private GPSLoggerDatabaseHelper(
			final Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		Log.v(TAG, CLASSNAME + "Create or Open database : " + DB_NAME);
	}

	/**
	 * Only the first caller's context is used until close() clears the instance. If opening throws
	 * SQLException, no instance is kept and the exception reaches the caller.
	 */
	private static void initialize(Context context){
		if(mInstance == null){
			mInstance = new GPSLoggerDatabaseHelper(context);
			try{
				mDb = mInstance.getWritableDatabase();
			}catch(SQLException e){
				// A database that failed to open leaves no instance, and the caller gets the error.
				mInstance = null;
				throw e;
			}
		}
	}

	public static final GPSLoggerDatabaseHelper getInstance(
			final Context context) {
		initialize(context);
		return mInstance;
	}

	@Override
	public void close() {
		// After close, mInstance is null, so the next getInstance builds a new helper and reopens
		// the database.
		if (mInstance != null) {
			mDb.close();
			mInstance = null;
		}
	}

	public Cursor get(final String table, final String[] columns){
		// All null arguments mean every row, with no filter, grouping or ordering.
		return mDb.query(
					table,	columns,	null,	null,	null,	null,	null		);
	}

	public Cursor get(final String table, final String[] columns, final long id){
		Cursor cursor = mDb.query(
					true,	table,	columns,	KEY_COLUMN + " = "+ id,	null,	null,	null,	null,	null		);
		if (cursor != null) {
			// The cursor is positioned on its first row so callers can read at once; when no row
			// matches, moveToFirst returns false and the cursor stays empty.
			cursor.moveToFirst();
		}
		return cursor;
	}

	public Cursor get(final String sql){
		return mDb.rawQuery(sql,null);
	}
	
	public long insert(final String table, final ContentValues values) {
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		return mDb.insert(table, null, values);
	}

	public int update(final String table, final ContentValues values, final long id) {
		// Returns the number of rows changed, which is 0 or 1 because _id is the primary key.
		return mDb.update(table , values,KEY_COLUMN + " = " + id, null);
	}

	public int update (final String table, final ContentValues values, final String whereClause) {
		// The where clause is used as given, with no bound arguments; a null clause updates every
		// row.
		return mDb.update(table, values, whereClause, null);
	}
	public int delete(final String table, final long id) {
		return mDb.delete(table, KEY_COLUMN + " = "+ id, null);
	}

	public void exec(final String sql) {
		mDb.execSQL(sql);
	}


	@Override
	public void onCreate(final SQLiteDatabase db) {
		Log.v("GPSLogger", CLASSNAME + " - onCreate() : Table Create Action");
		// Coordinates are stored as REAL and the timestamp as INTEGER. AUTOINCREMENT keeps ids of
		// deleted rows from being reused.
		db.execSQL("CREATE TABLE Locations ("
				+ "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "provider TEXT,latitude REAL,longitude REAL,"
				+ "altitude REAL,timestamp INTEGER);");			
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// Only logs, so raising DB_VERSION leaves the existing table exactly as it is.
		Log.v(TAG, CLASSNAME + " - onUpgrade() : Table Upgrade Action");		
	}
	
}
