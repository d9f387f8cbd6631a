/*
 * Holds a gallery list and a staging list. setGalleryList merges the staged galleries with the old
 * ones that follow the last staged gallery, publishes the result as a new list and empties the
 * staging list. Unlike the feed version, the merged list keeps its order and is not sorted.
 */
package com.telronor.application.datasatellite.contentobjects;

import com.telronor.application.datasatellite.dataobjects.GalleryDataObject;

import java.util.ArrayList;
import java.util.List;

public class GalleryContentObject {

	private List<GalleryDataObject> galleryList = new ArrayList<GalleryDataObject>();
	private List<GalleryDataObject> galleryListUpdate = new ArrayList<GalleryDataObject>();

	public synchronized List<GalleryDataObject> getGalleryList() {
		return galleryList;
	}

	public synchronized void setGalleryList() {
		//Append old galleries that follow the last new one
		if (galleryListUpdate.size() > 0) {
			GalleryDataObject lastNewGallery = galleryListUpdate.get(galleryListUpdate.size()  - 1);
			int lastNewGalleryIndex = galleryList.indexOf(lastNewGallery);
			// If the last staged gallery is not in the old list, only the staged galleries remain.
			// Example: old A B C and staged D give D.
			if (lastNewGalleryIndex >= 0) {
				for (int index = lastNewGalleryIndex + 1; index < galleryList.size(); index++) {
					GalleryDataObject oldGallery = galleryList.get(index);
					if (oldGallery != null && !galleryListUpdate.contains(oldGallery)) {
						galleryListUpdate.add(oldGallery);
					}
				}
			}
		}
		galleryList = new ArrayList<GalleryDataObject>(galleryListUpdate);
		galleryListUpdate.clear();
	}

	/**
	 * Returns the live staging list; galleries added to it appear after the next setGalleryList.
	 */
	public List<GalleryDataObject> getGalleryListUpdate() {
		return galleryListUpdate;
	}

}
