/*
 * Downloads a video feed from its URL in onLoad and, in onProcess, turns each RSS "item" node into
 * a shared VideoDataObject that is located by key. onProcess replaces the feed's update list with
 * these items and prepares the first few. onLoad must run first because onProcess reads the stream
 * it stores. The feed counts unread videos and, on click, opens a category view schema set up for
 * videos.
 */
package com.telronor.application.datasatellite.dataobjects;

import android.os.Bundle;
import android.util.Log;
import android.widget.BaseAdapter;

import com.telronor.application.schemas.SchemaFactory;
import com.telronor.framework.activities.SchemaActivity;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.interfaces.Clickable;
import com.telronor.framework.datasatellite.interfaces.Displayable;
import com.telronor.framework.datasatellite.interfaces.Immortal;
import com.telronor.framework.parser.NewsXmlParser;
import com.telronor.framework.parser.interfaces.RssItem;
import com.telronor.framework.schemas.ViewSchema;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** 
 * Feed of videos, parsed from an RSS feed into VideoDataObject items.
 */
public class VideoGalleryFeedDataObject extends FeedDataObject implements Displayable, Clickable, Immortal {

	public static class Key extends FeedDataObject.Key {
	};

	/**
	 * Public, static and mutable; the shown code reads only the multiple-feed value, as the number
	 * of items to prepare.
	 */
	public static int VIDEOS_PER_PAGE_SINGLE_FEED = 10;
	public static int VIDEOS_PER_PAGE_MULTIPLE_FEED = 2;
	
	public VideoGalleryFeedDataObject(
			MMAFApplication newsApplication,
			FeedDataObject.Key key) {
		super(newsApplication, key);
		
	}
	
	@Override
	public void onLoad() {
		String feedUrl = getUrl();
		// Stores the download in the inherited stream. A null result makes onProcess skip all
		// work, leaving the previous update list untouched.
		inputStream = application.getDataSatellite()
				.getDataLoader().downloadFeed(feedUrl);
	}
	
	@Override
	public void onProcess() {
		if ((inputStream != null)) {
			Log.d("FeedDataObject", "Processing video gallery Feed: " + getTitle());
			// Cleared only after a stream was obtained, and refilled after parsing.
			feedContentObject.getItemsListUpdate().clear();
			NodeList nl = NewsXmlParser.getInstance(application).getNodeListFromInputStream(inputStream);
			List<VideoDataObject> listResult = new ArrayList<VideoDataObject>();
			for(int i=0, len=nl.getLength(); i<len; i++) {
				Node n = nl.item(i);
				if (n.getNodeName().equals("item")) {	// only items are used
					RssItem rssItem = NewsXmlParser.getInstance(application).parseRssItem(n);
					VideoDataObject.Key videoKey = new VideoDataObject.Key(); 
					videoKey.video_id = rssItem.getId();
					videoKey.url = rssItem.getImageUrl();
					// The located object is assumed to be a VideoDataObject, so another type here
					// throws ClassCastException.
					VideoDataObject videoDO = (VideoDataObject)application.getDataSatellite().locateObject(videoKey);
					videoDO.setData(rssItem);
					// videos of a paid category are paid
					videoDO.setPaid(getIsPaid());
					listResult.add(videoDO);
					// a ready object is reset to state 0 when its data changed or is incomplete
					if ((videoDO.getState() == STATE_READY) &&
							(!videoDO.getTimeStamp().equals(rssItem.getTimeStamp()) || !videoDO.isFullyInitialized())) {
						// The reset makes the next prepare() load this video again.
						videoDO.setState(STATE_NOT_INITIALIZED);
					}
					videoDO.setPriority(MIDDLE_PRIORITY);
				}
			}
			feedContentObject.getItemsListUpdate().addAll(listResult);
			if (listResult.size() > 0) {
				// Prepares at most VIDEOS_PER_PAGE_MULTIPLE_FEED items from the start: with 5
				// videos, indexes 0 and 1; with 1 video, only index 0.
				for (int i=0; i < VIDEOS_PER_PAGE_MULTIPLE_FEED && i < listResult.size(); i++) {
					listResult.get(i).prepare();
				}
			}
			Log.d("FeedDataObject", "Processing finished for video gallery feed: " + getTitle());
		}
	}
	
	/**
	 * @return the number of unread videos
	 */
	@Override
	public int getUnreadArticles() {
		// Returns -1 when there is no content object, so callers can tell this case apart from
		// zero unread.
		int result = -1;
		if (feedContentObject != null) {
			result = 0;
			// look thru all videos to see which are not read
			List<BaseDataObject> all = feedContentObject.getItemsList();
			// Counts over the current items list, not the update list that onProcess fills, and
			// ignores items that are not videos.
			for (BaseDataObject bdo : all) {
				if (bdo instanceof VideoDataObject) {
					VideoDataObject videoDO = (VideoDataObject) bdo;
					if (!videoDO.getIsRead()) {
						result++;
					}
				}
			}
		}
		return result;
	}
	
	@Override
	public void onClick(SchemaActivity schemaActivity, BaseAdapter adapter,
			int position) {

		// With no activity, the click does nothing.
		if (schemaActivity != null) {
			Bundle arguments = new Bundle();
			arguments.putString("FeedId", getId());
			arguments.putBoolean("IsVideoFeed", true);
			arguments.putBoolean("showAllArticles", true);
			// The schema is picked by name from the factory and gets the feed id and video flags.
			// Its content is updated only after it is set on the activity.
			ViewSchema newSchema = SchemaFactory.getSchema(schemaActivity, "MMFCategoryFeedViewControllerLoader", arguments);
			schemaActivity.setSchema(newSchema);
			newSchema.updateContent();
		}
	}

}
