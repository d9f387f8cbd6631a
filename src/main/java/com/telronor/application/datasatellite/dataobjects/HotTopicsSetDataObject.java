/*
 * A feed whose items are other feeds, one per hot topic. Loading is started through
 * runNDKLoadTask. onLoad fetches JSON from a URL built out of four resources, and onProcess turns
 * each entry of "response.hottopic" into a FeedDataObject with a title, flags and a search URL.
 * After the superclass's onReady, child feeds that are ready or not initialized are reset and
 * prepared, so they refresh together with this set.
 */
package com.telronor.application.datasatellite.dataobjects;

import android.util.Log;

import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.interfaces.Immortal;
import com.telronor.framework.utils.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotTopicsSetDataObject extends FeedDataObject implements Immortal {
	public static final String HOTTOPICS_FEED_ID = "feed_hottopics";
	private static final boolean USE_LIVE_HOTTOPICS = true;
	private static final boolean USE_NATIVE_LOADING = true;

	public HotTopicsSetDataObject(MMAFApplication application, FeedDataObject.Key key) {
		super(application, key);
		setIsNodequeue(true);
	}

	private transient InputStream hotTopInputStream = null;

	@Override
	public void startLoad() {
		// Each call creates a new load task.
		loadTask = createNewLoadTask();
		getThreadsServer().runNDKLoadTask(loadTask);
	}

	@Override
	public void onLoad() {
		hotTopInputStream = getHotTopicsStream();
	}

	@Override
	public void onProcess() {
		Log.i(FeedDataObject.class.getSimpleName(), "processing hottopics...");

		List<BaseDataObject> itemsListUpdate = feedContentObject.getItemsListUpdate();
		// The update list is cleared first, so it stays empty when there is no stream, a resource
		// is missing or parsing fails.
		itemsListUpdate.clear();
		List<FeedDataObject> feeds = new ArrayList<FeedDataObject>();
		parseHotTopicsJSON(feeds);

		for (FeedDataObject feed : feeds) {
			Log.i(FeedDataObject.class.getSimpleName(), "Hottopic feed title = " + feed.getTitle());
			itemsListUpdate.add(feed);
		}
	}

	@Override
	public void onReady() {
		super.onReady();
		if (feedContentObject != null) {
			List<BaseDataObject> feeds = feedContentObject.getItemsList();
			for (BaseDataObject obj : feeds) {
				if (obj instanceof FeedDataObject) {
					FeedDataObject feed = (FeedDataObject) obj;
					// Only child feeds that are ready or not yet initialized are re-prepared;
					// feeds in other states are left alone.
					if (feed != null && (feed.getState() == STATE_NOT_INITIALIZED || feed.getState() == STATE_READY)) {
						feed.setState(STATE_NOT_INITIALIZED);
						feed.prepare();
					}
				}
			}
		}
	}

	private InputStream getHotTopicsStream() {
		InputStream ips = null;

		if (USE_LIVE_HOTTOPICS) {
			String product_name = application.getDataSatellite().getResource("pl_CFBundleIdentifier");
			String version = application.getDataSatellite().getResource("pl_CFBundleVersion");
			String subscriptionUrl = application.getDataSatellite().getResource("pl__Subscription_subscriptionUrl");
			String updateHotTopicsList = application.getDataSatellite().getResource("pl__Subscription_updateHotTopicsList");
			// If any of the four resources is empty, no request is made and the stream stays null.
			if (!updateHotTopicsList.equals("") && !subscriptionUrl.equals("") && !version.equals("") && !product_name.equals("")) {
				// The four "%@" placeholders are filled left to right with product name, "0", "0"
				// and version, each by replaceFirst. So "p=%@&a=%@&b=%@&v=%@" with name N and
				// version V gives "p=N&a=0&b=0&v=V".
				String url_string = subscriptionUrl + updateHotTopicsList.replaceFirst("%@", product_name).replaceFirst("%@", "0").replaceFirst("%@", "0").replaceFirst("%@", version);
				Log.d("Hottopics", "Hottopics set url = " + url_string);
				ips = application.getDataSatellite().getDataLoader().curlGetInputStreamFromUrl(url_string);
			}
		}
		return ips;
	}

	private void parseHotTopicsJSON(List<FeedDataObject> feeds) {
		InputStream ips = hotTopInputStream;
		// Each "%@" becomes "%s" so String.format can fill the three values in order: site name,
		// article count and query string.
		String searchUrl = application.getDataSatellite().getResource("pl__ServerSide_netSprintSearchUrl").replace("%@","%s");
		String searchSite = application.getDataSatellite().getResource("pl__ServerSide_netSprintDefaultSearchSiteName");

		// The site name from resources is only checked for being non-empty here; each entry's own
		// "site_name" is used in the URL.
		if (ips != null && !searchUrl.equals("") && !searchSite.equals("")) {
			try {
				String jsonString = AppUtils.convertStreamToString(ips);
				// Any JSON error or failed cast ends the loop, and feeds added before it stay in
				// the list.
				try {
					JSONObject root = new JSONObject(jsonString);
					Object o = root.get("response");
					o = ((JSONObject) o).get("hottopic");
					JSONArray jsarray = (JSONArray) o;

					for (int i = 0; i < jsarray.length(); i++) {

						JSONObject jsonObject = jsarray.getJSONObject(i);

						FeedDataObject.Key key = new FeedDataObject.Key();
						key.id = jsonObject.getString("hottopic_id");
						// Each hot topic is a FeedDataObject located by its "hottopic_id".
						FeedDataObject feed = (FeedDataObject) application.getDataSatellite().locateObject(key);

						String title = jsonObject.getString("name");
						Log.e("Hottopics", "name = " + title);

						feed.setIsHotTopic(true);
						feed.setTitle(title);
						feed.setShowInFrontPage(true);
						feed.setIsPaid(true);
						feed.setIsNodequeue(true);
						feed.setParentId("0");
						feed.setNativeLoading(true);

						searchSite = jsonObject.getString("site_name");
						// Commas split the search terms into repeated query_or parameters and
						// spaces become %20, so "a,b c" gives "&query_or=a&query_or=b%20c".
						String keyString = "&query_or=" + jsonObject.getString("search_string").replace(",", "&query_or=").replace(" ", "%20");

						String url = String.format(searchUrl, searchSite, application.getDataSatellite().getResource("pl__ServerSide_downloadArticlesPerCategory", 20), keyString);
						Log.d("Hottopics", "Feed url = " + url);
						feed.setUrl(url);

						// store article url
						feed.setArticleUrl(application.getDataSatellite().getResource("pl__ServerSide_articleContent").replace("%@", "%1$s"));

						// Items per front and items per category both come from resources, read
						// with 5 and 20 as second arguments.
						feed.setItemsPerFront(application.getDataSatellite().getResource("pl__Display_articlesPerCategory", 5));
						feed.setItemsPerCategory(application.getDataSatellite().getResource("pl__ServerSide_downloadArticlesPerCategory", 20));

						feeds.add(feed);

						Log.i("HotTopics JSON", "Parsed " + jsonObject.getString("name") + " hottopic!");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.i("FeedDataObject : parseHotTopicsPlistToDB", "Got HotTopics Feeds from JSON!");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
