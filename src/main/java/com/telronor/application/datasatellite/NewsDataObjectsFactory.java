/*
 * Maps a data object key to the concrete DataObject that serves it, passing the application and,
 * except for configuration, the key to the new object's constructor. Feed keys are split by their
 * id string into search, favorite, image gallery, hot topics, breaking news, video gallery or
 * plain feed objects; other keys are chosen by their key class. NewsDataSatellite calls this
 * whenever it has no stored object for a key or is asked to replace one.
 */
package com.telronor.application.datasatellite;

import com.telronor.application.datasatellite.dataobjects.AdOceanAdDataObject;
import com.telronor.application.datasatellite.dataobjects.AddaAdDataObject;
import com.telronor.application.datasatellite.dataobjects.ArticleDataObject;
import com.telronor.application.datasatellite.dataobjects.BreakingNewsFeedDataObject;
import com.telronor.application.datasatellite.dataobjects.CXenseAdDataObject;
import com.telronor.application.datasatellite.dataobjects.ConfigurationDataObject;
import com.telronor.application.datasatellite.dataobjects.FavoriteFeedDataObject;
import com.telronor.application.datasatellite.dataobjects.FeedDataObject;
import com.telronor.application.datasatellite.dataobjects.GalleryDataObject;
import com.telronor.application.datasatellite.dataobjects.GalleryFeedDataObject;
import com.telronor.application.datasatellite.dataobjects.GoogleDBCAdDataObject;
import com.telronor.application.datasatellite.dataobjects.HotTopicsSetDataObject;
import com.telronor.application.datasatellite.dataobjects.ImageDataObject;
import com.telronor.application.datasatellite.dataobjects.SearchFeedDataObject;
import com.telronor.application.datasatellite.dataobjects.VideoDataObject;
import com.telronor.application.datasatellite.dataobjects.VideoGalleryFeedDataObject;
import com.telronor.application.search.SearchProvider;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.DataObject;

public class NewsDataObjectsFactory {

	/**
	 * Branches are tested top to bottom, so a key class that extends one tested earlier is handled
	 * by the earlier branch.
	 */
	public static DataObject createDataObject(MMAFApplication app, DataObject.Key key) {
		if(key instanceof FeedDataObject.Key) {
			// The id is dereferenced here, so a feed key must carry a non-null id.
			if(((FeedDataObject.Key)key).id.equals(SearchProvider.SEARCH_FEED_ID)) {
				return new SearchFeedDataObject(app, (FeedDataObject.Key) key);
			} else if (((FeedDataObject.Key)key).id.equals("feed_favorite")) {
				return new FavoriteFeedDataObject(app, (FeedDataObject.Key) key);
			} else if (((FeedDataObject.Key)key).id.equals("feed_image_gallery")) {
				return new GalleryFeedDataObject(app, (FeedDataObject.Key) key);
			} else if (((FeedDataObject.Key)key).id.equals("feed_hottopics")) {
				return new HotTopicsSetDataObject(app, (FeedDataObject.Key) key);
			} else if (((FeedDataObject.Key)key).id.equals("breaking_news_feed")) {
				return new BreakingNewsFeedDataObject(app, (FeedDataObject.Key) key);
			} else if (key instanceof VideoGalleryFeedDataObject.Key) {
				return new VideoGalleryFeedDataObject(app, (FeedDataObject.Key) key);
			} else {
				return new FeedDataObject(app, (FeedDataObject.Key) key);
			}
			
		} else if(key instanceof ArticleDataObject.Key) {
			return new ArticleDataObject(app, (ArticleDataObject.Key) key);
			
		} else if(key instanceof CXenseAdDataObject.Key) {		
			return new CXenseAdDataObject(app, (CXenseAdDataObject.Key) key);
			
		} else if(key instanceof AdOceanAdDataObject.Key) {		
			return new AdOceanAdDataObject(app, (AdOceanAdDataObject.Key) key);
					
		} else if(key instanceof AddaAdDataObject.Key) {		
			return new AddaAdDataObject(app, (AddaAdDataObject.Key) key);
					
		} else if(key instanceof GoogleDBCAdDataObject.Key) {		
			return new GoogleDBCAdDataObject(app, (GoogleDBCAdDataObject.Key) key);
					
		} else if(key instanceof ConfigurationDataObject.Key) {
			// The configuration object is built from the application alone; nothing from the key
			// is passed on.
			return new ConfigurationDataObject(app);
			
		} else if(key instanceof GalleryDataObject.Key) {
			return new GalleryDataObject(app, (GalleryDataObject.Key) key);
			
		} else if(key instanceof VideoDataObject.Key) {
			return new VideoDataObject(app, (VideoDataObject.Key) key);
			
		} else if(key instanceof ImageDataObject.Key) {
			return new ImageDataObject(app, (ImageDataObject.Key) key);
			
		} else {
			// Unrecognised keys yield null, which NewsDataSatellite.locateObject stores in its
			// map; since a null value reads back like a miss, the factory is called again on the
			// next lookup for that key.
			return null;
		}
	}
}
