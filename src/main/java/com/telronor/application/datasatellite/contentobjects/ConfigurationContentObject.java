/*
 * Holds the parsed app configuration: feeds, ads keyed by id, tabs, gallery and video gallery
 * feeds, hot topics, breaking news, subscription products and the value set through
 * setAndroidPublickKey. parseTabs turns a property-list tree of tab entries into TabInstance
 * records and appends those not already present. clear empties only the feeds, ads and tabs.
 * Getters return the live collections, so callers share them with this object. Only the feeds list
 * accessors are synchronized.
 */
package com.telronor.application.datasatellite.contentobjects;

import com.telronor.application.billing.SubscriptionProduct;
import com.telronor.application.datasatellite.dataobjects.AdDataObject;
import com.telronor.application.datasatellite.dataobjects.BreakingNewsFeedDataObject;
import com.telronor.application.datasatellite.dataobjects.FeedDataObject;
import com.telronor.application.datasatellite.dataobjects.GalleryFeedDataObject;
import com.telronor.application.datasatellite.dataobjects.HotTopicsSetDataObject;
import com.telronor.application.datasatellite.dataobjects.VideoGalleryFeedDataObject;
import com.telronor.framework.parser.PListTreeNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigurationContentObject implements Serializable {
	
	/**
	 * One tab from the configuration. Equality and hash use only the enclosing object, categoryId
	 * and className, so two tabs with the same class and category are duplicates even if icon,
	 * title or URL differ.
	 */
	public class TabInstance implements Serializable {
		private static final long serialVersionUID = 6370383304933615065L;
		
		public String className = "";
		public Boolean receiveRemoteNotification = false;
		public String categoryId = "";
		public String icon = "";
		public String nonLocalizedTitle = "";
		public Boolean showAllArticles =false;
		public String url = "";
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// The outer class does not override equals or hashCode, so tabs from two different
			// configuration objects never compare equal.
			result = prime * result + getOuterType().hashCode();
			result = prime * result
					+ ((categoryId == null) ? 0 : categoryId.hashCode());
			result = prime * result
					+ ((className == null) ? 0 : className.hashCode());
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			TabInstance other = (TabInstance) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (categoryId == null) {
				if (other.categoryId != null)
					return false;
			} else if (!categoryId.equals(other.categoryId))
				return false;
			if (className == null) {
				if (other.className != null)
					return false;
			} else if (!className.equals(other.className))
				return false;
			return true;
		}
		private ConfigurationContentObject getOuterType() {
			return ConfigurationContentObject.this;
		}
	}
	
	private List<FeedDataObject> feedsList = new ArrayList<FeedDataObject>();
	private Map<String, AdDataObject> adsList = new HashMap<String, AdDataObject>();
	private List<TabInstance> tabsList = new ArrayList<TabInstance>();
	private GalleryFeedDataObject galleryFeed = null;
	private List<VideoGalleryFeedDataObject> videoGalleryFeedsList = new ArrayList<VideoGalleryFeedDataObject>();
	private HotTopicsSetDataObject hotTopicsSet = null;
	private BreakingNewsFeedDataObject breakingNewsFeed = null;
	/**
	 * Stays null until clearSubscriptionProducts or addSubscriptionProduct creates it;
	 * getSubsctiptionProductsCount treats null as zero.
	 */
	private ArrayList<SubscriptionProduct> subsctiptionProducts = null;
	private String androidPublickKey = null;
	
	private static final String TAB_ITEM_CLASS = "Class";
	private static final String TAB_ITEM_CLASSLOADER = "ClassLoader";
	private static final String TAB_ITEM_RECEIVERNOT = "receiveRemoteNotification";
	private static final String TAB_ITEM_CATEGORYID = "categoryId";
	private static final String TAB_ITEM_ICON = "icon";
	private static final String TAB_ITEM_TITLE = "nonLocalizedTitle";
	private static final String TAB_ITEM_SHOEALLARTICLES = "showAllArticles";
	private static final String TAB_ITEM_URL = "URL";

	public HotTopicsSetDataObject getHotTopicsSet() {
		return hotTopicsSet;
	}

	public void setHotTopicsSet(HotTopicsSetDataObject hotTopicsSet) {
		this.hotTopicsSet = hotTopicsSet;
	}
	
	public void setTabsList(ArrayList<TabInstance> tabsList) {
		this.tabsList = tabsList;
	}
	
	public List<TabInstance> getTabsList() {
		return tabsList;
	}
	
	public void setBreakingNewsFeed(BreakingNewsFeedDataObject breakingNewsFeed) {
		this.breakingNewsFeed = breakingNewsFeed;
	}
	
	public BreakingNewsFeedDataObject getBreakingNewsFeed() {
		return breakingNewsFeed;
	}
	
	public GalleryFeedDataObject getGalleryFeed() {
		return galleryFeed;
	}

	public void setGalleryFeed(GalleryFeedDataObject galleryFeed) {
		this.galleryFeed = galleryFeed;
	}

	public List<VideoGalleryFeedDataObject> getVideoGalleryFeedsList() {
		return videoGalleryFeedsList;
	}

	public void setVideoGalleryFeedsList(
			List<VideoGalleryFeedDataObject> videoGalleryFeedsList) {
		this.videoGalleryFeedsList = videoGalleryFeedsList;
	}
	
	public void setAndroidPublickKey(String key) {
		this.androidPublickKey = key;
	}
	
	public String getAndroidPublickKey() {
		return androidPublickKey;
	}
	
	
	/**
	 * Linear scan that returns true at the first tab whose className equals tabClass exactly.
	 */
	public  Boolean tabExists(String tabClass) {
		for (TabInstance tab: tabsList) {
			if (tab.className.equals(tabClass)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a new list of the feeds whose parent id equals currfeedId, skipping feeds with no
	 * parent id; when none match, the list is empty.
	 */
	public List<FeedDataObject> getNestedCategories(String currfeedId) {
		List<FeedDataObject> result = new ArrayList<FeedDataObject>();
		for (FeedDataObject feed : feedsList) {
			if (feed.getParentId() != null && feed.getParentId().equals(currfeedId))  {
				result.add(feed);
			}
		}
		return result;
	}

	public synchronized void setFeedsList(List<FeedDataObject> feedsList) {
		this.feedsList = feedsList;
	}

	public synchronized List<FeedDataObject> getFeedsList() {
		return feedsList;
	}
	
	public void setAdsList(Map<String, AdDataObject> adsList) {
		this.adsList = adsList;
	}
	
	public Map<String, AdDataObject> getAdsList() {
		return adsList;
	}
	
	/**
	 * Returns null for an unknown id, as HashMap.get does.
	 */
	public AdDataObject getAddForId(String id) {
		return adsList.get(id);
	}
	
	/**
	 * Creates the list if needed, so later adds and the count work on an empty, non-null list.
	 */
	public void clearSubscriptionProducts() {
		if (subsctiptionProducts == null) {
			subsctiptionProducts = new ArrayList<SubscriptionProduct>();
		}
		subsctiptionProducts.clear();
	}
	
	public void addSubscriptionProduct(SubscriptionProduct product) {
		if (subsctiptionProducts == null) {
			subsctiptionProducts = new ArrayList<SubscriptionProduct>();
		}
		subsctiptionProducts.add(product);
	}
	
	public int getSubsctiptionProductsCount() {
		return (subsctiptionProducts != null) ? subsctiptionProducts.size() : 0;
	}
	
	/**
	 * Throws NullPointerException if the list was never created, and IndexOutOfBoundsException for
	 * an index outside 0 to count minus 1.
	 */
	public SubscriptionProduct getSubsctiptionProduct(int index) {
		return subsctiptionProducts.get(index);
	}
	
	public void parseTabs(PListTreeNode tabsTree) {
		// Walks the sibling nodes through next, starting at the first child; each sibling
		// describes one tab.
		for(PListTreeNode oneTabTree = tabsTree.getChildNode(); oneTabTree != null; oneTabTree = oneTabTree.next) {
			TabInstance tabInstence = new TabInstance();
			// The node the tab's keys are read from: the tab, or a politics tab's first sub item
			PListTreeNode tabTree = oneTabTree;
			PListTreeNode testNode = tabTree.getChildListItemByKey(TAB_ITEM_CLASS);
			if(testNode != null)
			{
				// The politics tab is replaced by its first sub item
				if(testNode.getStringValue().equals("MMFPoliticsViewController"))
				{
					try
					{
						PListTreeNode subItems = oneTabTree.getChildItemByPath("SubItems");
						// The loop then goes on with the entries after the politics tab.
						tabTree = subItems.getChildNode();
						testNode = tabTree.getChildListItemByKey(TAB_ITEM_CLASS);
					}
					catch (NullPointerException ex)
					{
						// A politics tab without a sub item is skipped; the tabs after it are still
						// parsed.
						ex.printStackTrace();
						continue;
					}
				}
			}
			// With no Class key, the ClassLoader key supplies the class name; a tab with neither
			// key is skipped.
			if (testNode == null) testNode = tabTree.getChildListItemByKey(TAB_ITEM_CLASSLOADER);
			if (testNode != null) {
				tabInstence.className = testNode.getStringValue();
				// Each optional key replaces its default only when present, so a missing key keeps
				// the empty string or false from TabInstance.
				testNode = tabTree.getChildListItemByKey(TAB_ITEM_RECEIVERNOT);
				if (testNode != null) tabInstence.receiveRemoteNotification = testNode.getBooleanValue();
				testNode = tabTree.getChildListItemByKey(TAB_ITEM_CATEGORYID);
				if (testNode != null) tabInstence.categoryId = testNode.getStringValue();
				testNode = tabTree.getChildListItemByKey(TAB_ITEM_ICON);
				if (testNode != null) tabInstence.icon = testNode.getStringValue();
				testNode = tabTree.getChildListItemByKey(TAB_ITEM_TITLE);
				if (testNode != null) tabInstence.nonLocalizedTitle = testNode.getStringValue();
				testNode = tabTree.getChildListItemByKey(TAB_ITEM_SHOEALLARTICLES);
				if (testNode != null) tabInstence.showAllArticles = testNode.getBooleanValue();
				testNode = tabTree.getChildListItemByKey(TAB_ITEM_URL);
				if (testNode != null) tabInstence.url = testNode.getStringValue();
				// contains uses TabInstance.equals, so parsing the same tree twice adds nothing
				// and the first tab with a given class and category is kept.
				if (!getTabsList().contains(tabInstence))getTabsList().add(tabInstence);
			}
		}
	}

	/**
	 * Subscription products, gallery, video gallery feeds, hot topics, breaking news and the key
	 * keep their values.
	 */
	public void clear() {
		feedsList.clear();
		adsList.clear();
		tabsList.clear();
	}
}
