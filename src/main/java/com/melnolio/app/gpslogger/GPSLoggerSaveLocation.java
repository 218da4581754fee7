/*
 * Receives images shared to the app, finds the logged GPS location closest in time to each photo
 * (within five minutes), and writes a copy of each image tagged with those coordinates into the
 * app's image folder. onCreate reads the shared URIs into mArrayUri. SaveLocationTask then builds
 * one GPSLoggerSaveLocationItem per URI in mResultList on a background thread and hands the whole
 * list to the adapter when done. A context menu on a row lets the user copy that row's location,
 * paste it onto another row (which rewrites that row's saved copy), or open a map screen whose
 * result updates the row in memory. mSelectItemPos, set when the menu opens, is the shared index
 * every menu action reads.
 */
package com.melnolio.app.gpslogger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;

public final class GPSLoggerSaveLocation extends Activity {

	private static final String LOG_TAG = "GPSLoggerSaveLocation";
	/**
	 * Request code that ties the map screen's result back to onActivityResult.
	 */
	private static final int ACTIVITY_REQUEST_SAVE_LOCATION_WITH_MAP = 1;

	/**
	 * One minute in milliseconds; location lookups use five times this as the window on each side
	 * of the photo time.
	 */
	private static final long FREQUENCY_1MINUTE =  1 * 60 * 1000;

	/**
	 * Extra keys read from the map screen's result; onSaveLocationWithMap sends the same literal
	 * keys when it starts that screen.
	 */
	private static final String EXTRA_LATITUDE = "latitude";
	private static final String EXTRA_LONGITUDE = "longitude";

	GPSLoggerDatabaseHelper mDBManager;
	/**
	 * Every background task in this class passes this tracker to its superclass, and onDestroy
	 * calls cancellAllInterrupt on it.
	 */
	private final GPSLoggerAsyncTask.Tracker mTaskTracker = new GPSLoggerAsyncTask.Tracker();

	private AdView mAdView;
    /**
     * Image URIs taken from the launching intent; resolveIntent fills it and the save task
     * iterates it.
     */
    ArrayList<Uri> mArrayUri;
    /**
     * One item per processed URI, in processing order; context-menu positions index into this
     * list, and they match the adapter's rows because the adapter receives the list whole in a
     * single addAll.
     */
    ArrayList<GPSLoggerSaveLocationItem> mResultList;
    GPSLoggerSaveLocationListAdapter mResultAdapter;
    ListView mResultListView;
    TextView mCopyInfoTextView;
    /**
     * Row position captured when the context menu opens; the copy, paste and map handlers all read
     * it.
     */
    private int mSelectItemPos;

    //ペースト用のコピーした位置情報
	private GPSLoggerSaveLocationItem mCopyItem; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gps_logger_save_location);

        // Ads
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //Imageloader
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        // The image loader is a process-wide singleton configured once here: lowered thread
        // priority, one cached size per image in memory, MD5-named disk cache files capped at 50
        // MiB, and the newest requests served first.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs(); // Remove for release app
        ImageLoader.getInstance().init(config.build());

        //画像の保存フォルダ
        File ImageSaveDirectory = new File(GPSLogger.IMAGESAVEPATH);
        // mkdir creates only the last directory level, so the parent of IMAGESAVEPATH must already
        // exist; otherwise the later temp-file creation in this folder throws IOException.
        if(!ImageSaveDirectory.exists()){
        	ImageSaveDirectory.mkdir();
        }

        mDBManager = GPSLoggerDatabaseHelper.getInstance(getApplicationContext());
        mCopyInfoTextView = (TextView) findViewById(R.id.copy_info);
        mResultListView = (ListView) findViewById(R.id.result_list);

        // Get the shared image URIs from the intent
        Intent intent = getIntent();
        // Must run before SaveLocationTask starts, because the task iterates mArrayUri.
        resolveIntent(intent);

        // Prepare the dynamic list and the adapter
        mResultList = new ArrayList<GPSLoggerSaveLocationItem>();
        // The adapter starts with its own empty list; SaveLocationTask.onSuccess adds the finished
        // items, so rows appear only after every image has been processed.
        mResultAdapter = new GPSLoggerSaveLocationListAdapter(this, R.layout.gps_logger_save_location_item, new ArrayList<GPSLoggerSaveLocationItem>());
		mResultListView.setAdapter(mResultAdapter);

		// Register the context menu
		registerForContextMenu(mResultListView);

		// Save the locations and show the results
		new SaveLocationTask().executeParallel();

		return;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case ACTIVITY_REQUEST_SAVE_LOCATION_WITH_MAP:
				// The map screen returns the original image URI as its data, which is how the row
				// is found; missing coordinate extras become 0.0.
				if (resultCode == RESULT_OK && data != null) {
					// 地図で変更された位置情報をリストに反映
					Uri origUri = data.getData();
					double longitude = data.getDoubleExtra(EXTRA_LONGITUDE, 0.0);
					double latitude = data.getDoubleExtra(EXTRA_LATITUDE, 0.0);

					// Only the in-memory item changes here, and no image file is written by this
					// method; if no row has this URI, the values are dropped.
					GPSLoggerSaveLocationItem item = getSaveLocationItem(origUri);

					Log.i("GPSLogger", "onActivityResult() latitude=" + latitude + " longitude=" + longitude);

					if (item != null) {
						item.setLongitude(longitude);
						item.setLatitude(latitude);
					}

					mResultAdapter.notifyDataSetChanged();
				}
		}

		return;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret = true;
		// Menu item IDs come from gps_logger_result_list_options, inflated in onCreateContextMenu;
		// unknown IDs go to the superclass, and its return value is passed on.
		switch (item.getItemId()) {
		case R.id.copy_location:
			onCopyLocation();
			break;
		case R.id.paste_location:
			onPasteLocation();
			break;
		case R.id.map:
			onSaveLocationWithMap();
			break;
		default:
			ret = super.onContextItemSelected(item);
			break;
		}

		return ret;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	                                ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		MenuInflater inflater = getMenuInflater();
		// Storing the position here is what ties a later menu choice to a row, since
		// onContextItemSelected does not read the menu info again.
		mSelectItemPos = info.position;
		inflater.inflate(R.menu.gps_logger_result_list_options, menu);

		return;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mArrayUri != null) {
			mArrayUri.clear();
		}

		// All tasks here were constructed with mTaskTracker, so this one call covers them,
		// including a save still running in the background.
		mTaskTracker.cancellAllInterrupt();

        mAdView.destroy();
	}

	/**
	 * Collects the stream URIs of a single or multiple share into a fresh mArrayUri and skips null
	 * entries; any other action leaves the list empty, so the save task then processes nothing but
	 * still shows its saved toast.
	 */
	private void resolveIntent(Intent intent) {
	    String action = intent.getAction();
	    mArrayUri = new ArrayList<Uri>();

	    if (Intent.ACTION_SEND.equals(action) && intent.hasExtra(Intent.EXTRA_STREAM)) {
	    	Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
	        if (uri != null) {
	            mArrayUri.add(uri);
	        }
	    }

	    if (Intent.ACTION_SEND_MULTIPLE.equals(action) && intent.hasExtra(Intent.EXTRA_STREAM)) {
	    	ArrayList<Parcelable> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	        if (list !=null) {

	        	for (Parcelable item: list) {
	        		Uri uri = (Uri) item;
	        		if (uri != null) {
	        			mArrayUri.add(uri);
	        		}
	        	}
	        }
	    }

		return;
	}


	/**
	 * Re-reads GPS coordinates from EXIF into the row for imageUri, using the saved copy once one
	 * exists and the original otherwise. Coordinates stay 0.0 when the file is not a JPEG or has
	 * no EXIF or GPS block, and altitude is always set to 0.0 because EXIF altitude is not read.
	 * The URI must belong to a row, since the item is used without a null check.
	 */
	private void readLocationFromList(Uri imageUri) throws ImageReadException, IOException {
		String origFilePath = GPSLoggerUtilities.getRealPathFromURI(this, imageUri);
		File origFilePathF = new File(origFilePath);

		// The saved copy keeps the original's file name inside IMAGESAVEPATH, the same path
		// addLocationFromSendIntent writes to.
		File targetFile = new File(GPSLogger.IMAGESAVEPATH + origFilePathF.getName());
		double longitude = 0.0;
		double latitude = 0.0;
		double altitude = 0.0;


		GPSLoggerSaveLocationItem item = getSaveLocationItem(imageUri);

		File srcFile;

		if (item.getDestFile() != null) {
			srcFile = targetFile;
		} else {
			srcFile = origFilePathF;
		}

		IImageMetadata metadata = Sanselan.getMetadata(srcFile);
		if (metadata instanceof JpegImageMetadata) {
			JpegImageMetadata jpegMetadata = (JpegImageMetadata) metadata;

			TiffImageMetadata exif = jpegMetadata.getExif();
			if (exif != null) {
				TiffImageMetadata.GPSInfo gpsInfo = exif.getGPS();
				if (gpsInfo != null) {
					// Sanselan combines the degree, minute and second rationals with the N/S and
					// E/W refs into signed decimal degrees, so west and south come out negative.
					longitude = gpsInfo.getLongitudeAsDegreesEast();
					latitude = gpsInfo.getLatitudeAsDegreesNorth();
					Log.i("GPSLogger", "readLocationFromList() latitude=" + latitude + " longitude=" + longitude);
				}
			}

		}

		item.setLongitude(longitude);
		item.setLatitude(latitude);
		item.setAltitude(altitude);
	}

	/**
	 * Builds the row for one shared image and writes its geotagged copy. The nearest logged
	 * location from getLocationOfImage goes into the copy's EXIF; without one, 0.0 is written for
	 * all three values. The item is appended to mResultList even when writing fails, in which case
	 * its dest file stays unset and its coordinates keep their defaults. Runs on the save task's
	 * background thread.
	 */
	private void addLocationFromSendIntent(Uri imageUri) {

		GPSLoggerSaveLocationItem item = new GPSLoggerSaveLocationItem();
		String origFilePath = GPSLoggerUtilities.getRealPathFromURI(this, imageUri);
		File origFilePathF = new File(origFilePath);
		// The returned cursor is already positioned on the chosen row, so its columns are read
		// without moving it; this method owns the cursor and closes it.
		Cursor c = getLocationOfImage(GPSLoggerUtilities.getRealPathFromURI(this, imageUri));

		item.setOrigUri(imageUri);
		item.setFileName(origFilePathF.getName());

		if (c != null) {
			double latitude = c.getDouble(c.getColumnIndex("latitude"));
			double longitude = c.getDouble(c.getColumnIndex("longitude"));
			double altitude = c.getDouble(c.getColumnIndex("altitude"));
			long timestamp = c.getLong(c.getColumnIndex("timestamp"));

			try {
				File targetFile = new File(GPSLogger.IMAGESAVEPATH + origFilePathF.getName());
				// The target is touched only after setExifGPSTag has finished writing this temp
				// file in the same folder; the _tmp suffix keeps the prefix at least three
				// characters long, which File.createTempFile requires even for one-letter base
				// names.
				File targetTempFile = File.createTempFile(GPSLoggerUtilities.getBaseName(origFilePathF.getName()) + "_tmp", GPSLoggerUtilities.getExtension(origFilePathF.getName()), new File(GPSLogger.IMAGESAVEPATH));

				Log.i("GPSLogger", "addLocationFromSendIntent() latitude=" + latitude + " longitude=" + longitude + " altitude=" + altitude + " timestamp=" + timestamp + " target=" + targetFile.toString());

				// The original file is the EXIF source and the temp file the destination.
				GPSLoggerUtilities.setExifGPSTag(origFilePathF, targetTempFile, longitude, latitude, altitude);

				// An earlier copy with the same name is removed, so sharing the same photo again
				// replaces its earlier result.
				if (targetFile.exists()) {
					targetFile.delete();
				}

				// If renameTo reports failure, the fallback copies the temp file in 1 KiB blocks
				// and then deletes it.
				if (!targetTempFile.renameTo(targetFile)) {
					byte[] buf = new byte[1024];
					int len;
					FileInputStream fin = new FileInputStream(targetTempFile);
					FileOutputStream fout = new FileOutputStream(targetFile);
					try {
						while((len=fin.read(buf, 0, buf.length)) != -1) {
							fout.write(buf, 0, len);
						}
					} finally {
						fin.close();
						fout.close();
					}
					targetTempFile.delete();
				}

				new GPSLoggerMediaScanner(this, targetFile);
				// Set only after the copy is in place, so a non-null dest file tells
				// readLocationFromList to read from the copy.
				item.setDestFile(targetFile.toString());
				item.setLongitude(longitude);
				item.setLatitude(latitude);
				item.setAltitude(altitude);

			} catch (IOException e) {
				e.printStackTrace();
			} catch (ImageReadException e) {
				e.printStackTrace();
			} catch (ImageWriteException e) {
				e.printStackTrace();
			}

			// Reached even when writing failed, because the exceptions are caught above, so the
			// cursor is always closed.
			c.close();
		}else {

			// No logged point lies within five minutes of the photo: a copy is still made, tagged
			// with 0.0 coordinates and altitude.
			try {
				File targetFile = new File(GPSLogger.IMAGESAVEPATH + origFilePathF.getName());
				File targetTempFile = File.createTempFile(GPSLoggerUtilities.getBaseName(origFilePathF.getName()) + "_tmp", GPSLoggerUtilities.getExtension(origFilePathF.getName()), new File(GPSLogger.IMAGESAVEPATH));

				GPSLoggerUtilities.setExifGPSTag(origFilePathF, targetTempFile, 0.0, 0.0, 0.0);

				if (targetFile.exists()) {
					targetFile.delete();
				}

				if (!targetTempFile.renameTo(targetFile)) {
					byte[] buf = new byte[1024];
					int len;
					FileInputStream fin = new FileInputStream(targetTempFile);
					FileOutputStream fout = new FileOutputStream(targetFile);
					try {
						while((len=fin.read(buf, 0, buf.length)) != -1) {
							fout.write(buf, 0, len);
						}
					} finally {
						fin.close();
						fout.close();
					}
					targetTempFile.delete();
				}

				new GPSLoggerMediaScanner(this, targetFile);
				item.setDestFile(targetFile.toString());
				item.setLongitude(0.0);
				item.setLatitude(0.0);
				item.setAltitude(0.0);

			} catch (IOException e) {
				e.printStackTrace();
			} catch (ImageReadException e) {
				e.printStackTrace();
			} catch (ImageWriteException e) {
				e.printStackTrace();
			}

		}

		// The item is appended on the background thread; the adapter sees these items only in
		// SaveLocationTask.onSuccess.
		mResultList.add(item);


	}

	/**
	 * Rewrites the saved copy with the given coordinates and updates the matching item in place.
	 * No item is added and the dest file is not changed. If the URI is not in the list, only the
	 * in-memory update is skipped. Returns whether the copy was written.
	 */
	private boolean addLocationFromSendIntent(Uri imageUri, double longitude, double latitude, double altitude) {

		try {
			String origFilePath = GPSLoggerUtilities.getRealPathFromURI(this, imageUri);
			File origFilePathF = new File(origFilePath);
			File targetFile = new File(GPSLogger.IMAGESAVEPATH + origFilePathF.getName());
			// The original image, not the earlier saved copy, is the EXIF source, so each paste
			// rebuilds the copy from the original.
			File targetTempFile = File.createTempFile(GPSLoggerUtilities.getBaseName(origFilePathF.getName()) + "_tmp", GPSLoggerUtilities.getExtension(origFilePathF.getName()), new File(GPSLogger.IMAGESAVEPATH));
			// Looked up before writing but updated only after the copy is in place, so a failed
			// write leaves the row's numbers unchanged.
			GPSLoggerSaveLocationItem item = getSaveLocationItem(imageUri);
			Log.i("GPSLogger", "addLocationFromSendIntent() path=" + origFilePathF.getParentFile().getPath());

			//Exif編集
			GPSLoggerUtilities.setExifGPSTag(origFilePathF, targetTempFile, longitude, latitude, altitude);

			if (targetFile.exists()) {
				Log.i("GPSLogger", "1");
				targetFile.delete();
			}

			if (!targetTempFile.renameTo(targetFile)) {
				Log.i("GPSLogger", "2");
				byte[] buf = new byte[1024];
				int len;
				FileInputStream fin = new FileInputStream(targetTempFile);
				FileOutputStream fout = new FileOutputStream(targetFile);
				try {
					while((len=fin.read(buf, 0, buf.length)) != -1) {
						fout.write(buf, 0, len);
					}
				} finally {
					fin.close();
					fout.close();
				}
				targetTempFile.delete();
			}

			new GPSLoggerMediaScanner(this, targetFile);
			if (item != null) {
				item.setLongitude(longitude);
				item.setLatitude(latitude);
				item.setAltitude(altitude);
			}
			return true;

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ImageReadException e) {
			e.printStackTrace();
		} catch (ImageWriteException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Finds the logged location nearest in time to the photo, within five minutes either side, and
	 * returns a cursor positioned on that row. Returns null when no row is found or when reading
	 * EXIF or parsing its date fails. The caller must close a non-null result; each cursor that is
	 * not returned is closed here.
	 */
	private Cursor getLocationOfImage(String filepath) {
		// A null path is rejected up front; addLocationFromSendIntent passes the result of
		// getRealPathFromURI straight in.
		if (filepath == null) {
			throw new IllegalArgumentException("filepath=" + filepath);
		}

		Cursor c = null;
		try {
			File image_file = new File(filepath);
	        ExifInterface exif_info = new ExifInterface(filepath);

	    	// Image timestamp in milliseconds
			long timestamp = 0;
			String exif_datetime;

			exif_datetime = exif_info.getAttribute(ExifInterface.TAG_DATETIME);

			if (exif_datetime != null) {
				// The pattern matches the EXIF DateTime layout; the time is read in the device's
				// default time zone, because EXIF DateTime carries none.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
				Date tempDate = sdf.parse(exif_datetime);
				Calendar cal = Calendar.getInstance();
				cal.setTime(tempDate);
				timestamp = cal.getTimeInMillis();

			}

			// With no DateTime tag the timestamp stays 0, and the file's modification time is used
			// instead.
			if (timestamp == 0) {
				timestamp = image_file.lastModified();
			}

			Log.i("GPSLogger", "getLocationOfImage() filepath=" + filepath + " timestamp=" + timestamp);

			String sql;

			//Exif日時以前の位置情報を取得
			sql = "SELECT * FROM Locations"
					+ " WHERE (timestamp"
					+ " BETWEEN " + (timestamp - FREQUENCY_1MINUTE * 5) + " AND "  + timestamp
					+ ");";

			// Before-window: rows from five minutes before the photo up to the photo time, both
			// ends inclusive; a photo at T gives the range T-300000 to T.
			Cursor less_c = mDBManager.get(sql);

			long less_timestamp = 0;
			if (less_c.getCount() > 0) {
				// The last row of the before-window is taken as the nearest earlier point, and
				// below, the first row of the after-window as the nearest later one.
				less_c.moveToLast();
				less_timestamp = less_c.getLong(less_c.getColumnIndex("timestamp"));
				if (timestamp - less_timestamp >  FREQUENCY_1MINUTE * 5) { //近接する値じゃないとだめ
					less_timestamp = 0;
				}
			}

			//Exif日時以降の位置情報を取得
			sql = "SELECT * FROM Locations"
					+ " WHERE (timestamp"
					+ " BETWEEN " + (timestamp) + " AND "  + (timestamp + FREQUENCY_1MINUTE * 5)
					+ ");";

			// After-window: the photo time up to five minutes later; a row exactly at the photo
			// time falls in both windows.
			Cursor greater_c = mDBManager.get(sql);

			long greater_timestamp = 0;
			if (greater_c.getCount() > 0) {
				greater_c.moveToFirst();
				greater_timestamp = greater_c.getLong(greater_c.getColumnIndex("timestamp"));
				if ((greater_timestamp - timestamp > FREQUENCY_1MINUTE * 5)) { //近接する値じゃないとだめ
					greater_timestamp = 0;
				}
			}

			Log.i("GPSLogger", "getLocationOfImage() timestamp=" + timestamp + " less_timestamp=" + less_timestamp + " greater_timestamp=" + greater_timestamp);

			// A found timestamp of 0 is treated as no match, since 0 also serves as the not-found
			// value.
			if (less_timestamp == 0
				&& greater_timestamp == 0) {
				// 近接する位置情報なし
			} else if (less_timestamp == 0 && greater_timestamp != 0) {
				if (less_c != null) {
					less_c.close();
				}
				c = greater_c;
			} else if (less_timestamp != 0 && greater_timestamp == 0) {
				if (greater_c != null) {
					greater_c.close();
				}
				c = less_c;
			} else {
				// 時間が近い方を使う
				if ((timestamp - less_timestamp) >= (greater_timestamp - timestamp)) {
					if (less_c != null) {
						less_c.close();
					}
					c = greater_c;

				} else {
					if (greater_c != null) {
						greater_c.close();
					}
					c = less_c;

				}
			}
			
			// Neither cursor is handed out, so both are closed before returning null.
			if (c == null) {
				//位置情報が取得できなかったから閉じる
				if (less_c != null) {
					less_c.close();
				}			 
				if (greater_c != null) {
					greater_c.close();
				}	
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return c;
	}

	/**
	 * Formats the absolute value of a coordinate as an EXIF degrees, minutes and seconds rational
	 * string; the sign is dropped, so the hemisphere must come from getLatitudeRef or
	 * getLongitudeRef. Seconds keep five decimals as a numerator over 100000, so 35.5 gives
	 * 35/1,30/1,0/100000, and 12.5 seconds would become 1250000/100000. NaN and values beyond ±180
	 * are rejected.
	 */
	private String convertDecimaltoDMS(double coordinate) {

		if (coordinate < -180.0 || coordinate > 180.0 || Double.isNaN(coordinate)) {
			throw new IllegalArgumentException("coordinate=" + coordinate);
		}

		// integer version
		String[] split = Location.convert(Math.abs(coordinate), Location.FORMAT_SECONDS).split(":");
		int degrees = Integer.parseInt(split[0]);
		int minutes = Integer.parseInt(split[1]);
		int seconds = (int) Math.floor(Double.parseDouble(split[2]) * 100000);

		return (degrees + "/1," + minutes + "/1," + seconds + "/100000");
	}

	// integer version
	private String getAltitude(double altitude) {
		if (Double.isNaN(altitude)) {
			throw new IllegalArgumentException("altitude=" + altitude);
		}

		altitude = Math.abs(altitude);

		StringBuilder sb = new StringBuilder();
		if ((altitude / 1000) < 1) {
			sb.append((int) Math.floor(altitude));
			sb.append("/1");

		} else {
			sb.append((int) Math.floor(altitude / 1000));
			sb.append("/1000");
		}

		return sb.toString();
	}

	/**
	 * EXIF altitude reference: 0 at or above sea level, 1 below; getAltitude takes the absolute
	 * value, so the sign is carried only here.
	 */
	private String getAltitudeRef(double altitude) {
		if (Double.isNaN(altitude)) {
			throw new IllegalArgumentException("altitude=" + altitude);
		}

		return ((altitude >= 0.0) ? "0" : "1");
	}

	/**
	 * Zero counts as north; NaN and values outside ±90 are rejected.
	 */
	private String getLatitudeRef(double latitude) {
		if (latitude < -90.0 || latitude > 90.0 || Double.isNaN(latitude)) {
			throw new IllegalArgumentException("latitude=" + latitude);
		}

		return ((latitude >= 0.0) ? "N" : "S");
	}

	/**
	 * Zero counts as east; NaN and values outside ±180 are rejected.
	 */
	private String getLongitudeRef(double longitude) {
		if (longitude < -180.0 || longitude > 180.0 || Double.isNaN(longitude)) {
			throw new IllegalArgumentException("longitude=" + longitude);
		}

		return ((longitude >= 0.0) ? "E" : "W");
	}

	/**
	 * Calendar months start at 0, hence the +1, so a day in March yields month 3; fields are not
	 * zero-padded and use the default time zone.
	 */
	private String getDatestamp(long timestamp) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		return (calendar.get(Calendar.YEAR) + ":" + (calendar.get(Calendar.MONTH) + 1) + ":" + calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * EXIF-style time rational in the default time zone: 14:05:09 becomes 14/1,5/1,9/1.
	 */
	private String getTimestamp(long timestamp) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		return (calendar.get(Calendar.HOUR_OF_DAY) + "/1," + calendar.get(Calendar.MINUTE) + "/1," + calendar.get(Calendar.SECOND) + "/1");
	}




	/**
	 * Linear search comparing URI strings. Returns the first matching row, so a URI shared twice
	 * always resolves to its first row, and returns null when none matches; uri must not be null.
	 */
	private GPSLoggerSaveLocationItem getSaveLocationItem(Uri uri) {

		GPSLoggerSaveLocationItem item = null;

		for (int i = 0; i < mResultList.size(); i++) {

			GPSLoggerSaveLocationItem candidate = mResultList.get(i);
			if (candidate.getOrigUri().toString().equals(uri.toString())) {
				item = candidate;
				break;
			}
		}

		return item;
	}

	/**
	 * Shows the selected row's coordinates and geocoded address, keeps that row as the paste
	 * source, then refreshes the row from the image's EXIF. mCopyItem refers to the row object
	 * itself, so a later paste uses the values as they stand after that refresh and after any
	 * later edit to the row.
	 */
	private void onCopyLocation() {

		GPSLoggerSaveLocationItem item = mResultList.get(mSelectItemPos);

		Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		List<Address> addresses = null;

		double latitude = item.getLatitude();
		double longitude = item.getLongitude();
		double altitude = item.getAltitude();
		String location = getString(R.string.copy) + ": " + latitude + ", " + longitude + ", " + altitude;
		StringBuffer addressText = new StringBuffer();

		mCopyItem = item;

		// Translate the coordinates to an address
		try {
			// Asks for at most one address; an IOException leaves addresses null, and the
			// not-found text is shown.
			addresses = geocoder.getFromLocation(latitude, longitude, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if ((addresses != null) && (addresses.size() > 0)) {
			for (Address address : addresses) {
				int index = address.getMaxAddressLineIndex();

				for (int i = 0; i <= index; i++) {
					addressText.append(address.getAddressLine(i));
					addressText.append(" ");
				}
			}

		} else {
			addressText.append(getResources().getString(R.string.no_found_address));
		}

		// Display the coordinates and the address
		mCopyInfoTextView.setVisibility(View.VISIBLE);
		// The text shows the values from before readLocationFromList runs below.
		mCopyInfoTextView.setText(location + "\n" + addressText.toString());

		try {
			readLocationFromList(item.getOrigUri());
		} catch (ImageReadException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Does nothing until a copy has been made; otherwise rewrites the selected row's saved image
	 * in the background with the copied coordinates.
	 */
	private void onPasteLocation() {

		if (mCopyItem == null) {
			return;
		}
		GPSLoggerSaveLocationItem item = mResultList.get(mSelectItemPos);
		new PasteLocationTask(item.getOrigUri()).executeParallel();

	}

	/**
	 * Applies mCopyItem's coordinates to one item. onPasteLocation starts it only once a copy has
	 * set mCopyItem.
	 */
	private class PasteLocationTask extends GPSLoggerAsyncTask<Void, Void, Long> {
		private ProgressDialog progressdialog;
		private Uri mUri;

		public PasteLocationTask(Uri uri) {
			super(mTaskTracker);
			mUri = uri;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressdialog = new ProgressDialog(GPSLoggerSaveLocation.this);
			progressdialog.setMessage(getString(R.string.saving));
			progressdialog.setCancelable(false);
			progressdialog.show();
		}

		@Override
		protected Long doInBackground(Void... params) {
			// mCopyItem's values are read when the task runs, not when it was started; 1 means the
			// copy was written.
			return addLocationFromSendIntent(mUri, mCopyItem.getLongitude(), mCopyItem.getLatitude(), mCopyItem.getAltitude()) ? 1L : 0L;
		}

		@Override
		protected void onSuccess(Long result) {
			progressdialog.dismiss();
			// The dialog is dismissed on either result; the list refresh and the toast happen only
			// on success.
			if (result != 1L) {
				return;
			}
			mResultAdapter.notifyDataSetChanged();
			Toast.makeText( GPSLoggerSaveLocation.this, getString(R.string.saved), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Processes every shared URI behind a non-cancelable dialog, then hands the finished rows to
	 * the adapter in one batch.
	 */
	private class SaveLocationTask extends GPSLoggerAsyncTask<Void, Void, Long> {
		private ProgressDialog progressdialog;

		public SaveLocationTask() {
			super(mTaskTracker);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		    progressdialog = new ProgressDialog(GPSLoggerSaveLocation.this);
		    progressdialog.setMessage(getString(R.string.saving));
		    progressdialog.setCancelable(false);
		    progressdialog.show();
		    mAdView.requestFocus();
		}

		@Override
		protected Long doInBackground(Void... params) {

	        for (int i = 0; i < mArrayUri.size(); i++ ) {
	        	addLocationFromSendIntent(mArrayUri.get(i));
	        }

			// Always 1: per-image failures are caught inside addLocationFromSendIntent and show
			// only as rows without a dest file.
			return 1L;
		}

		@Override
		protected void onSuccess(Long result) {
			progressdialog.dismiss();

			// After this, adapter row positions match mResultList indexes, which the context-menu
			// handlers rely on.
			mResultAdapter.addAll(mResultList);
			mResultAdapter.notifyDataSetChanged();
			Toast.makeText(GPSLoggerSaveLocation.this, getString(R.string.saved), Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Runs addLocationFromSendIntent over all shared URIs again behind a loading dialog; each run
	 * appends further items to mResultList.
	 */
	private class RefreshLocationTask extends GPSLoggerAsyncTask<Void, Void, Long> {
		private ProgressDialog progressdialog;

		public RefreshLocationTask(Uri uri) {
			super(mTaskTracker);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		    progressdialog = new ProgressDialog(GPSLoggerSaveLocation.this);
		    progressdialog.setMessage(getString(R.string.loading));
		    progressdialog.setCancelable(false);
		    progressdialog.show();
		}

		@Override
		protected Long doInBackground(Void... params) {


	        for (int i = 0; i < mArrayUri.size(); i++ ) {
	        	addLocationFromSendIntent(mArrayUri.get(i));
	        }

			return 1L;
		}

		@Override
		protected void onSuccess(Long result) {
			mResultAdapter.notifyDataSetChanged();
			Toast.makeText(GPSLoggerSaveLocation.this, getString(R.string.loaded), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens the map screen for the selected row, sending its original URI as data plus the
	 * saved-copy path and current coordinates. The URI comes back in the result, so
	 * onActivityResult can find the row again; the filepath extra is null if the row's copy was
	 * never written.
	 */
	private void onSaveLocationWithMap() {

	    Intent intent = new Intent(GPSLoggerSaveLocation.this, GPSLoggerSaveLocationWithMap.class);
	    intent.setData(mResultList.get(mSelectItemPos).getOrigUri());
	    intent.putExtra("filepath", mResultList.get(mSelectItemPos).getDestFile());
	    intent.putExtra("longitude", mResultList.get(mSelectItemPos).getLongitude());
	    intent.putExtra("latitude", mResultList.get(mSelectItemPos).getLatitude());
	    startActivityForResult(intent, ACTIVITY_REQUEST_SAVE_LOCATION_WITH_MAP);


	}

	private void onRefresh() {

		GPSLoggerSaveLocationItem item;
		for (int i = 0; i < mResultList.size(); i++) {

			item = mResultList.get(i);

		}

	}
}
