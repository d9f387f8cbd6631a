/*
 * Turns a search string into feed items, either through a local search provider or by building a
 * server search URL and letting the base feed loading run. The mode is read from a resource in the
 * constructor and picks the branch in prepareFeedData, onLoad and onProcess. In local mode,
 * searchString carries the query from setSearchString to onLoad, and searchResult carries the hits
 * from onLoad to onProcess. onProcess therefore relies on onLoad having run first.
 */
package com.telronor.application.datasatellite.dataobjects;

import android.os.Handler;

import com.telronor.application.search.LocalSearchProvider;
import com.telronor.application.search.SearchProvider;
import com.telronor.application.search.SearchResult;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.executors.PriorityTaskExecutor;

/**
 * The Class SearchFeedDataObject.
 */
public class SearchFeedDataObject extends FeedDataObject {
	String searchString = "";
	/**
	 * The constructor overwrites this initial value with the resource value.
	 */
	boolean useLocalSearch = true;
	/**
	 * Marked transient, so Java serialization skips this field, like the other transient fields
	 * here.
	 */
	transient SearchProvider searchProvider = null;
	transient SearchResult searchResult = null;
	transient Handler handler = new Handler();
	transient PriorityTaskExecutor executor = new PriorityTaskExecutor();

	/**
	 * Instantiates a new search feed data object.
	 * 
	 * @param app
	 *            the app
	 * @param key
	 *            the key
	 */
	public SearchFeedDataObject(MMAFApplication app, FeedDataObject.Key key) {
		super(app, key);
		// Remote mode clears this flag again in prepareFeedData, so it stays set only for local
		// search.
		setIsNodequeue(true);
		useLocalSearch = app.getDataSatellite().getResource(
				"pl__Search_useLocalSearch", true);
		// The provider is built in both modes but is only used by the local branch of onLoad.
		searchProvider = new LocalSearchProvider(app, handler, executor);
	}

	/**
	 * Sets the search string.
	 * 
	 * @param searchString
	 *            the new search string
	 */
	public void setSearchString(String searchString) {
		// Must run before prepare() so that the query or URL is in place when loading starts.
		prepareFeedData(searchString);
		// reset to the uninitialized state so the feed is loaded again
		setState(STATE_NOT_INITIALIZED);
		prepare();
	}

	@Override
	public void onLoad() {
		if (useLocalSearch) {
			// The provider is asked for at most 10 hits, and onProcess reads the stored result.
			searchResult = searchProvider.generalSearch(searchString, 10);// FIXME
																			// -
																			// HardCoded
																			// maxCount
		} else {
			super.onLoad();
		}
	}

	@Override
	public void onProcess() {
		if (useLocalSearch) {
			// Clearing first keeps hits from a previous search out of the new list.
			feedContentObject.getItemsListUpdate().clear();
			for (Object hit : searchResult.result) {
				// Hits that are not articles are dropped.
				if (hit instanceof ArticleDataObject) {
					feedContentObject.getItemsListUpdate().add((ArticleDataObject) hit);
				}
			}
		} else {
			super.onProcess();
		}
	}

	@Override
	public void onReady() {
		super.onReady();
	}

	/**
	 * Prepare feed data.
	 * 
	 * @param keywords
	 *            the keywords
	 */
	private void prepareFeedData(String keywords) {
		if (useLocalSearch) {
			searchString = keywords;
		} else {
			String feedUrl = application.getDataSatellite()
					.getResource("pl__ServerSide_netSprintSearchUrl");
			String feedName = application.getDataSatellite()
					.getResource("pl__ServerSide_netSprintDefaultSearchSiteName");
			String resultsAmount = String.valueOf(10);// FIXME - HardCoded
													// resultsAmount value
			String constantpart = "&query_or="
					+ keywords.replace(",", "&query_or=").replace(" ", "%20");
			// Turns "%@" placeholders into Java's "%s" so String.format fills them in order with
			// site name, result count and query part. A template with more placeholders than these
			// three throws MissingFormatArgumentException.
			feedUrl = feedUrl.replace("%@", "%s");
			String url = String.format(feedUrl, feedName, resultsAmount,
					constantpart);

			// A remote search feed is reset to plain settings, with the built URL as both feed and
			// article URL.
			setIsHotTopic(false);
			setIsNodequeue(false);
			setShowInFrontPage(false);
			setIsPaid(false);
			setParentId("0");
			setUrl(url);
			setArticleUrl(url);
			setItemsPerFront(15);
			setItemsPerCategory(15);
			setPriority(8);
		}
	}
}
