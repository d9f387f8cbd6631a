/*
 * Fetches a plist configuration from a server, parses it into a shared ConfigurationContentObject
 * and a flat string settings map, and creates and prepares feed, gallery, video and ad data
 * objects through the application's data satellite. The lifecycle runs onInit (creates the map and
 * content object), onLoad (downloads the stream) and onProcess (parses it), and onProcess relies
 * on onInit having run because it uses both fields without null checks. When the server marks the
 * configuration as already updated, onProcess keeps the current content and only refreshes
 * existing feeds and ads through updateFeeds. The ads, tabs, feed, video and subscription subtrees
 * are taken out with cutChildByPath before parseSettings flattens what remains of the tree.
 */
package com.telronor.application.datasatellite.dataobjects;

import android.util.Log;

import com.telronor.application.billing.SubscriptionProduct;
import com.telronor.application.datasatellite.NewsDataSatellite;
import com.telronor.application.datasatellite.contentobjects.ConfigurationContentObject;
import com.telronor.framework.R;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.DataObject;
import com.telronor.framework.parser.PListTreeNode;
import com.telronor.framework.parser.PListTreeParser;
import com.telronor.framework.utils.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigurationDataObject extends BaseDataObject {

	protected static final String TAG = "ConfigurationDataObject";
	public static final String CDO_ID =	"unique_configuration_object";
	/**
	 * The pl__ keys match the names writeNodeToMap builds under the prefix pl_: with a root whose
	 * key is null, ServerSide then articlesListUrl becomes pl__ServerSide_articlesListUrl.
	 */
	private static final String ARTICLES_LIST_URL = "pl__ServerSide_articlesListUrl";
	/**
	 * Both category lists sit under ServerSide, and onProcess joins them with that prefix when it
	 * cuts them out.
	 */
	private static final String FEEDS_PL_PLIST = "Article Categories";
	private static final String FEEDS_PL_PLIST_2 = "Second Screen Categories";
	/**
	 * The keys from here to FEEDS_PL_SHOW_IN_FRONT are looked up in each category dictionary; the
	 * pl__ keys among them are read from the data satellite's resources.
	 */
	private static final String FEEDS_PL_IS_NODEQUEUE = "isNodequeue";
	private static final String FEEDS_PL_PARENT_ID = "parentId";
	private static final String FEEDS_PL_ARTICLE_URL = "pl__ServerSide_articleContent";
	private static final String FEEDS_PL_ARTICLES_PER_FRONT_CATEGORY = "pl__Display_articlesPerCategory";
	private static final String FEEDS_PL_DOWNLOAD_ARTICLES_PER_CATEGORY = "pl__ServerSide_downloadArticlesPerCategory";
	private static final String FEEDS_PL_PAID = "paid";
	private static final String FEEDS_PL_NODEQUEUE_URL = "pl__ServerSide_NodequeueArticlesFeedURL";
	private static final String FEEDS_PL_CAT_ID = "categoryId";
	private static final String FEEDS_PL_CAT_TITLE = "displayName";
	private static final String FEEDS_PL_SHOW_IN_FRONT = "showInFrontPage";

	/**
	 * Transient, so Java serialization skips the stream and the parsed tree; the stream is handed
	 * from onLoad to onProcess and closed there.
	 */
	private transient InputStream configInputStream = null;
	private transient PListTreeNode plistTree = null;
	/**
	 * Returned by onInit and filled by onProcess; the getters and setters below delegate to it.
	 */
	private ConfigurationContentObject configurationContentObject = null;
	/**
	 * Flat key to string map; every typed setter stores a string, and the typed getters parse it
	 * back.
	 */
	private Map<String, String> settingsMap = null;

	public ConfigurationDataObject(MMAFApplication application) {
		super(application);
	}

	/**
	 * Creates the map and content object only when they are null, so calling it again keeps
	 * earlier parse results and returns the same content object.
	 */
	@Override
	public Object onInit() {
		
		Log.i	(TAG, "onInit");
		
		if (settingsMap == null) {
			settingsMap = new HashMap<String, String>();
		}

		if (configurationContentObject == null) {
			configurationContentObject = new ConfigurationContentObject();
		}

		return configurationContentObject;
	}

	/**
	 * Stores the downloaded stream, or null when the download failed, for onProcess to consume.
	 */
	@Override
	public void onLoad() {
		
		Log.i	(TAG, "onLoad");
		
		configInputStream = getConfigurationStream();
	}

	/**
	 * Parses the stream into a tree, then either refreshes the existing feeds or rebuilds the
	 * whole configuration.
	 */
	@Override
	public void onProcess() {
		Log.i	(TAG, "onProcess");
		
		// A failed download leaves the map and content object exactly as the previous run left
		// them.
		if (configInputStream == null) {
			return;
		}
		plistTree = PListTreeParser.parse(configInputStream);
		// closing the response releases its connection
		try {
			configInputStream.close();
		} catch (IOException e) {
		}
		// A stream that does not parse leaves the previous configuration in place too, because
		// nothing has been cleared yet.
		if (plistTree == null) {
			Log.i	(TAG, "PLIST IS NULL!!!");
			return;
		}
		// When this boolean flag is true, the settings and content are not cleared; updateFeeds
		// reloads the feeds that are already configured.
		PListTreeNode node = plistTree.getChildItemByPath("configuration already updated");
		if (node != null && node.getBooleanValue()) {
			Log.i	(TAG, "No new plist configuration!!!");
			updateFeeds();
			return;
		}
		
		// Clearing here means keys and feeds missing from the new configuration do not survive
		// from an earlier one.
		settingsMap.clear();
		configurationContentObject.clear();
		
		// Extracting different parts of configuration plist
		
		PListTreeNode ads = plistTree.cutChildByPath("Ads");
		// These subtrees are taken out before parseSettings runs on the tree, and each one goes to
		// its own parser; any of them can be null when the path is absent.
		PListTreeNode tabs = plistTree.cutChildByPath("Display/TabBars");
		PListTreeNode feeds1 = plistTree.cutChildByPath("ServerSide/" + FEEDS_PL_PLIST);
		PListTreeNode feeds2 = plistTree.cutChildByPath("ServerSide/" + FEEDS_PL_PLIST_2);
		PListTreeNode feedsVideo = plistTree.cutChildByPath("ServerSide/Video Categories");
		PListTreeNode subscriptionProducts = plistTree.cutChildByPath("Subscription/Product Ids");
		PListTreeNode subscriptionProductsAndroid = plistTree.cutChildByPath("Subscription/Product Ids Android");
		PListTreeNode publicKeyNode = plistTree.cutChildByPath("Subscription/Android Open Key");
		
		// Init setting resources from config  
		
		parseSettings(plistTree);

		
		// Parsing Subscriptions products, Android list preferred
		if (subscriptionProductsAndroid != null) {
			// When both product lists exist, only the Android one is parsed;
			// parseSubscriptionProducts clears the product list first.
			parseSubscriptionProducts(subscriptionProductsAndroid);
		} else if (subscriptionProducts != null) {
			parseSubscriptionProducts(subscriptionProducts);
		}
		// Parsing public key
		if (publicKeyNode != null) {
			configurationContentObject.setAndroidPublickKey(publicKeyNode.getStringValue());
		} else {
			// Without the key node, setAndroidPublickKey is not called and the content object
			// keeps whatever clear left.
			Log.e (TAG, "ERROR : public key is missing!!!");
		}

		// Parsing Tabs 
		configurationContentObject.parseTabs(tabs);

		
		// Parsing Article Feeds
		parseFeeds(feeds1);
		
		// Parsing Second Screen Feeds
		parseFeeds(feeds2);

		// Parsing Breaking News Feed
		parseBreakingNews(plistTree);
		
		// Parsing Images Galleries
		parseImageGallery();
		
		// Parsing Video Feeds
		if (feedsVideo != null) {
			// Video feeds are parsed only when present, and parseVideoGalleries replaces the whole
			// video list rather than appending to it.
			parseVideoGalleries(feedsVideo);
		}

		// Parsing Ads
		if (ads != null) {
			// Ad parsing also writes settings keys such as the server URL, and because it runs
			// after parseSettings those entries are not overwritten by it.
			parseAds(ads);
		}

	}

	@Override
	public void onLoaded() {
		Log.i	(TAG, "onLoaded");
	}

	@Override
	public void onReady() {
		Log.i	(TAG, "onReady");
	}
	
	/**
	 * Each field is set only when its child node exists, so absent entries keep the
	 * SubscriptionProduct defaults.
	 */
	private void parseOneSubscriptionProduct(PListTreeNode node) {
		SubscriptionProduct subProduct = new SubscriptionProduct();
		PListTreeNode name = node.getChildItemByPath("productAppString");
		PListTreeNode id = node.getChildItemByPath("productMarketName");
		PListTreeNode price = node.getChildItemByPath("productPrice");
		if (name != null) {
			subProduct.name = name.getStringValue();
		}
		if (id != null) {
			subProduct.id = id.getStringValue();
		}
		if (price != null) {
			subProduct.price = price.getStringValue();
		}
		
		configurationContentObject.addSubscriptionProduct(subProduct);
	}
	
	/**
	 * Every direct child of the list node is one product; clearing first makes the result reflect
	 * only this list.
	 */
	public void parseSubscriptionProducts(PListTreeNode productsListNode) {
		PListTreeNode child = productsListNode.getChildNode();
		configurationContentObject.clearSubscriptionProducts();
		while (child != null) {
			parseOneSubscriptionProduct(child);
			child = child.next;
		}
	}
	
	/**
	 * Only feeds with showInFrontPage set are updated, and only when there is at least one feed
	 * and the network is available; ads and video feeds are updated afterwards either way, each
	 * with its own network check.
	 */
	public void updateFeeds() {
		List<FeedDataObject> list = configurationContentObject.getFeedsList();
		if (list.size() > 0 && application.isNetworkAvailable() ) {
			for (FeedDataObject fdo : list) {
				if (fdo.getShowInFrontPage()) {
					fdo.update();
				}
			}
		}
		
		updateAds();
		
		updateVideoFeeds();
	}
	
	/**
	 * Unlike updateFeeds, every video feed is updated, not only front-page ones.
	 */
	public void updateVideoFeeds() {
		List<VideoGalleryFeedDataObject> videoFeedsList = configurationContentObject.getVideoGalleryFeedsList();
		if (videoFeedsList.size() > 0 && application.isNetworkAvailable()) {
			for (FeedDataObject fdo : videoFeedsList){
				fdo.update();
			}
		}
	}
	
	/**
	 * Rearms ads held in the map whose state is STATE_READY by setting them back to
	 * STATE_NOT_INITIALIZED and calling prepare again.
	 */
	public void updateAds() {
		Map<String, AdDataObject> map = configurationContentObject.getAdsList();
		if (map != null && application.isNetworkAvailable() ) {
			
			// The values are copied into a list so the loop does not walk the map's live view
			// while each ad is prepared.
			List<AdDataObject> list = new ArrayList<AdDataObject>(map.values());
			
			// Retry ads whose download failed (state 6) from the initial state (0)
			for (AdDataObject ado : list) {
				if (ado != null && ado.getState() == STATE_READY) {
					ado.setState(STATE_NOT_INITIALIZED);
					ado.prepare();
				}
			}
		}
	}
	
	/**
	 * Builds the update query from the bundle identifier, version and configuration id resources
	 * plus the configuration_live string, and returns the stream or null.
	 */
	private InputStream getConfigurationStream() {
		
		InputStream ips = null;
		
		String product_name = application.getDataSatellite().getResource	("pl_CFBundleIdentifier");
		String version		= application.getDataSatellite().getResource	("pl_CFBundleVersion"	);
		String conf_id 		= application.getDataSatellite().getResource	("pl__conf_id"				);
		String config_live 	= application.getString(R.string.configuration_live);

		// The system property "news.configuration.url" points the app at another configuration
		// server, such as the content server stand-in on this machine.
		String url_string =
			System.getProperty("news.configuration.url", "https://config-server.example/configuration.php") +
			"?type=update_conf&product_name=" + product_name 	+
			"&conf_id="		+ conf_id +
			"&live="		+ config_live +
			"&output_type=xml" +
			"&version="		+ version;
		
		try {
			// The query values are appended as they are, so they form part of the URL unchanged.
			ips = application.getDataLoader().downloadConfigurationStream(url_string);
		} catch (IOException ioe) {
			// Only an IOException shows the no-internet dialog; other exceptions are just logged,
			// and both paths return null.
			application.showNoInternetDialog(false);
			Log.i (TAG, "getConfigurationStream() IOException " + ioe.getMessage());
		} catch (Exception e) {
			Log.i (TAG, "getConfigurationStream() Exception " + e.getMessage());
		}
		return ips;
	}

	
	
	
	
	// *********************************************************************************************************************
	// Configuration Settings resources access
	
	public int getConfigSettingsResource(String key, int defaultValue) {
		// Returns the stored value parsed as an int, otherwise the default; a stored non-integer
		// such as 5.0, which a float node produces, makes parseInt throw NumberFormatException.
		String result = settingsMap.get(key);
		if (result != null) {
			defaultValue = Integer.parseInt(result);
		}
		return defaultValue;
	}

	public boolean getConfigSettingsResource(String key, boolean defaultValue) {
		// Boolean.parseBoolean gives true only for true in any letter case, so any other stored
		// text yields false rather than the default.
		String result = settingsMap.get(key);
		if (result != null) {
			defaultValue = Boolean.parseBoolean(result);
		}
				
		return defaultValue;
	}

	public String getConfigSettingsResource(String key, String defaultValue) {
		// A key that is absent gives the default, but a key stored with a null string value also
		// gives the default, since get returns null in both cases.
		String result = settingsMap.get(key);
		if (result != null) {
			defaultValue = result;
		}
		return defaultValue;
	}
	
	
	
	
	/**
	 * put replaces any earlier value for the key, so a later setter call wins over a parsed
	 * setting.
	 */
	public void setConfigSettingsResource(String key, String value) {
		settingsMap.put(key, value);
	}

	public void setConfigSettingsResource(String key, int value) {
		settingsMap.put(key, String.valueOf(value));
	}


	public void setConfigSettingsResource(String key, boolean value) {
		settingsMap.put(key, String.valueOf(value));
	}
	
	
	
	
	/**
	 * Flattens the remaining tree into settingsMap, using pl_ as the prefix.
	 */
	public void parseSettings(PListTreeNode settings) {
		writeNodeToMap(settingsMap, settings, "pl_");
	}

	// Flattens the node tree into the map, joining keys with "_" under the given prefix
	private void writeNodeToMap(Map<String, String> map, PListTreeNode node, String path) {
		// Walks the given node and all its siblings, recursing into each child list with the
		// extended name; for example, under prefix pl_, a node Display holding a child
		// countOfVisibleGalleries with value 10 stores pl__Display_countOfVisibleGalleries = 10.
		PListTreeNode curr = node;
		while (curr != null) {

			
			String name = path;
			
			// A node without a key adds no segment, so its children are named directly under the
			// current prefix.
			if (curr.key != null) {
				name += "_" + curr.key;
			}

			// Containers are recursed into first, and then the switch below adds no entry for the
			// container itself.
			if (curr.getChildNode() != null) {
				writeNodeToMap(map, curr.getChildNode(), name);
			}

			Boolean b;
			Integer i;
			Float f;

			// Booleans, integers and floats are stored only when the typed getter returns non-null.
			// A string is stored as returned, and any other type adds nothing for this node.
			switch (curr.type) {
			case PListTreeNode.TYPE_BOOL:
				b = curr.getBooleanValue();
				if (b != null) {
					map.put(name, String.valueOf(b));
				}
				break;
			case PListTreeNode.TYPE_INTEGER:
				i = curr.getIntegerValue();
				if (i != null) {
					map.put(name, String.valueOf(i));
				}
				break;
			case PListTreeNode.TYPE_FLOAT:
				f = curr.getFloatValue();
				if (f != null) {
					map.put(name, String.valueOf(f));
				}
				break;
			case PListTreeNode.TYPE_STRING:
				map.put(name, curr.getStringValue());
				break;
			}

			// The recursion handles depth, and this loop handles the siblings at each level.
			curr = curr.next;
		}
		
	}

	/**
	 * Hot topics are held in the content object, which onProcess clears on a full reload.
	 */
	public void setHottopicsSet(HotTopicsSetDataObject hottopicsSet) {
		configurationContentObject.setHotTopicsSet(hottopicsSet);
	}

	public HotTopicsSetDataObject getHottopicsSet() {
		return configurationContentObject.getHotTopicsSet();
	}


	private FeedDataObject createTestFeed() {
		
		String feedsArticleUrl = ((NewsDataSatellite) application.getDataSatellite()).getResource(FEEDS_PL_ARTICLE_URL);

		String articleUrl = "";
		if ( !(feedsArticleUrl.equals("")) ) {
			articleUrl = feedsArticleUrl.replace("%@", "%1$s");
		} 

		
		FeedDataObject.Key key = new FeedDataObject.Key();
		key.id = "TestFeed";
		
		FeedDataObject feed = (FeedDataObject) application.getDataSatellite().locateObject(key);

		feed.setIsHotTopic( false);
		feed.setIsNodequeue(false);
		feed.setTitle("TEST_FEED");
		feed.setShowInFrontPage(true);
		feed.setIsPaid(false);
		feed.setParentId("0");
		
		
		feed.setUrl("http://news.example/mobile/nodequeue/210/30?output_type=xml&mmfd_version=2.0&image_size=866x487-c");
		
		feed.setArticleUrl(articleUrl);
		
		feed.setItemsPerFront(5);
		feed.setItemsPerCategory(15);
		
		return feed;
	}

	/**
	 * Reads the list, nodequeue and article URL templates from the satellite resources, then
	 * configures the single breaking-news feed from ServerSide/BreakingNewsCategory.
	 */
	private void parseBreakingNews(PListTreeNode plistTree) {
		NewsDataSatellite ds = (NewsDataSatellite) application.getDataSatellite();
		
		// parsing feed tree 
		try {
			String nqListUrl;
			String baseUrl;
			String articleUrl;
			
			int articlesPerCategory;
			int downloadArticlesPerCategory;
				
			// When no nodequeue URL is configured, the articles list URL is used in its place; if
			// both are empty, the Exception thrown here ends parsing.
			nqListUrl = ds.getResource(FEEDS_PL_NODEQUEUE_URL);
			if (!nqListUrl.equals("")) {
				nqListUrl = nqListUrl.replace("%d", "%s");
			} else {
				nqListUrl = ds.getResource(ARTICLES_LIST_URL);
				if (nqListUrl.equals("")) {
					throw new Exception();
				} else {
					nqListUrl = nqListUrl.replace("%d", "%s");
				}
			}
			// In both templates, %d becomes %s and %@ is left in place for the category id that is
			// substituted later.
			baseUrl = ds.getResource(ARTICLES_LIST_URL);
			if (baseUrl.equals("")) {
				throw new Exception();
			} else {
				baseUrl = baseUrl.replace("%d", "%s");
			}
			
			// %@ becomes the positional specifier %1$s; for example, a template ending in id=%@
			// ends in id=%1$s.
			String feedsArticleUrl = ds.getResource(FEEDS_PL_ARTICLE_URL);
			if (feedsArticleUrl.equals("")) {
				throw new Exception();
			} else {
				articleUrl = feedsArticleUrl.replace("%@", "%1$s");
			} 
			
			// These fall back to 5 front-page items and 20 downloaded items when the resources are
			// absent.
			articlesPerCategory = ds.getResource(FEEDS_PL_ARTICLES_PER_FRONT_CATEGORY, 5);
			downloadArticlesPerCategory = ds.getResource(FEEDS_PL_DOWNLOAD_ARTICLES_PER_CATEGORY, 20);

			// This node is read with getChildItemByPath, not cut, so it was also flattened into
			// settingsMap by parseSettings.
			PListTreeNode feedNode = plistTree.getChildItemByPath("ServerSide/BreakingNewsCategory");
			
			BreakingNewsFeedDataObject feed = parseBreakingNewsFeed(feedNode, nqListUrl, baseUrl, articleUrl, articlesPerCategory, downloadArticlesPerCategory  );
			configurationContentObject.setBreakingNewsFeed(feed);
						
		} catch (NumberFormatException e) {
			Log.i	(TAG+" : NumberFormatException", ds.printTrace(e.getStackTrace()));				
		} catch (Exception e) {
			// Any other exception, including one raised when the category node is absent, is
			// logged here, and setBreakingNewsFeed is not called.
			Log.i	(TAG+" : Incorrect feeds plist", ds.printTrace(e.getStackTrace()));				
		}
		
	}

	/**
	 * Builds the same URL templates as parseBreakingNews, then turns each category dictionary in
	 * the tree into a feed.
	 */
	private void parseFeeds(PListTreeNode feedsTree) {
		if (feedsTree == null) 
			return;
		
		// Feeds are appended to the content object's own list, so both category trees parsed by
		// onProcess end up in one list.
		List<FeedDataObject> feeds = configurationContentObject.getFeedsList();
		
		NewsDataSatellite ds = (NewsDataSatellite) application.getDataSatellite();
		
		// parsing feed tree 
		try {
			String nqListUrl;
			String baseUrl;
			String articleUrl;
			
			int articlesPerCategory;
			int downloadArticlesPerCategory;
				
			nqListUrl = ds.getResource(FEEDS_PL_NODEQUEUE_URL);
			if (!nqListUrl.equals("")) {
				nqListUrl = nqListUrl.replace("%d", "%s");
			} else {
				nqListUrl = ds.getResource(ARTICLES_LIST_URL);
				if (nqListUrl.equals("")) {
					throw new Exception();
				} else {
					nqListUrl = nqListUrl.replace("%d", "%s");
				}
			}
			baseUrl = ds.getResource(ARTICLES_LIST_URL);
			if (baseUrl.equals("")) {
				throw new Exception();
			} else {
				baseUrl = baseUrl.replace("%d", "%s");
			}
			
			String feedsArticleUrl = ds.getResource(FEEDS_PL_ARTICLE_URL);
			if (feedsArticleUrl.equals("")) {
				throw new Exception();
			} else {
				articleUrl = feedsArticleUrl.replace("%@", "%1$s");
			} 
			
			articlesPerCategory = ds.getResource(FEEDS_PL_ARTICLES_PER_FRONT_CATEGORY, 5);
			downloadArticlesPerCategory = ds.getResource(FEEDS_PL_DOWNLOAD_ARTICLES_PER_CATEGORY, 20);
				
			
				
			// Every direct child is one category; parseOneFeed returns null for those without a
			// usable categoryId, and they are skipped.
			PListTreeNode currentFeed = feedsTree.getChildNode();
			FeedDataObject feed = null;
			
			while (currentFeed != null) {
				feed = parseOneFeed(currentFeed, nqListUrl, baseUrl, articleUrl, articlesPerCategory, downloadArticlesPerCategory  );
				if ( feed != null) {
					// contains uses FeedDataObject equality, so a feed found again, for example
					// through both category trees, is added only once.
					if (!feeds.contains(feed)) {
						feeds.add(feed);
					}
				}
				currentFeed  = currentFeed.next;
			}
				
		} catch (NumberFormatException e) {
			Log.i	(TAG+" : NumberFormatException", ds.printTrace(e.getStackTrace()));				
		} catch (Exception e) {
			// An empty URL resource throws before the loop starts, so no feeds from this tree are
			// added.
			Log.i	(TAG+" : Incorrect feeds plist", ds.printTrace(e.getStackTrace()));				
		}
	}

	/**
	 * Reads the category fields, each falling back to its default when absent, and configures the
	 * satellite's breaking-news object; it returns null when the id stays 0.
	 */
	private BreakingNewsFeedDataObject parseBreakingNewsFeed(PListTreeNode currentFeed, String nqListUrl, String baseUrl, String articleUrl, 
			int articlesPerCategory, int downloadArticlesPerCategory) {

		Boolean showInFrontPage 	= false;
		Boolean paid 				= false;
		Boolean isNodequeue		= false;
		
		String	id = "0", parentId = "0", title = "";
		
		PListTreeNode testNode = currentFeed.getChildListItemByKey(FEEDS_PL_CAT_ID);
		if ( testNode != null) {
			id = testNode.getStringValue();
		}
		testNode = currentFeed.getChildListItemByKey(FEEDS_PL_PARENT_ID);
		if ( testNode != null) {
			parentId = testNode.getStringValue();
		}
		testNode = currentFeed.getChildListItemByKey(FEEDS_PL_CAT_TITLE);
		if ( testNode != null) {
			title = testNode.getStringValue();
		}
		testNode = currentFeed.getChildListItemByKey(FEEDS_PL_SHOW_IN_FRONT);
		if ( testNode != null) {
			showInFrontPage = testNode.getBooleanValue();
		}
		testNode = currentFeed.getChildListItemByKey(FEEDS_PL_PAID);
		if ( testNode != null) {
			paid = testNode.getBooleanValue();
		}
		testNode = currentFeed.getChildListItemByKey(FEEDS_PL_IS_NODEQUEUE);
		if ( testNode != null) {
			isNodequeue = testNode.getBooleanValue();
		}
		BreakingNewsFeedDataObject feed = null;
		String currUrl = null;
		// A categoryId that is missing or equal to 0 produces no feed.
		if (!id.equals("0")) {
			FeedDataObject.Key key = new FeedDataObject.Key();
			// The lookup key is fixed, so the satellite always hands back the same breaking-news
			// object, whatever the category id.
			key.id = "breaking_news_feed";
			feed = (BreakingNewsFeedDataObject) application.getDataSatellite().locateObject(key);
			

			feed.setIsHotTopic( false);
			feed.setIsNodequeue(isNodequeue);
			feed.setTitle(title );
			feed.setShowInFrontPage(showInFrontPage);
			feed.setIsPaid(paid);
			feed.setParentId(parentId);
			
			
			// The URL comes from the nodequeue template only for nodequeue categories; for
			// example, id 42 turns a base template /list/%@/%s into /list/42/%s.
			if (!isNodequeue) {
				currUrl = baseUrl.replace	("%@", id);
			} else {
				currUrl = nqListUrl.replace	("%@", id);
			}
			
			feed.setUrl(currUrl);
			feed.setArticleUrl(articleUrl);
			
			feed.setItemsPerFront		(articlesPerCategory);
			feed.setItemsPerCategory	(downloadArticlesPerCategory);
			
			// Only front-page feeds are given high priority and prepared now; others are only
			// configured.
			if (showInFrontPage) {
				feed.setPriority(HIGH_PRIORITY);
				feed.prepare();
			}

		}
		return feed;
	}

	
	/**
	 * Same steps as parseBreakingNewsFeed, except that the satellite object is looked up by the
	 * category id, so every category gets its own feed.
	 */
	private FeedDataObject parseOneFeed(PListTreeNode currentFeed, String nqListUrl, String baseUrl, String articleUrl, 
			int articlesPerCategory, int downloadArticlesPerCategory) {

		Boolean showInFrontPage 	= false;
		Boolean paid 				= false;
		Boolean isNodequeue		= false;
		
		String	id = "0", parentId = "0", title = "";
		
		PListTreeNode testNode = currentFeed.getChildListItemByKey(FEEDS_PL_CAT_ID);
		if ( testNode != null) {
			id = testNode.getStringValue();
		}
		testNode = currentFeed.getChildListItemByKey(FEEDS_PL_PARENT_ID);
		if ( testNode != null) {
			parentId = testNode.getStringValue();
		}
		testNode = currentFeed.getChildListItemByKey(FEEDS_PL_CAT_TITLE);
		if ( testNode != null) {
			title = testNode.getStringValue();
		}
		testNode = currentFeed.getChildListItemByKey(FEEDS_PL_SHOW_IN_FRONT);
		if ( testNode != null) {
			showInFrontPage = testNode.getBooleanValue();
		}
		testNode = currentFeed.getChildListItemByKey(FEEDS_PL_PAID);
		if ( testNode != null) {
			paid = testNode.getBooleanValue();
		}
		testNode = currentFeed.getChildListItemByKey(FEEDS_PL_IS_NODEQUEUE);
		if ( testNode != null) {
			isNodequeue = testNode.getBooleanValue();
		}
		FeedDataObject feed = null;
		String currUrl = null;
		if (!id.equals("0")) {
			FeedDataObject.Key key = new FeedDataObject.Key();
			// locateObject is given the same key on each reload, so a category seen again reuses
			// the satellite's object for that key.
			key.id = id;
			feed = (FeedDataObject) application.getDataSatellite().locateObject(key);
			

			feed.setIsHotTopic( false);
			feed.setIsNodequeue(isNodequeue);
			feed.setTitle(title );
			feed.setShowInFrontPage(showInFrontPage);
			feed.setIsPaid(paid);
			feed.setParentId(parentId);
			
			
			if (!isNodequeue) {
				currUrl = baseUrl.replace	("%@", id);
			} else {
				currUrl = nqListUrl.replace	("%@", id);
			}
			
			feed.setUrl(currUrl);
			feed.setArticleUrl(articleUrl);
			
			feed.setItemsPerFront		(articlesPerCategory);
			feed.setItemsPerCategory	(downloadArticlesPerCategory);
			
			if (showInFrontPage) {
				feed.setPriority(HIGH_PRIORITY);
				feed.prepare();
			}

		}
		return feed;
	}
	
	
	/**
	 * Configures the single gallery feed; its URL takes the galleries category id and the
	 * visible-gallery count, which defaults to 10.
	 */
	private void parseImageGallery() {
		NewsDataSatellite dataSatellite = (NewsDataSatellite) application.getDataSatellite();
		
		String galleriesFeedUrl = dataSatellite.getResource("pl__ServerSide_galleriesListURL");
		// Read from settingsMap rather than the satellite, so the gallery id depends on
		// parseSettings having run earlier in onProcess.
		String galleriesCategoryID = getConfigSettingsResource("pl__ServerSide_galleriesCategoryID", "");
		int numberOfImageGalleries = dataSatellite.getResource("pl__Display_countOfVisibleGalleries", 10);
		
		Log.i(TAG, "parsing galleries...");
		
		// For example, category id 7 and count 10 turn list/%@/%d into list/7/10.
		galleriesFeedUrl = galleriesFeedUrl.replace("%@", galleriesCategoryID).replace("%d", Integer.toString(numberOfImageGalleries));
		
		FeedDataObject.Key key = new FeedDataObject.Key();
		key.id = "feed_image_gallery";
		GalleryFeedDataObject galleryFeed = (GalleryFeedDataObject) dataSatellite.locateObject(key);
		galleryFeed.setUrl(galleriesFeedUrl);
		galleryFeed.setNumberOfVisibleGalleries(numberOfImageGalleries);
		
		configurationContentObject.setGalleryFeed(galleryFeed);
		
		// The gallery feed is always stored, but it is prepared only when
		// pl__Display_shouldDisableGalleryPreview is false or absent.
		boolean shouldDisableGalleryPreviewPL = application.getDataSatellite().getResource("pl__Display_shouldDisableGalleryPreview", false); 
		if (!shouldDisableGalleryPreviewPL) {
			galleryFeed.prepare();
		}
	}

	
	/**
	 * Builds a fresh list and replaces the content object's video list with it, so video feeds
	 * from an earlier configuration are dropped.
	 */
	private void parseVideoGalleries(PListTreeNode videoGalleriesNode) {
		if (videoGalleriesNode != null) {
			
			PListTreeNode currentVideoFeed = videoGalleriesNode.getChildNode();
			
			List<VideoGalleryFeedDataObject> tempFeedsList = new ArrayList <VideoGalleryFeedDataObject>();
			
			while (currentVideoFeed != null) {
				VideoGalleryFeedDataObject videoGalleryFDO = parseOneVideoFeed(currentVideoFeed); 
				if (videoGalleryFDO != null) {
					tempFeedsList.add(videoGalleryFDO);
				}
				currentVideoFeed = currentVideoFeed.next;
			}
			configurationContentObject.setVideoGalleryFeedsList(tempFeedsList);
		} 
	}

	/**
	 * Configures one video feed and prepares it at once; every video category is prepared, unlike
	 * article feeds.
	 */
	private VideoGalleryFeedDataObject parseOneVideoFeed(PListTreeNode currentVideoFeed) {
		VideoGalleryFeedDataObject videoGalleryFeed = null;
		
		String videoGalleriesUrl = application.getDataSatellite().getResource("pl__ServerSide_videoCategoryListFeed");
		
		String 	categoryId = "";
		String 	displayName = "";
		boolean paid = false;

		PListTreeNode testNode = currentVideoFeed.getChildListItemByKey(FEEDS_PL_CAT_ID);
		if ( testNode != null) {
			categoryId = testNode.getStringValue();
		}
		testNode = currentVideoFeed.getChildListItemByKey(FEEDS_PL_CAT_TITLE);
		if ( testNode != null) {
			displayName = testNode.getStringValue();
		}
		testNode = currentVideoFeed.getChildListItemByKey(FEEDS_PL_PAID);
		if ( testNode != null) {
			paid = testNode.getBooleanValue();
		}
		
		VideoGalleryFeedDataObject.Key videoKey = new VideoGalleryFeedDataObject.Key();
		videoKey.id = categoryId;
		// There is no check for 0 here, so a missing categoryId becomes the empty string and is
		// used both as the key and in the URL.
		videoGalleryFeed = (VideoGalleryFeedDataObject) application.getDataSatellite().locateObject(videoKey);
		videoGalleryFeed.setTitle(displayName);
		
		videoGalleriesUrl = videoGalleriesUrl.replace("%@", categoryId);
		
		videoGalleryFeed.setUrl(videoGalleriesUrl);
		videoGalleryFeed.setIsPaid(paid);
		videoGalleryFeed.prepare();
		
		return videoGalleryFeed;
	}
	
	
	
	/**
	 * Stores the fullscreen-banner swipe count, then parses only the first service branch found,
	 * and publishes the resulting map when it holds at least one ad.
	 */
	private void parseAds(PListTreeNode adsNode) {
		
		if (adsNode == null) 
			return;
		
		Map<String, AdDataObject> adsList = new HashMap<String, AdDataObject>();
		
		PListTreeNode countOfSwipesToShowFullscreenBanner = adsNode.getChildItemByPath("countOfSwipesToShowFullscreenBanner");
		if (countOfSwipesToShowFullscreenBanner != null) {
			// getIntegerValue is unboxed into an int, so it is stored through the int setter.
			int value = countOfSwipesToShowFullscreenBanner.getIntegerValue();
			setConfigSettingsResource("pl__Ads_countOfSwipesToShowFullscreenBanner", value);
		}
		
		// Only one ad service is used: CXense, then AdOcean, then DoubleClick, then Adda
		PListTreeNode cxenseNode = adsNode.getChildItemByPath("Services/CXense");
		if (cxenseNode != null) {
			parseCXenseAds(cxenseNode, adsList);
		} else {		
			PListTreeNode adOceanNode = adsNode.getChildItemByPath("Services/AdOcean");
			if (adOceanNode != null) {
				parseAdOceanAds(adOceanNode, adsList);
			} else {
				PListTreeNode adDBClickNode = adsNode.getChildItemByPath("Services/DoubleClick");
				if (adDBClickNode != null) {
					parseDoubleClickAds(adDBClickNode, adsList);
				} else {
					PListTreeNode addNode = adsNode.getChildNode();
					// The key-based fallback is used only when the first child of the Ads node has
					// a key starting with Ad.
					if (addNode != null && ( addNode.key != null) && addNode.key.startsWith("Ad")) {
						parseAddaAds(adsNode, adsList);
					}
				}
			}
		}
		
		// An empty result leaves the content object's ad map as the earlier clear left it, and
		// updateAds treats a null map as nothing to do.
		if (adsList != null && adsList.size() > 0) {
			configurationContentObject.setAdsList(adsList);
		}
	}
	
	/**
	 * An ad entry needs both Id and sizeId; without either, nothing is added to the map.
	 */
	private void parseOneAddaAd(PListTreeNode adsNode, Map<String, AdDataObject> adsList) {
		String nodeName = adsNode.key;
		
		PListTreeNode idNode = adsNode.getChildListItemByKey("Id");
		PListTreeNode sizeIdNode = adsNode.getChildListItemByKey("sizeId");
		
		if (idNode != null && sizeIdNode != null) {
			String id = idNode.getStringValue();
			String sizeId = sizeIdNode.getStringValue();
			
			AddaAdDataObject.Key key = new AddaAdDataObject.Key(id, sizeId);

			AddaAdDataObject ad = (AddaAdDataObject) application.getDataSatellite().locateObject(key);
			
			ad.prepare();
			
			// The map is keyed by the entry's own key, so a later entry with the same key replaces
			// an earlier one.
			adsList.put(nodeName, ad);
		}
	}
	
	/**
	 * Nothing is parsed unless adServerUrl is present with a non-null string value.
	 */
	private void parseAddaAds(PListTreeNode adsNode, Map<String, AdDataObject> adsList) {
		PListTreeNode serverUrl = adsNode.getChildItemByPath("adServerUrl");
		if (serverUrl != null && serverUrl.getStringValue() != null) {
			setConfigSettingsResource("pl__Ads_adServerUrl", serverUrl.getStringValue());
			
			PListTreeNode curr = adsNode.getChildNode();

			while (curr != null) {

				String key = curr.key;
				// startsWith is case-sensitive, so the lowercase adServerUrl key is not treated as
				// an ad.
				if (key != null && key.startsWith("Ad")) {
					parseOneAddaAd(curr, adsList);
				}
				curr = curr.next;
			}
		}
	}
	
	/**
	 * Without an App id no ads are parsed; with one, its value is cast to String and stored as a
	 * setting.
	 */
	private void parseDoubleClickAds(PListTreeNode node, Map<String, AdDataObject> adsList) {
		PListTreeNode appIdNode = node.getChildListItemByKey("App id");
		if (appIdNode != null) {
			String appId = (String)appIdNode.value;
			setConfigSettingsResource("pl__Ads_Services_DoubleClick_App_id", appId);

			// Every child is passed on, including the App id entry itself; parseOneDoubleClick
			// ignores children that are not dictionaries.
			for (PListTreeNode childNode = node.getChildNode(); childNode != null; childNode = childNode.next) {
				parseOneDoubleClick(childNode, adsList);
			}
		}
	}
	
	/**
	 * Collects size and Id from one dictionary node, and locates and prepares an ad keyed by Id
	 * and the node's key when Id is non-empty.
	 */
	private void parseOneDoubleClick(PListTreeNode node, Map<String, AdDataObject> adsList) {
		// only dictionary nodes (type 0) describe an ad
		if (node.type == PListTreeNode.TYPE_NODE_DICT) {
			String nodeName = node.key;
			String adsId = "";
			AdSizeRecord adSize = null;
			if (nodeName != null) {
				for (PListTreeNode currNode = node.getChildNode(); currNode != null; currNode = currNode.next) {
					// Every child of an ad dictionary is expected to have a key, since equals is
					// called on it.
					if (currNode.key.equals("size")) {
						// size is given as "{width,height}"
						String size = currNode.getStringValue(); 
						// For example, {320,50} becomes 320,50 and splits into width 320 and
						// height 50.
						size = size.replace("{", "");
						size = size.replace("}", "");
						String sizeArr[] = size.split(",");
						if (sizeArr.length > 0) {
							Integer sizeW = Integer.parseInt(sizeArr[0]);
							Integer sizeH = Integer.parseInt(sizeArr[1]);
							if (sizeW != null && sizeH != null) {
								adSize = new AdSizeRecord(sizeW, sizeH);
							}
						}
					}
					if (currNode.key.equals("Id")) {
						adsId = currNode.getStringValue();
					}
				}
			}
			
			// Without an Id the entry is skipped even when a size was read.
			if (adsId != null && !adsId.equals("")) {
				
				GoogleDBCAdDataObject dbAd = (GoogleDBCAdDataObject) application.getDataSatellite().locateObject(new GoogleDBCAdDataObject.Key(adsId, nodeName));
				
				if (adSize != null) {
					dbAd.setSize(adSize);
				}
				
				dbAd.prepare();
				// put keys by node name, so an ad with a repeated name replaces the earlier one.
				adsList.put(nodeName, dbAd);
			}
			
			
		}
	}
	
	/**
	 * The server URL setting is written only when adServerUrl exists, and ads are parsed only in
	 * that case.
	 */
	private void parseAdOceanAds(PListTreeNode adOceanNode, Map<String, AdDataObject> adsList) {
		PListTreeNode adServerUrlNode = adOceanNode.getChildListItemByKey("adServerUrl");
		if (adServerUrlNode != null) {
			String serverUrl = (String)adServerUrlNode.value;
			setConfigSettingsResource("pl__Ads_Services_AdOcean_adServerUrl", serverUrl);
			
			for (PListTreeNode childNode = adOceanNode.getChildNode(); childNode != null; childNode = childNode.next) {
				parseOneAdOcean(childNode, adsList);
			}
		}
	}
	
	private void parseOneAdOcean(PListTreeNode node, Map<String, AdDataObject> adsList) {
		String source = "ConfigurationDataObject method parseOneAd()"; 
		if (node.type == PListTreeNode.TYPE_NODE_DICT) {
			String nodeName = node.key;
			// The first child of the dictionary is taken as the ad id, whatever its key.
			PListTreeNode idNode = node.getChildNode();
			AppUtils.assertNotNull(idNode, source);
			String adsId = idNode.getStringValue();
			
			if (adsId != null && !adsId.equals("")) {
				AdOceanAdDataObject adOcean = (AdOceanAdDataObject) application.getDataSatellite().locateObject(new AdOceanAdDataObject.Key(adsId, nodeName));
				adOcean.prepare();
				adsList.put(nodeName, adOcean);
			}
		}
	}
	
	/**
	 * Stores the Referer, User-Agent and server URL settings, then parses each dictionary child as
	 * one ad.
	 */
	private void parseCXenseAds(PListTreeNode cxenseNode, Map<String, AdDataObject> adsList) {
		PListTreeNode adServerUrlNode = cxenseNode.getChildListItemByKey("adServerUrl");

		PListTreeNode refererNode = cxenseNode.getChildListItemByKey("Referer");
		PListTreeNode userAgentNode = cxenseNode.getChildListItemByKey("User-Agent");

		try {
			// Both values are read before either setter runs, so a missing Referer or User-Agent
			// stores neither of them.
			String userAgent = (String)userAgentNode.value;
			String referer	 = (String)refererNode.value;
			setConfigSettingsResource("pl__Ads_Services_CXense_Referer", 	referer);
			setConfigSettingsResource("pl__Ads_Services_CXense_User-Agent",	userAgent);
		} catch (NullPointerException e) {
			// Referer and User-Agent are optional
		}
		
		// Without adServerUrl no ads are parsed, even when Referer and User-Agent were stored.
		if (adServerUrlNode != null) {
			String serverUrl = (String)adServerUrlNode.value;
			setConfigSettingsResource("pl__Ads_Services_CXense_adServerUrl", serverUrl);
			
			for (PListTreeNode childNode = cxenseNode.getChildNode(); childNode != null; childNode = childNode.next) {
				parseOneCXenseAd(childNode, adsList);
			}
		}
	}
	
	/**
	 * The same steps as parseOneAdOcean, but producing objects keyed by CXenseAdDataObject.Key.
	 */
	private void parseOneCXenseAd(PListTreeNode node, Map<String, AdDataObject> adsList) {
		String source = "ConfigurationDataObject method parseOneAd()"; 
		if (node.type == PListTreeNode.TYPE_NODE_DICT) {
			String nodeName = node.key;
			PListTreeNode idNode = node.getChildNode();
			AppUtils.assertNotNull(idNode, source);
			String adsId = idNode.getStringValue();
			
			if (adsId != null && !adsId.equals("")) {
				CXenseAdDataObject cxenseAd = (CXenseAdDataObject) application.getDataSatellite().locateObject(new CXenseAdDataObject.Key(adsId, nodeName));
				cxenseAd.prepare();
				adsList.put(nodeName, cxenseAd);
			}
		}
	}
	
	
	// ******************************************************************************************************
	
	
	public static class Key extends DataObject.Key {

		/**
		 * The key's identity is this id alone; equals and hashCode below both use only it.
		 */
		public String id;

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			// The exact class is compared, so an instance of a Key subclass never equals a Key.
			if (getClass() != obj.getClass()) {
				return false;
			}
			Key other = (Key) obj;
			// Two keys whose ids are both null are equal.
			if (id == null) {
				if (other.id != null) {
					return false;
				}
			} else if (!id.equals(other.id)) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			// A null id hashes to 31; otherwise the result is 31 plus the id's hash, which keeps
			// equal keys at equal hashes.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((id == null) ? 0 : id.hashCode());
			return result;
		}

	}



	/**
	 * True only when the state equals STATE_READY and there are no feeds, meaning the content
	 * object or its feed list is null, or the list is empty.
	 */
	public boolean isNeedRelocation() {
		// download failed (state 6) and no feeds were configured
		return getState() == STATE_READY && (configurationContentObject == null || 
					configurationContentObject.getFeedsList() == null || 
					configurationContentObject.getFeedsList().size() <= 0);
	}

}
