/*
 * Runs a remote search by pointing the shared search feed at a URL built from server-side
 * resources and the key. The result is then filled as that feed's items arrive. generalSearch
 * returns the result object at once, still empty. NetSprintOnReadyListener, registered with the
 * data satellite, calls updateResult when the feed with SEARCH_FEED_ID becomes ready, and that
 * appends the feed's items to searchResult.
 */
package com.telronor.application.search;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.telronor.application.NewsApplication;
import com.telronor.application.datasatellite.NewsDataSatellite;
import com.telronor.application.datasatellite.contentobjects.FeedContentObject;
import com.telronor.application.datasatellite.dataobjects.ArticleDataObject;
import com.telronor.application.datasatellite.dataobjects.BaseDataObject;
import com.telronor.application.datasatellite.dataobjects.FeedDataObject;
import com.telronor.framework.datasatellite.DataObject;
import com.telronor.framework.datasatellite.OnDataObjectReadyListener;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class NetSprintSearchProvider extends SearchProvider {

	/**
	 * Holds the result of the latest generalSearch call; updateResult appends into whichever
	 * object this field holds when the feed reports ready.
	 */
	SearchResult searchResult = null;

	/**
	 * The ready listener of the last remote search. All searches share one search feed, so each
	 * search replaces the listener of the one before.
	 */
	private static NetSprintOnReadyListener readyListener = null;

	public NetSprintSearchProvider(Context context, Handler handler,
			ExecutorService taskExecutor) {
		super(context, handler, taskExecutor);
	}

	@Override
	public SearchResult generalSearch(String key, int count) {
		searchResult = null;
		NewsApplication application = null;
		if (context instanceof Application) {
			application = (NewsApplication) context;
		}
		if (application != null) {
			if (key != null && !key.equals("")) {
				searchResult = new SearchResult();
				NewsDataSatellite ds = (NewsDataSatellite) application
						.getDataSatellite();
				String searchUrl = ds
						.getResource("pl__ServerSide_netSprintSearchUrl");
				String searchSite = ds
						.getResource("pl__ServerSide_netSprintDefaultSearchSiteName");
				String cnt = String.valueOf(count);
				// Each comma starts another query_or term and spaces are encoded, as is any other
				// character a URL reserves. For example, "a b,c&d" becomes
				// "&query_or=a%20b&query_or=c%26d".
				String keyString = "&query_or="
						+ Uri.encode(key, ", ").replace(",", "&query_or=").replace(" ", "%20");
				// The URL resource takes site name, count and the query terms in that order, in %@
				// placeholders.
				String url = String.format(searchUrl.replace("%@", "%s"), searchSite, cnt,
						keyString);
				// Every search looks up the feed under the same fixed id and overwrites its
				// settings and both URLs.
				FeedDataObject.Key searchResultKey = new FeedDataObject.Key();
				searchResultKey.id  = SEARCH_FEED_ID;
				FeedDataObject feed = (FeedDataObject) application
						.getDataSatellite().locateObject(searchResultKey);
				feed.setIsHotTopic(false);
				feed.setIsNodequeue(true);
				feed.setTitle(SEARCH_FEED_ID);
				feed.setShowInFrontPage(false);
				feed.setIsPaid(false);
				feed.setParentId("0");
				feed.setUrl(url);
				feed.setArticleUrl(url);
				feed.setItemsPerFront(15);
				feed.setItemsPerCategory(15);
				feed.setPriority(8);
				// The state is reset before prepare, so a feed left ready by an earlier search is
				// put back to not initialized for the new URL.
				feed.setState(DataObject.STATE_NOT_INITIALIZED);
				feed.prepare();
				// The previous listener is removed before a new one is registered, so a ready
				// search feed is reported to one listener rather than to one per search made so
				// far.
				application.getDataSatellite().removeDataObjectListener(readyListener);
				readyListener = new NetSprintOnReadyListener();
				application.getDataSatellite().addDataObjectListener(readyListener);
			}
		}
		// Returned while still empty; its items are added later, when the listener sees the search
		// feed ready.
		return searchResult;
	}

	private void updateResult(FeedDataObject fdo) {
		// Appends each item of the feed's content list to the current searchResult, in list order.
		List<BaseDataObject> articles = ((FeedContentObject) fdo
				.getContentObject()).getItemsList();
		for (BaseDataObject article : articles) {
			searchResult.result.add(article);
		}

	}

	@Override
	public boolean canSearchInLastResult(SearchResult lastSearchResult,
			String key) {
		// Remote results are never narrowed locally, so search always goes through generalSearch
		// for this provider.
		return false;
	}

	@Override
	public boolean checkKey(String key, String objectKey) {
		return objectKey.toLowerCase().contains(key.toLowerCase());
	}

	@Override
	public String generateObjectKey(Object object) {
		String s = null;
		if (object instanceof ArticleDataObject) {
			ArticleDataObject article = (ArticleDataObject) object;
			s = article.getTitle() + article.getDescription()
					+ article.getContent();
		}
		return s;
	}

	class NetSprintOnReadyListener implements OnDataObjectReadyListener {

		@Override
		public void onObjectReady(DataObject dataObject) {
			// Other objects becoming ready are ignored; only the feed whose id is SEARCH_FEED_ID
			// adds to the result.
			if (dataObject instanceof FeedDataObject) {
				if (((FeedDataObject) dataObject).getId().equals(
						SEARCH_FEED_ID)) {
					updateResult((FeedDataObject) dataObject);
				}
			}

		}
	}
}
