/*
 * Binds each saved-location item to a list row showing its file name, its coordinates or a no-GPS
 * message, and a thumbnail that Universal Image Loader loads asynchronously from the item's
 * destination file path. Rows are recycled, and each row keeps its child views in a ViewHolder
 * stored as the view's tag. The item list is the same object handed to ArrayAdapter, and add and
 * addAll write straight into it. One listener fades an image in only the first time its URI
 * finishes loading.
 */
package com.melnolio.app.gpslogger;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GPSLoggerSaveLocationListAdapter extends ArrayAdapter<GPSLoggerSaveLocationItem> {
	/**
	 * Same list object passed to super, so getView and ArrayAdapter read the same items.
	 */
	private List<GPSLoggerSaveLocationItem> mItems;
	private Context mContext;
	private DisplayImageOptions mImageOptions;	
	private ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();

	private static class ViewHolder {
		TextView filename;
		TextView location;
		ImageView image;
	}
	
	public GPSLoggerSaveLocationListAdapter(Context context, int resource, List<GPSLoggerSaveLocationItem> objects) {
		super(context, resource, objects);
		mContext = context;
		mItems = objects;
		// Stub image while loading, empty image for an empty URI, error image on failure; bitmaps
		// cached in memory and on disk, EXIF orientation applied, corners rounded with radius 20.
		mImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20))
				.build();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		// Inflates only when there is no recycled row, so findViewById runs once per row view.
		if (v == null) {			
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.gps_logger_save_location_item, null);
			holder = new ViewHolder();
			holder.filename = (TextView) v.findViewById(R.id.filename);
			holder.location = (TextView) v.findViewById(R.id.location);
			holder.image = (ImageView)v.findViewById(R.id.image);	
			// A TextView must be selected before marquee ellipsizing will scroll its text.
			holder.filename.setSelected(true);
            v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		GPSLoggerSaveLocationItem i = mItems.get(position);		
		if (i != null) {
			if (holder.filename != null) {
				holder.filename.setText(i.getFileName());				
			}
			if (holder.location != null) {
				double latitude = i.getLatitude();
				double longitude = i.getLongitude();
				double altitude = i.getAltitude();	
				String str;
				// Exactly (0, 0) means no fix was stored; otherwise e.g. 35.1, 139.2, 10.0 is
				// shown comma-separated.
				if (latitude == 0 && longitude == 0) {
					str = mContext.getString(R.string.no_found_gps_info);
				} else {
					str = new StringBuilder().append(latitude).append(", ").append(longitude).append(", ").append(altitude).toString();
				}
				holder.location.setText(str);
			}
			if (holder.filename != null) {
			   	Log.i("GPSLogger", "getView() destfile=" + i.getDestFile());
				ImageLoader.getInstance()
					.displayImage("file://" + i.getDestFile(), holder.image, mImageOptions, mAnimateFirstListener);
			}
			
		}
		return v;
	}
	
	@Override
	public void add(GPSLoggerSaveLocationItem item) {		
		// Writes into the backing list directly instead of going through ArrayAdapter.add.
		mItems.add(item);
	}
	
	public void addAll(List<GPSLoggerSaveLocationItem> items) {
		mItems.addAll(items);
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so one record of shown URIs is shared by all adapters for the
		 * life of the process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Linear search over the LinkedList, followed by a 500 ms fade on first display.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}


}
