/*
 * A feed with nothing to download. Its processing rebuilds the pending list from the data
 * satellite's ready articles that are marked favorite, sorted with
 * ArticleDataObject.DateComparator.
 */
package com.telronor.application.datasatellite.dataobjects;

import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.DataObject;

import java.util.Collections;
import java.util.List;

public class FavoriteFeedDataObject extends FeedDataObject {

	public final static String FAVORITE_FEED_ID = "feed_favorite";
	
	public FavoriteFeedDataObject(MMAFApplication application, Key key) {
		super(application, key);
		setIsNodequeue(true);
	}
	
	@Override
	public void onLoad() {
	}

	@Override
	public void onProcess() {
		List<BaseDataObject> itemsListUpdate = feedContentObject.getItemsListUpdate();
		// Cleared first so the list is rebuilt each time and articles no longer marked favorite
		// drop out.
		itemsListUpdate.clear();
		List<DataObject> articlesList = application.getDataSatellite().getReadyArticles();
		for (DataObject curr : articlesList) {
			if (curr instanceof ArticleDataObject) {
				if (((ArticleDataObject)curr).getIsFavorite()) {
					itemsListUpdate.add((ArticleDataObject)curr);
				}
			}
		}
		Collections.sort(itemsListUpdate, new ArticleDataObject.DateComparator());
	}
}
