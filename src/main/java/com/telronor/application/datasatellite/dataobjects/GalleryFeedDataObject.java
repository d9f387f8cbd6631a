/*
 * A feed of image galleries. onLoad downloads the feed URL, and onProcess turns each RSS "item"
 * node into a GalleryDataObject found by the item's id. Each gallery gets its RssItem and a
 * preview ImageDataObject keyed by the item's image URL, and the preview is prepared right away.
 * The galleries are collected in the feed content's update list, not in its current list.
 */
package com.telronor.application.datasatellite.dataobjects;

import android.util.Log;

import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.interfaces.Clickable;
import com.telronor.framework.datasatellite.interfaces.Displayable;
import com.telronor.framework.datasatellite.interfaces.Immortal;
import com.telronor.framework.parser.NewsXmlParser;
import com.telronor.framework.parser.interfaces.RssItem;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GalleryFeedDataObject extends FeedDataObject implements Displayable, Clickable, Immortal {
	public static final String IMAGE_GALLERY_FEED_ID = "feed_image_gallery";

	public GalleryFeedDataObject(MMAFApplication application, FeedDataObject.Key key) {
		super(application, key);
	}

	private int numberOfVisibleGalleries;

	public void setNumberOfVisibleGalleries(int countOfVisibleGalleries) {
		numberOfVisibleGalleries = countOfVisibleGalleries;
	}

	public List<BaseDataObject> getGalleries() {
		// Returns the current item list, or null while there is no content object.
		return feedContentObject != null ? feedContentObject.getItemsList() : null;
	}

	@Override
	public void onLoad() {
		String feedUrl = getUrl();

		inputStream = application.getDataSatellite().getDataLoader().downloadFeed(feedUrl);
	}

	@Override
	public void onProcess() {
		if (inputStream != null) {
			Log.d("FeedDataObject", "Processing image gallery Feed: ");
			// The update list is rebuilt from scratch, but only when a stream was downloaded.
			feedContentObject.getItemsListUpdate().clear();
			String category = "";
			int len;
			NodeList nodeList = null;
			NewsXmlParser parser = NewsXmlParser.getInstance(application);
			Map<Integer, Object> resultMap = parser.getNodeList(inputStream);
			// Category and nodes are read only when the result map has more than one entry.
			// Otherwise len is 0 and the update list stays empty.
			if (resultMap != null && resultMap.size() > 1) {
				category = (String) resultMap.get(NewsXmlParser.RETURN_CATEGORY);
				nodeList = (NodeList) resultMap.get(NewsXmlParser.RETURN_NODELIST);
			}

			len = nodeList != null ? nodeList.getLength() : 0;
			for (int i = 0; i < len; i++) {
				Node node = nodeList.item(i);
				// Nodes other than "item" are skipped.
				if (node.getNodeName().equals("item")) {
					RssItem article = NewsXmlParser.getInstance(application).parseRssItem(node);
					article.setCategory(category);
					GalleryDataObject.Key key = new GalleryDataObject.Key();
					key.id = article.getId();
					GalleryDataObject galleryDO = (GalleryDataObject) application.getDataSatellite().locateObject(key);
					galleryDO.setGallery(article);
					ImageDataObject.Key previewKey = new ImageDataObject.Key();
					previewKey.url = galleryDO.getImageUrl();
					ImageDataObject preview = (ImageDataObject) application.getDataSatellite().locateObject(previewKey);
					galleryDO.setPreviewImage(preview);
					// The preview is reset and prepared whatever state it was in.
					preview.setState(STATE_NOT_INITIALIZED);
					preview.prepare();
					feedContentObject.getItemsListUpdate().add(galleryDO);
					galleryDO.setPriority(MIDDLE_PRIORITY);
				}
			}
			Log.d("FeedDataObject", "Processing finished for gallery feed: ");
		}
	}


}
