package com.melnolio.app.gpslogger;

import android.net.Uri;

import java.io.Serializable;

/**
 * Holds one picked image: its source URI, destination path, file name and the coordinates to store
 * with it.
 */
public final class GPSLoggerSaveLocationItem implements Serializable {
	/**
	 * Fixed so serialized copies stay readable. Change it only when the stored fields change
	 * incompatibly.
	 */
	private static final long serialVersionUID = 5031658543908467147L;
			
	private Uri origUri = null;
	private String destFile = null;
	private String filename = "";
	private double longitude = 0.0;
	private double latitude = 0.0;
	private double altitude = 0.0;
	
	/**
	 * Same values as the field initializers: null URI and destination, empty file name, and all
	 * coordinates 0.0.
	 */
	public GPSLoggerSaveLocationItem() {
		this.setOrigUri(null);
		this.setDestFile(null);
		this.setFileName("");
		this.setLongitude(0.0);
		this.setLatitude(0.0);
		this.setAltitude(0.0);
    }
	
	/**
	 * Longitude comes before latitude here. Both are double, so swapped arguments still compile
	 * and silently store wrong positions.
	 */
	public GPSLoggerSaveLocationItem(final Uri origUri, final String destFile, final String filename, final double longitude, final double latitude, final double altitude) {
		this.setOrigUri(origUri);
		this.setDestFile(destFile);
		this.setFileName(filename);
		this.setLongitude(longitude);
		this.setLatitude(latitude);
		this.setAltitude(altitude);
	}

	/**
	 * @return the origUri
	 */
	public Uri getOrigUri() {
		return this.origUri;
	}

	/**
	 * @param uri the origUri to set
	 */
	public void setOrigUri(final Uri uri) {
		this.origUri = uri;
	}

	/**
	 * @return the destFile
	 */
	public String getDestFile() {
		return this.destFile;
	}

	/**
	 * @param file the destFile to set
	 */
	public void setDestFile(final String file) {
		this.destFile = file;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return this.filename;
	}

	/**
	 * @param filename the fileName to set
	 */
	public void setFileName(final String filename) {
		this.filename = filename;
	}

	/**
	 * @return the longitude
	 */
	public double getLongitude() {
		return this.longitude;
	}

	/**
	 * @param longitude the longitude to set
	 */
	public void setLongitude(final double longitude) {
		this.longitude = longitude;
	}

	/**
	 * @return the latitude
	 */
	public double getLatitude() {
		return this.latitude;
	}

	/**
	 * @param latitude the latitude to set
	 */
	public void setLatitude(final double latitude) {
		this.latitude = latitude;
	}

	/**
	 * @return the altitude
	 */
	public double getAltitude() {
		return this.altitude;
	}

	/**
	 * @param altitude the altitude to set
	 */
	public void setAltitude(final double altitude) {
		this.altitude = altitude;
	}

}
