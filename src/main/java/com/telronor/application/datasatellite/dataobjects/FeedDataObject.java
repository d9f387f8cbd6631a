/*
 * Category feed data object. onInit creates or reuses the content object, and startLoad picks the
 * NDK or the HTTP path. onLoad downloads the feed URL with the per-category count filled in.
 * onProcess turns the items into located ArticleDataObjects in the update list, and onReady swaps
 * that list in. Articles are shared between feeds through the satellite, so each feed passes on
 * its paid flag and resets articles whose item changed; update runs the cycle again, getView draws
 * the feed as a row and onClick opens its category page.
 */
package com.telronor.application.datasatellite.dataobjects;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telronor.application.datasatellite.contentobjects.FeedContentObject;
import com.telronor.application.schemas.SchemaFactory;
import com.telronor.framework.R;
import com.telronor.framework.activities.SchemaActivity;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.DataObject;
import com.telronor.framework.datasatellite.interfaces.Clickable;
import com.telronor.framework.datasatellite.interfaces.Displayable;
import com.telronor.framework.loaders.DataLoader;
import com.telronor.framework.parser.NewsXmlParser;
import com.telronor.framework.parser.interfaces.RssItem;
import com.telronor.framework.schemas.ViewSchema;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A news category: its RSS feed, parsed into ArticleDataObjects. The new list is built in the
 * content object's update list and swapped in when the feed is ready.
 */
public class FeedDataObject extends BaseDataObject implements Displayable, Clickable {

	/**
	 * Equal by exact class and id, so a video gallery key with the same id names another object.
	 */
	public static class Key extends DataObject.Key {

		/**
		 * The feed's only identity, used by both equals and hashCode.
		 */
		public String id;

		@Override
		public boolean equals(Object obj) {
			if (obj == null || getClass() != obj.getClass()) {
				return false;
			}
			String otherId = ((Key) obj).id;
			// Two null ids match each other.
			return id == null ? otherId == null : id.equals(otherId);
		}

		@Override
		public int hashCode() {
			return id == null ? 0 : id.hashCode();
		}
	}

	private Key key;
	private String title;
	/** Keeps a "%s" for the number of articles to download (itemsPerCategory). */
	private String url;
	/** Format with the article id as its one argument. */
	private String articleUrl;
	private String parentId;
	/**
	 * Configuration flags set by whoever builds the feed; apart from isNodequeue and isPaid, they
	 * only affect what the getters report.
	 */
	private boolean showInFrontPage = false;
	private boolean isHotTopic = false;
	private boolean isNodequeue = false;
	private boolean isPaid = false;
	/**
	 * Number of the feed's articles meant for the front page; only stored and returned here.
	 */
	private int itemsPerFront;
	private int itemsPerCategory;
	/** Loads through the NDK loader (CUrlDocking) instead of the HTTP client. */
	private boolean nativeLoading = false;
	/**
	 * Whether rows show the unread badge; off by default.
	 */
	private boolean showUnreadArticles = false;

	/**
	 * Shared with the adapters; holds the shown list and the update list being built.
	 */
	protected FeedContentObject feedContentObject;

	/**
	 * Set by onLoad; if it is still non-null after onProcess, onReady takes the new list.
	 */
	protected transient InputStream inputStream;

	public FeedDataObject(MMAFApplication application, Key key) {
		super(application);
		this.key = key;
	}

	@Override
	public Object onInit() {
		// kept over updates, so the old list shows until the new one is ready
		if (feedContentObject == null) {
			feedContentObject = new FeedContentObject();
		}
		return feedContentObject;
	}

	@Override
	public void startLoad() {
		if (nativeLoading) {
			// The NDK path hands the same kind of load task to the threads server's NDK runner.
			getThreadsServer().runNDKLoadTask(createNewLoadTask());
		} else {
			super.startLoad();
		}
	}

	@Override
	public void onLoad() {
		// Reset first, so an exception from the loader leaves null rather than the stream of an
		// earlier load.
		inputStream = null;
		DataLoader loader = application.getDataSatellite().getDataLoader();
		// getUrl has already filled in the item count, and returns null for a feed without a URL.
		inputStream = nativeLoading ? loader.curlGetInputStreamFromUrl(getUrl()) : loader.downloadFeed(getUrl());
	}

	@Override
	public void onLoaded() {
	}

	/**
	 * Builds the update list from the feed's items, each the article located by its guid. A
	 * missing or broken feed leaves inputStream null, and onReady then keeps the old list.
	 */
	@Override
	public void onProcess() {
		if (inputStream == null) {
			return;
		}
		NewsXmlParser parser = NewsXmlParser.getInstance(application);
		Map<Integer, Object> resultMap = parser.getNodeList(inputStream);
		NodeList nodes = resultMap != null ? (NodeList) resultMap.get(NewsXmlParser.RETURN_NODELIST) : null;
		if (nodes == null) {
			// Cleared so that onReady keeps the old list when the document cannot be read.
			inputStream = null;
			return;
		}
		String category = (String) resultMap.get(NewsXmlParser.RETURN_CATEGORY);
		// The update list is cleared and refilled in place; the shown list stays untouched until
		// onReady.
		List<BaseDataObject> items = feedContentObject.getItemsListUpdate();
		items.clear();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeName().equals("item")) {
				RssItem item = parser.parseRssItem(node);
				// An item without a guid is skipped, since no article can be located without an
				// id.
				if (item.getId() == null) {
					continue;
				}
				// Every item takes the document's category, even when that is null.
				item.setCategory(category);
				ArticleDataObject.Key articleKey = new ArticleDataObject.Key();
				articleKey.id = item.getId();
				// locateObject returns the one shared article for this id, so every feed listing
				// it fills the same object.
				ArticleDataObject article = (ArticleDataObject) application.getDataSatellite().locateObject(articleKey);
				// a ready article whose item changed loads its full content again
				if (article.getState() == STATE_READY && item.getUpdatedTimeStamp() != null
						&& !item.getUpdatedTimeStamp().equals(article.getUpdatedTimeStamp())) {
					// Only a non-null timestamp that differs resets the article; an item without a
					// timestamp leaves the ready content alone.
					article.setState(STATE_NOT_INITIALIZED);
				}
				// an article other feeds list too keeps the paid flag any of them gave it
				article.setData(item, articleUrl, isPaid || article.isPaid());
				// A guid listed twice in one feed adds the same article twice.
				items.add(article);
			}
		}
	}

	/**
	 * A feed with a URL that gave nothing readable keeps its old list; feeds built without a URL
	 * (favourites, local search, hot topics) always take their new list.
	 */
	@Override
	public void onReady() {
		if (inputStream != null || url == null) {
			feedContentObject.setItemsList(isNodequeue);
		}
	}

	/**
	 * Loads the feed again if it is not loading now.
	 */
	public void update() {
		// A feed in any other state, such as mid-load, is left alone, so repeated calls do not
		// start parallel loads.
		if (getState() == STATE_NOT_INITIALIZED || getState() == STATE_READY) {
			setState(STATE_NOT_INITIALIZED);
			prepare();
		}
	}

	/**
	 * Starts every article of the list, so that their content is there offline.
	 */
	public void prepareAllArticles() {
		if (feedContentObject != null) {
			for (BaseDataObject item : feedContentObject.getItemsList()) {
				item.prepare();
			}
		}
	}

	public int getArticlesCount() {
		// Returns 0 until onInit has created the content object.
		return feedContentObject != null ? feedContentObject.getItemsList().size() : 0;
	}

	public ArticleDataObject getArticleByIndex(int index) {
		// Requires onInit to have run and an index from 0 to getArticlesCount() - 1.
		return (ArticleDataObject) feedContentObject.getItemsList().get(index);
	}

	public int getArticleIndex(ArticleDataObject article) {
		return feedContentObject != null ? feedContentObject.getItemsList().indexOf(article) : -1;
	}

	/**
	 * @return the number of unread articles, or -1 before the feed has content
	 */
	public int getUnreadArticles() {
		// For example, five articles with two read give 3; an empty list gives 0, not -1.
		int result = -1;
		if (feedContentObject != null) {
			result = 0;
			for (BaseDataObject item : feedContentObject.getItemsList()) {
				if (item instanceof ArticleDataObject && !((ArticleDataObject) item).getIsRead()) {
					result++;
				}
			}
		}
		return result;
	}

	/**
	 * A listitem_feeds row: the title, and the unread count when it is to be shown.
	 */
	@Override
	public View getView(Context context, Object owner, View convertView, int flags) {
		View row = convertView;
		if (row == null || !(row.getTag() instanceof FeedViewHolder)) {
			LayoutInflater inflater = (LayoutInflater) application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.listitem_feeds, null);
			row.setTag(new FeedViewHolder(row));
		}
		FeedViewHolder holder = (FeedViewHolder) row.getTag();
		holder.title.setText(title != null ? title : "");
		int unread = getUnreadArticles();
		// A count of 0 or -1 hides the badge, as does showUnreadArticles being off.
		if (showUnreadArticles && unread > 0) {
			holder.unread.setText(String.valueOf(unread));
			holder.unread.setVisibility(View.VISIBLE);
		} else {
			holder.unread.setVisibility(View.GONE);
		}
		return row;
	}

	class FeedViewHolder extends ViewHolder {
		final TextView title;
		final TextView unread;

		FeedViewHolder(View row) {
			title = (TextView) row.findViewById(R.id.title);
			unread = (TextView) row.findViewById(R.id.tvUnread);
		}
	}

	/**
	 * Opens the category page of this feed, with all its articles, in the same activity.
	 */
	@Override
	public void onClick(SchemaActivity schemaActivity, BaseAdapter adapter, int position) {
		// A null activity makes the click do nothing.
		if (schemaActivity != null) {
			Bundle arguments = new Bundle();
			arguments.putString("FeedId", getId());
			arguments.putBoolean("showAllArticles", true);
			// The category schema replaces the current one in the same activity, and updateContent
			// fills it; no new activity is started.
			ViewSchema newSchema = SchemaFactory.getSchema(schemaActivity, "MMFCategoryFeedViewControllerLoader", arguments);
			schemaActivity.setSchema(newSchema);
			newSchema.updateContent();
		}
	}

	public Key getSelfKey() {
		return key;
	}

	public String getId() {
		return key.id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The feed's URL with the download count filled in.
	 */
	public String getUrl() {
		// For example, "feed?count=%s" with itemsPerCategory 20 gives "feed?count=20"; every %s is
		// replaced. A null URL stays null, which onReady reads as a feed without a URL.
		return url != null ? url.replace("%s", String.valueOf(itemsPerCategory)) : null;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setArticleUrl(String articleUrl) {
		this.articleUrl = articleUrl;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public boolean getShowInFrontPage() {
		return showInFrontPage;
	}

	public void setShowInFrontPage(boolean showInFrontPage) {
		this.showInFrontPage = showInFrontPage;
	}

	public boolean getIsHotTopic() {
		return isHotTopic;
	}

	public void setIsHotTopic(boolean isHotTopic) {
		this.isHotTopic = isHotTopic;
	}

	public void setIsNodequeue(boolean isNodequeue) {
		this.isNodequeue = isNodequeue;
	}

	public void setIsPaid(boolean isPaid) {
		this.isPaid = isPaid;
	}

	public boolean getIsPaid() {
		return isPaid;
	}

	public int getItemsPerFront() {
		return itemsPerFront;
	}

	public void setItemsPerFront(int itemsPerFront) {
		this.itemsPerFront = itemsPerFront;
	}

	/**
	 * Read only through getUrl, so a new value takes effect on the next load.
	 */
	public void setItemsPerCategory(int itemsPerCategory) {
		this.itemsPerCategory = itemsPerCategory;
	}

	/**
	 * Checked both in startLoad and in onLoad, so a change during a load can split the two paths.
	 */
	public void setNativeLoading(boolean nativeLoading) {
		this.nativeLoading = nativeLoading;
	}

	public void setShowUnreadArticles(boolean showUnreadArticles) {
		this.showUnreadArticles = showUnreadArticles;
	}
}
