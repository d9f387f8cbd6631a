/*
 * Shows a horizontal strip of gallery preview images from the "feed_image_gallery" feed; tapping
 * one opens that gallery. The constructor builds the Gallery widget and its adapter once, locates
 * the feed, fills the images list and registers a data listener. Each time an ImageDataObject
 * becomes ready the list is rebuilt, since a gallery enters it only once its preview image has a
 * local file. images is shared by the adapter and the click listener, so positions in both refer
 * to the same list, and the selection moves to the second item once, the first time more than one
 * image is available.
 */
package com.telronor.application.datasatellite.staticobjects;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telronor.application.datasatellite.dataobjects.BaseDataObject;
import com.telronor.application.datasatellite.dataobjects.FeedDataObject;
import com.telronor.application.datasatellite.dataobjects.GalleryDataObject;
import com.telronor.application.datasatellite.dataobjects.GalleryFeedDataObject;
import com.telronor.application.datasatellite.dataobjects.ImageDataObject;
import com.telronor.application.utils.ActivityUtils;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.DataObject;
import com.telronor.framework.datasatellite.OnDataObjectReadyListener;
import com.telronor.framework.datasatellite.StaticDisplayableObject;
import com.telronor.framework.utils.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryWheelObject extends StaticDisplayableObject {
	
	private Gallery gallery;
	private ImageAdapter adapter;
	private GalleryFeedDataObject feed;
	/**
	 * Holds galleries whose preview image has a local path, in feed order. It is rebuilt in place,
	 * so the adapter always reads the same list object.
	 */
	private List<GalleryDataObject> images = new ArrayList<GalleryDataObject>();
	private LinearLayout galleryLay;
	
	public GalleryWheelObject(MMAFApplication application) {
		super(application);
		
		// The widget and the adapter use the activity on top at construction time, not the context
		// passed to getView, and the same Gallery is returned by every getView call.
		gallery = new Gallery(application.getActivityOnTop());
		gallery.setSpacing(5);
		adapter = new ImageAdapter(application.getActivityOnTop());
		gallery.setAdapter(adapter);
		// Field initializers run before the constructor body, so both listener fields are already
		// set here.
		gallery.setOnItemClickListener(onItemClickListener);
		
		FeedDataObject.Key key = new FeedDataObject.Key();
		key.id = "feed_image_gallery";
		// The located object is cast to GalleryFeedDataObject and read at once by
		// updateGalleriesList, so it must not be null.
		feed = (GalleryFeedDataObject) application.getDataSatellite().locateObject(key);
		
		updateGalleriesList();
		
		application.getDataSatellite().addDataObjectListener(objectsListener);
		
		// wasSetToSecond is declared further down but is already false here, because all field
		// initializers run before the constructor body.
		if (!wasSetToSecond && images.size() > 1) {
			gallery.setSelection(1);
			wasSetToSecond = true;
		}
	}
	
	/**
	 * The data listener is unregistered here, at finalization, and by recycle.
	 */
	@Override
	protected void finalize() {
		application.getDataSatellite().removeDataObjectListener(objectsListener);
	}
	
	/**
	 * Unregisters the data listener when the front page drops the wheel; the listener holds the
	 * wheel, so finalization alone never comes while it is registered.
	 */
	public void recycle() {
		application.getDataSatellite().removeDataObjectListener(objectsListener);
	}
	
	public Gallery getGallery()
	{
		return gallery;
	}
	
	/**
	 * Guards the one-time move to the second item, so later data updates leave the selection
	 * alone.
	 */
	private boolean wasSetToSecond = false;
	private void updateGalleriesList() {
		List<BaseDataObject> galleries = feed.getGalleries();
		
		// Only GalleryDataObject entries whose preview image already has a local path are kept;
		// the others wait for a later image-ready event to rebuild the list.
		images.clear();
		for (BaseDataObject obj : galleries) {
			if (obj instanceof GalleryDataObject) {
				GalleryDataObject gallery = (GalleryDataObject) obj;
				if (gallery.getPreviewImage() != null && gallery.getPreviewImage().getLocalPath() != null) {
					images.add(gallery);
				}
			}
		}
		
		// The adapter reads images directly, so it has to be notified after each rebuild.
		adapter.notifyDataSetChanged();
	}
	
	private OnDataObjectReadyListener objectsListener = new OnDataObjectReadyListener() {
		
		@Override
		public void onObjectReady(DataObject dataObject) {
			// Any ready ImageDataObject triggers a full rebuild, whether or not it belongs to this
			// feed.
			if (dataObject instanceof ImageDataObject) {
				updateGalleriesList();
				
				if (!wasSetToSecond && images.size() > 1) {
					gallery.setSelection(1);
					wasSetToSecond = true;
				}
			}
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// The position is checked against the current list, so an index that is out of range
			// after a rebuild is ignored.
			if ((position >= 0) && (position < images.size())) {
				GalleryDataObject gallery = images.get(position);
				
				Bundle extras = new Bundle();
				extras.putString("GalleryID", gallery.getId());
				
				ActivityUtils.startImageGalleryActivity(application, extras);
			}
		}
		
	};
	
	/**
	 * Adapter over the images list; getItem and getItemId both return the position itself.
	 */
	private class ImageAdapter extends BaseAdapter {
        public ImageAdapter(Context ctx) {
        	context = ctx;
        }

        public int getCount() {
            return images.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * convertView is not reused. Each call builds a new ImageView from a 170 by 170 thumbnail
         * of the preview file and shows it in a 150 by 100 cell with center-crop.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        	ImageView imageView = null;
        	
        	if ((position >= 0) && (position < images.size())) {
        		String path = images.get(position).getPreviewImage().getLocalPath();
        		File file = new File(path);
        		BitmapDrawable bm = DisplayUtils.getThumbnail(file, 170, 170);
	        	
	            imageView = new ImageView(context);
	            imageView.setImageDrawable(bm);
	            // Image should be scaled as width/height are set.
	            imageView.setLayoutParams(new Gallery.LayoutParams(150, 100));
	            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        	}
            return imageView;
        }
        private Context context;
    }	

	@Override
	public View getView(Context context, Object owner, View convertView, int flags) {
		// The shared Gallery can have only one parent, so it is first removed from the previous
		// wrapper; otherwise addView would throw IllegalStateException because the child already
		// has a parent.
		if (galleryLay != null)
		{
			galleryLay.removeAllViews();
		}
		galleryLay = new LinearLayout(application);
		galleryLay.addView(gallery, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		return galleryLay;
	}
}
