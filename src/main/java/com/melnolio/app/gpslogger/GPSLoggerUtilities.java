package com.melnolio.app.gpslogger;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.common.RationalNumberUtilities;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.GPSTagConstants;
import org.apache.sanselan.formats.tiff.constants.TiffFieldTypeConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

public final class GPSLoggerUtilities {
	private GPSLoggerUtilities() {
	}

	/**
	 * Whether the device runs API 18 or later, where the image picker takes EXTRA_ALLOW_MULTIPLE.
	 */
	public static boolean hasJellyBeanMR2() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	/**
	 * The file path of an image: the MediaStore DATA column of a content Uri, the path of a file
	 * Uri. Null when a content Uri has no such row.
	 */
	public static String getRealPathFromURI(final Context context, final Uri uri) {
		if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			return uri.getPath();
		}

		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * The file name without its extension: "IMG_0001.jpg" gives "IMG_0001".
	 */
	public static String getBaseName(final String filename) {
		int dot = filename.lastIndexOf('.');
		return (dot == -1) ? filename : filename.substring(0, dot);
	}

	/**
	 * The extension with its dot: "IMG_0001.jpg" gives ".jpg", a name without one gives "".
	 */
	public static String getExtension(final String filename) {
		int dot = filename.lastIndexOf('.');
		return (dot == -1) ? "" : filename.substring(dot);
	}

	/**
	 * Writes dst as a copy of the JPEG src, keeping its EXIF and setting the GPS latitude and
	 * longitude with their N/S and E/W refs, and the altitude with its above or below sea level
	 * ref. A src that is not a JPEG throws.
	 */
	public static void setExifGPSTag(final File src, final File dst, final double longitude, final double latitude, final double altitude)
			throws IOException, ImageReadException, ImageWriteException {
		TiffOutputSet outputSet = null;

		IImageMetadata metadata = Sanselan.getMetadata(src);
		if (metadata instanceof JpegImageMetadata) {
			TiffImageMetadata exif = ((JpegImageMetadata) metadata).getExif();
			if (exif != null) {
				outputSet = exif.getOutputSet();
			}
		}
		if (outputSet == null) {
			outputSet = new TiffOutputSet();
		}

		outputSet.setGPSInDegrees(longitude, latitude);

		TiffOutputDirectory gpsDirectory = outputSet.getOrCreateGPSDirectory();
		gpsDirectory.removeField(GPSTagConstants.GPS_TAG_GPS_ALTITUDE_REF);
		gpsDirectory.removeField(GPSTagConstants.GPS_TAG_GPS_ALTITUDE);
		byte altitudeRef = (byte) ((altitude >= 0.0)
				? GPSTagConstants.GPS_TAG_GPS_ALTITUDE_REF_VALUE_ABOVE_SEA_LEVEL
				: GPSTagConstants.GPS_TAG_GPS_ALTITUDE_REF_VALUE_BELOW_SEA_LEVEL);
		gpsDirectory.add(new TiffOutputField(GPSTagConstants.GPS_TAG_GPS_ALTITUDE_REF,
				TiffFieldTypeConstants.FIELD_TYPE_BYTE, 1, new byte[] { altitudeRef }));
		gpsDirectory.add(new TiffOutputField(GPSTagConstants.GPS_TAG_GPS_ALTITUDE,
				TiffFieldTypeConstants.FIELD_TYPE_RATIONAL, 1, TiffFieldTypeConstants.FIELD_TYPE_RATIONAL.writeData(
						RationalNumberUtilities.getRationalNumber(Math.abs(altitude)), outputSet.byteOrder)));

		OutputStream os = new BufferedOutputStream(new FileOutputStream(dst));
		try {
			new ExifRewriter().updateExifMetadataLossless(src, os, outputSet);
		} finally {
			os.close();
		}
	}
}
