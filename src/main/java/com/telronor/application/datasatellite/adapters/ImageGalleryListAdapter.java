/*
 * Shows the same image-gallery feed as a plain list, one row per gallery. The feed is located by
 * id at construction, reloaded at high priority by updateCurrFeed when the network is up, and
 * redrawn through updateSelection when gallery, feed or image objects become ready.
 */
package com.telronor.application.datasatellite.adapters;

import android.app.Activity;
import android.view.View;

import com.telronor.application.datasatellite.dataobjects.BaseDataObject;
import com.telronor.application.datasatellite.dataobjects.FeedDataObject;
import com.telronor.application.datasatellite.dataobjects.GalleryDataObject;
import com.telronor.application.datasatellite.dataobjects.GalleryFeedDataObject;
import com.telronor.application.datasatellite.dataobjects.ImageDataObject;
import com.telronor.framework.datasatellite.DataObject;
import com.telronor.framework.datasatellite.interfaces.Displayable;

import java.util.ArrayList;
import java.util.List;

public class ImageGalleryListAdapter extends NewsArrayListAdapter {
	
	private GalleryFeedDataObject feed = null;
	
	public ImageGalleryListAdapter(Activity showingActivity) {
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
		// Rebuilt from scratch on each call; a null feed or gallery list leaves no rows.
		objects.clear();
		if(feed != null) {
			List<BaseDataObject> galleries = feed.getGalleries();
			if(galleries != null) {	
				for(BaseDataObject o : galleries) 
				{
					// Entries that are not galleries are skipped, so a mixed list never fails the
					// cast.
					if (o instanceof GalleryDataObject)
						objects.add((Displayable)o);
				}
			}
		}
	}

	protected View getDisplayableView(int position, Displayable displayable, View convertView) {
		View view = null;
		if(displayable != null)
			view = displayable.getView(activity, this, convertView, 0);
		return view;
	}
	
	
}
