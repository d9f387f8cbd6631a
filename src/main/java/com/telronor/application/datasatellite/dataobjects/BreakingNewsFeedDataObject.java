/*
 * Processes a feed like its parent, then drops from the pending item list each article with no
 * updated timestamp or with a timestamp more than the configured number of minutes from now. Items
 * that are not articles are left alone. onReady logs the remaining count and calls setItemsList.
 */
package com.telronor.application.datasatellite.dataobjects;

import android.util.Log;

import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.TimeFormatCache;

import java.util.Date;
import java.util.List;

public class BreakingNewsFeedDataObject extends FeedDataObject {
	public final static String BREAKING_NEWS_FEED_ID = "breaking_news_feed";

	public BreakingNewsFeedDataObject(MMAFApplication application, Key key) {
		super(application, key);
	}
	
	@Override
	public void onProcess() {
		super.onProcess();
		TimeFormatCache timeFormat = TimeFormatCache.getInstance(application);
		List<BaseDataObject> articles = feedContentObject.getItemsListUpdate();
		long timeInterval = application.getDataSatellite().getResource("pl__Display_breakingNewTimeInterval", 0);
		int articleCount = articles.size();
		Date currDate = new Date();
		// Each removal shifts later items left, so i - removedCount is the current index: after
		// dropping the first of three, i=1 reads index 0.
		for (int i = 0, removedCount = 0; i < articleCount; i++) {
			BaseDataObject obj = articles.get(i - removedCount);
			if(obj instanceof ArticleDataObject) {
				ArticleDataObject article = (ArticleDataObject)obj;
				if (article.getUpdatedTimeStamp() != null) {
					Date articleDate = timeFormat.outDateStringToDate(article.getUpdatedTimeStamp());
					// Converts minutes to milliseconds and checks in either direction: an interval
					// of 5 allows 300000 ms, and with the default 0 any article not stamped at
					// this exact millisecond is dropped.
					if (Math.abs(articleDate.getTime() - currDate.getTime()) > (60 * 1000 * timeInterval)) {
						articles.remove(obj);
						removedCount++;
						Log.e("BreakingNewsFeedDataObject", "Article removed - too old");
					}
				} else {
					articles.remove(obj);
					removedCount++;
					Log.e("BreakingNewsFeedDataObject", "Article removed - no date specified");
				}
			}
		}
	}
	
	@Override
	public void onReady() {
		Log.e("BreakingNewsFeedDataObject", 
			"BreakingNewsFeedDataObject ready num of articles = " + String.valueOf(feedContentObject.getItemsListUpdate().size()));
	    feedContentObject.setItemsList();
	}
};
