/*
 * Maps a screen id string to the schema that builds that screen, reading any needed parameters
 * from the extras bundle. getSchema compares the id against each known name in turn. For the
 * category feed, article and web view screens it first turns extras into data object keys or a
 * URL, then constructs the schema. The public constants are the bundle keys that callers use to
 * pass those parameters.
 */
package com.telronor.application.schemas;

import android.os.Bundle;

import com.telronor.application.datasatellite.dataobjects.ArticleDataObject;
import com.telronor.application.datasatellite.dataobjects.FeedDataObject;
import com.telronor.application.datasatellite.dataobjects.VideoGalleryFeedDataObject;
import com.telronor.framework.activities.SchemaActivity;
import com.telronor.framework.schemas.ViewSchema;
import com.telronor.framework.schemas.WebViewSchema;

public class SchemaFactory {
	
    /**
     * Optional flag; when it is absent the category feed is treated as a plain feed.
     */
    public static final String EXTRAS_IS_VIDEO_FEED = "IsVideoFeed";

    public static final String EXTRAS_FEED_ID = "FeedId";
    public static final String EXTRAS_ARTICLE_ID = "ArticleId";
    public static final String EXTRAS_ARTICLE_SHOW_BREAKING_NEWS = "isBreakingNews";
    public static final String EXTRAS_ARTICLE_PARENT_ID = "ParentArticleId";
    public static final String EXTRAS_URL = "url";

    /* Boolean flag read by the category feed page and the article page. */
	public static final String EXTRAS_SHOW_ALL_ARTICLES = "showAllArticles";
	/**
	 * Holds the same key string as EXTRAS_SHOW_ALL_ARTICLES, so both constants read and write the
	 * same bundle entry.
	 */
	public static final String EXTRAS_SHOW_ALL = "showAllArticles";
	
	/**
	 * Returns null for an id that matches no name. The checks are separate ifs, but since the
	 * names differ, at most one assigns the schema. The id must not be null, and extras is read
	 * only for the category feed, article and web view screens.
	 */
	public static final ViewSchema getSchema(SchemaActivity context, String id, Bundle extras) {
		ViewSchema schema = null;
		if(id.equals("MMFFrontPageViewController")) {
			schema = new FrontPageSchema(context);
		}
		if(id.equals("MMFCategoryFeedViewControllerLoader")) {
            boolean isVideoFeed = false;
            String feedId = (String) extras.get(EXTRAS_FEED_ID);
            // Read as a Boolean object, so an absent flag passes null to the category feed schema
            // rather than false.
            Boolean isAllArticles = (Boolean) extras.get(EXTRAS_SHOW_ALL_ARTICLES);
            Boolean isVideoFeedObj = (Boolean) extras.get(EXTRAS_IS_VIDEO_FEED);
            if (isVideoFeedObj != null) {
                isVideoFeed = isVideoFeedObj;
            }

            FeedDataObject.Key key;

            // Only the key's type differs for video feeds; its id is set the same way below.
            if (isVideoFeed) {
                key = new VideoGalleryFeedDataObject.Key();
            } else {
                key = new FeedDataObject.Key();
            }

            key.id = feedId;
			schema = new CategoryFeedPageSchema(context, key, isAllArticles);
		}
		if(id.equals("MMFFavoriteArticlesFeedViewController")) {
			schema = new FavoritePageSchema(context);
		}
		if(id.equals("ArticlePage")) {
			String feedId = extras.getString(SchemaFactory.EXTRAS_FEED_ID);
			String articleId = extras.getString(EXTRAS_ARTICLE_ID);
            String parentArticleId = extras.getString(SchemaFactory.EXTRAS_ARTICLE_PARENT_ID);
            // Unlike the category feed branch, these flags default to false when missing.
            boolean isAllArticles = extras.getBoolean(SchemaFactory.EXTRAS_SHOW_ALL_ARTICLES, false);
            boolean isBreakingNews = extras.getBoolean(SchemaFactory.EXTRAS_ARTICLE_SHOW_BREAKING_NEWS, false);
			
			FeedDataObject.Key feedKey = new FeedDataObject.Key();
			feedKey.id = feedId;
			
			ArticleDataObject.Key articleKey = new ArticleDataObject.Key();
			articleKey.id = articleId;
			
			// The parent key stays null when no parent id was passed, and the article schema
			// receives that null.
			ArticleDataObject.Key parentArticleKey = null;
			if (parentArticleId != null) {
				parentArticleKey = new ArticleDataObject.Key();
				parentArticleKey.id = parentArticleId;
			}
			
			schema = new ArticlesSchema(context, feedKey, articleKey, parentArticleKey, isAllArticles, isBreakingNews);
		}
		if(id.equals("MMFiTipsViewController")) {
			schema = new ITipPageSchema(context);
		}
		if(id.equals("MMFMoreSectionsViewController")) {
			schema = new ContentPageSchema(context);
		}
		if(id.equals("MMFImageGalleryListViewController")) {
			schema = new ImageGallerySchema(context);
		}
		if(id.equals("MMFHotTopicsViewController")) {
			schema = new HottopicPageSchema(context);
		}
		if(id.equals("MMFVideoGallerySectionListViewController")) {
            schema = new VideoGallerySchema(context);
		}
		
		if (id.equals("MMFWebViewControllerLoader")) {
			String url = extras.getString(EXTRAS_URL);
			// The URL is null if the extra is absent, and it is handed to the web view schema as
			// is.
			schema = new WebViewSchema(context, url);
		}
		return schema;
	}
}
