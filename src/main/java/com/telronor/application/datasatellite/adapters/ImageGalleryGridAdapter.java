/*
 * Shows the image-gallery feed as a grid with two galleries per row. The constructor looks the
 * feed up in the data satellite by the id feed_image_gallery; updateCurrFeed asks it to reload at
 * high priority, or shows the no-internet dialog when offline. When a gallery, feed or image
 * object reports ready, onObjectReady calls updateSelection, which rebuilds the rows through
 * selectObjects.
 */
package com.telronor.application.datasatellite.adapters;

import android.app.Activity;
import android.view.View;

import com.telronor.application.datasatellite.dataobjects.BaseDataObject;
import com.telronor.application.datasatellite.dataobjects.FeedDataObject;
import com.telronor.application.datasatellite.dataobjects.GalleryDataObject;
import com.telronor.application.datasatellite.dataobjects.GalleryFeedDataObject;
import com.telronor.application.datasatellite.dataobjects.ImageDataObject;
import com.telronor.application.datasatellite.staticobjects.ImageGalleryGridCellObject;
import com.telronor.framework.datasatellite.DataObject;
import com.telronor.framework.datasatellite.interfaces.Displayable;

import java.util.ArrayList;
import java.util.List;

public class ImageGalleryGridAdapter extends NewsArrayListAdapter {
	
	private GalleryFeedDataObject feed = null;
	
	public ImageGalleryGridAdapter(Activity showingActivity) {
		super(showingActivity);
		FeedDataObject.Key key = new FeedDataObject.Key();
		key.id = "feed_image_gallery";
		feed = (GalleryFeedDataObject)application.getDataSatellite().locateObject(key);
		initObjectComunication();
	}

	public void onObjectReady(DataObject object) {
		if(object instanceof GalleryDataObject || object instanceof GalleryFeedDataObject || object instanceof ImageDataObject) updateSelection();
	}
	
	public void updateCurrFeed() {
		
		if (application.isNetworkAvailable())
		{
			feed.setPriority(DataObject.HIGH_PRIORITY);
			feed.update();
		} else 	
			application.showNoInternetDialog(false);
		
	}
	
	
	

	protected void selectObjects(ArrayList<Displayable> objects) {
		objects.clear();
		if(feed != null) {
			List<BaseDataObject> galleries = feed.getGalleries();
			if(galleries != null) {	
				// Example: 5 galleries give rows (0,1), (2,3) and (4, empty), as i runs 0, 2, 4
				// and only i=4 fails i < count-1.
				int count = galleries.size();
				// Two galleries per grid row; the right cell stays empty for an odd count
				for(int i = 0 ; i < count ; i+=2) {
					ImageGalleryGridCellObject cell = new ImageGalleryGridCellObject(application);
					// Every entry must be a GalleryDataObject, or this cast throws.
					GalleryDataObject leftCell = (GalleryDataObject) galleries.get(i);
					GalleryDataObject rightCell = null;
					if(i < count-1) {
						rightCell = (GalleryDataObject) galleries.get(i+1);
					}
					cell.setCells(leftCell, rightCell);
					objects.add(cell);
				}
			}
		}
	}

	protected View getDisplayableView(int position, Displayable displayable, View convertView) {
		// A null displayable yields a null view.
		View view = null;
		if(displayable != null)
			view = displayable.getView(activity, this, convertView, 0);
		return view;
	}
	
	
}
