/*
 * Article data object taken through the satellite's init, load, process and ready steps. A feed's
 * setData fills it from an RSS item and sets the article URL. onLoad downloads the article XML;
 * onProcess parses it, merges the matching item over the fields, then downloads and saves the
 * image. The merged fields drive getView, which builds a listitem_news row with a cached
 * thumbnail, read marker and paid label. They also drive onClick, which builds the extras for the
 * article page or the purchase dialog.
 */
package com.telronor.application.datasatellite.dataobjects;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telronor.application.NewsApplication;
import com.telronor.application.billing.SubscriptionController;
import com.telronor.application.datasatellite.NewsDataSatellite;
import com.telronor.application.datasatellite.adapters.CategoryFeedPageAdapter;
import com.telronor.application.datasatellite.adapters.FrontPageAdapter;
import com.telronor.application.schemas.ArticlesSchema;
import com.telronor.application.utils.ActivityUtils;
import com.telronor.framework.R;
import com.telronor.framework.activities.SchemaActivity;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.DataObject;
import com.telronor.framework.datasatellite.interfaces.Clickable;
import com.telronor.framework.datasatellite.interfaces.Displayable;
import com.telronor.framework.datasatellite.interfaces.Hierarchical;
import com.telronor.framework.loaders.ImageLoader;
import com.telronor.framework.parser.NewsXmlParser;
import com.telronor.framework.parser.interfaces.RssItem;
import com.telronor.framework.schemas.ViewSchema;
import com.telronor.framework.utils.DisplayUtils;

import java.io.InputStream;
import java.util.Comparator;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One article. Its feed fills it from the RSS item; loading fetches the full article by id from the
 * article URL and its image into the picture cache.
 */
public class ArticleDataObject extends BaseDataObject implements Displayable, Clickable {

	/**
	 * Equal by exact class and id.
	 */
	public static class Key extends DataObject.Key {

		/**
		 * The article's only identity; equals and hashCode look at nothing else.
		 */
		public String id;

		@Override
		public boolean equals(Object obj) {
			if (obj == null || getClass() != obj.getClass()) {
				return false;
			}
			String otherId = ((Key) obj).id;
			// Two null ids match each other; the class check keeps keys of different classes apart
			// even with the same id.
			return id == null ? otherId == null : id.equals(otherId);
		}

		@Override
		public int hashCode() {
			return id == null ? 0 : id.hashCode();
		}
	}

	/**
	 * Newest first, by the articles' epoch-millisecond dates.
	 */
	public static class DateComparator implements Comparator<BaseDataObject> {
		@Override
		public int compare(BaseDataObject a, BaseDataObject b) {
			// Both arguments are cast to ArticleDataObject, so the sorted list must hold only
			// articles.
			long dateA = ((ArticleDataObject) a).longTimeStamp;
			long dateB = ((ArticleDataObject) b).longTimeStamp;
			// Later dates sort first: with a at 1000 and b at 2000 the result is 1, so b comes
			// before a. Comparing instead of subtracting keeps large differences from overflowing
			// an int.
			return dateA < dateB ? 1 : (dateA > dateB ? -1 : 0);
		}
	}

	private Key key;
	private String title;
	private String link;
	private String description;
	/**
	 * Epoch milliseconds; an item giving 0 leaves the old value in place.
	 */
	private long longTimeStamp;
	/**
	 * The date string shown in rows; FeedDataObject compares it with each new item to detect
	 * changed articles.
	 */
	private String updatedTimeStamp;
	private String author;
	private String content;
	private String imageUrl;
	/**
	 * Replaced whole when an item brings a map, never merged.
	 */
	private Map<String, String> related;
	private String category;
	/**
	 * These flags are local state that fill never touches, so refreshing from a feed keeps them.
	 */
	private boolean isFavorite = false;
	private boolean isRead = false;
	private boolean isPaid = false;
	/** Format with the article id as its one argument; null when no feed has set it. */
	private String articleUrl;

	/**
	 * Set by onLoad and consumed then cleared by onProcess; transient, so it is left out of
	 * serialization.
	 */
	private transient InputStream inputStream = null;
	/**
	 * The 100x100 list thumbnail, built on first use and cleared whenever a new image is saved.
	 */
	private transient BitmapDrawable thumb = null;

	public ArticleDataObject(MMAFApplication application, Key key) {
		super(application);
		this.key = key;
	}

	/**
	 * Fills the article from its feed's item. Values the item lacks keep what the article had.
	 */
	public void setData(RssItem item, String articleUrl, boolean isPaid) {
		// Unlike the item fields, articleUrl and isPaid are always overwritten, even with null or
		// false.
		fill(item);
		this.articleUrl = articleUrl;
		this.isPaid = isPaid;
	}

	private void fill(RssItem item) {
		// For example, an item with a title but no link changes the title and keeps the old link.
		title = or(item.getTitle(), title);
		link = or(item.getLink(), link);
		description = or(item.getDescription(), description);
		updatedTimeStamp = or(item.getUpdatedTimeStamp(), updatedTimeStamp);
		author = or(item.getAuthor(), author);
		content = or(item.getContent(), content);
		imageUrl = or(item.getImageUrl(), imageUrl);
		category = or(item.getCategory(), category);
		if (item.getRelated() != null) {
			related = item.getRelated();
		}
		if (item.getLongTimeStamp() != 0) {
			longTimeStamp = item.getLongTimeStamp();
		}
	}

	private static String or(String value, String old) {
		return value != null ? value : old;
	}

	@Override
	public Object onInit() {
		return null;
	}

	@Override
	public void onLoad() {
		inputStream = null;
		String url = articleUrl;
		// A null or empty feed URL falls back to the pl__ServerSide_articleContent resource, whose
		// %@ placeholder becomes the %1$s that String.format fills with the id.
		if (url == null || url.equals("")) {
			// an article no feed has filled, such as a related one
			url = application.getDataSatellite().getResource("pl__ServerSide_articleContent").replace("%@", "%1$s");
		}
		// An empty URL leaves inputStream null, so onProcess skips parsing and keeps what the feed
		// gave.
		if (!url.equals("")) {
			inputStream = application.getDataSatellite().getDataLoader().downloadFeed(String.format(url, getId()));
		}
	}

	@Override
	public void onLoaded() {
	}

	/**
	 * Takes the item with this article's id from the downloaded article, then saves the image. A
	 * failed download keeps what the feed gave.
	 */
	@Override
	public void onProcess() {
		if (inputStream != null) {
			NewsXmlParser parser = NewsXmlParser.getInstance(application);
			Map<Integer, Object> resultMap = parser.getNodeList(inputStream);
			// A null result map or a missing node list ends the loop before its first pass.
			NodeList nodes = resultMap != null ? (NodeList) resultMap.get(NewsXmlParser.RETURN_NODELIST) : null;
			for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeName().equals("item")) {
					RssItem item = parser.parseRssItem(node);
					// An item without an id is taken as this article; otherwise only an exact id
					// match is merged, and the loop stops at the first one.
					if (item.getId() == null || item.getId().equals(getId())) {
						String category = (String) resultMap.get(NewsXmlParser.RETURN_CATEGORY);
						// The document's category overrides the item's unless it is empty; a null
						// one is passed on, and fill then keeps the old category.
						if (!"".equals(category)) {
							item.setCategory(category);
						}
						fill(item);
						break;
					}
				}
			}
			// Dropped after parsing, so a later process pass without a new load does not parse the
			// same stream again.
			inputStream = null;
		}
		// The image is fetched here too, so it sits in the picture cache for offline rows;
		// clearing thumb makes the next list row rebuild it from the new file.
		if (imageUrl != null && !imageUrl.equals("")) {
			ImageLoader loader = ((NewsDataSatellite) application.getDataSatellite()).getImageLoader(imageUrl);
			loader.download();
			loader.save();
			thumb = null;
		}
	}

	@Override
	public void onReady() {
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

	public String getLink() {
		return link;
	}

	public String getDescription() {
		return description;
	}

	public long getLongTimeStamp() {
		return longTimeStamp;
	}

	public String getUpdatedTimeStamp() {
		return updatedTimeStamp;
	}

	public String getAuthor() {
		return author;
	}

	public String getContent() {
		return content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public Map<String, String> getRelated() {
		return related;
	}

	public String getCategory() {
		return category;
	}

	public boolean getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public boolean getIsRead() {
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

	public boolean isPaid() {
		return isPaid;
	}

	/**
	 * Paid articles need a valid subscription, as in onClick and the paid label.
	 */
	private boolean isLocked() {
		return isPaid && !SubscriptionController.getSubscriptionValid();
	}

	/**
	 * Opens the article page over the feed the adapter shows it under; a paid article without a
	 * valid subscription opens the purchase dialog with the same extras, which the billing screens
	 * hand on to the article page after a purchase.
	 */
	@Override
	public void onClick(SchemaActivity schemaActivity, BaseAdapter adapter, int position) {
		Bundle extras = new Bundle();
		String feedId = null;
		// Lists that know each row's parent give the feed directly; any other adapter falls back
		// to the activity's intent extras.
		if (adapter instanceof Hierarchical) {
			Object parent = ((Hierarchical) adapter).getParentFor(position);
			if (parent instanceof FeedDataObject) {
				feedId = ((FeedDataObject) parent).getId();
			}
		} else if (schemaActivity.getIntent().getExtras() != null) {
			// a related article, opened from the article page; its parent is the feed article of
			// the page shown, which a swipe may have changed since these extras
			Bundle current = schemaActivity.getIntent().getExtras();
			feedId = current.getString("FeedId");
			ViewSchema schema = schemaActivity.getCurrentSchema();
			// With an ArticlesSchema showing, the parent is the article it shows now; otherwise it
			// is the ArticleId the activity was started with.
			extras.putString("ParentArticleId", schema instanceof ArticlesSchema
					? ((ArticlesSchema) schema).getCurrentOneArticleSchema().getParentArticle().getId() : current.getString("ArticleId"));
		}
		// Only a FrontPageAdapter can mark breaking news; it is asked with this article and the
		// row position.
		boolean isBreakingNews = adapter instanceof FrontPageAdapter
				&& ((FrontPageAdapter) adapter).getShowBreakingNewsArticle(this, position);
		if (isBreakingNews && position == 1) {
			// the breaking news article itself, which the front page puts at index 1
			feedId = BreakingNewsFeedDataObject.BREAKING_NEWS_FEED_ID;
		}
		extras.putString("FeedId", feedId);
		extras.putString("ArticleId", getId());
		// Only a category page adapter passes its show-all setting; every other list sends false.
		extras.putBoolean("showAllArticles", adapter instanceof CategoryFeedPageAdapter
				&& ((CategoryFeedPageAdapter) adapter).getShowAllArticles());
		extras.putBoolean("isBreakingNews", isBreakingNews);
		// The lock is checked at click time against the current subscription, so the same row
		// opens directly once a subscription is valid.
		if (isLocked()) {
			((NewsApplication) application).showPurchaseDialog(extras);
		} else {
			ActivityUtils.startArticleActivity(schemaActivity, extras);
		}
	}

	/**
	 * flags: 0 a list row, 1 the front page's first cell, 2 the breaking news cell; both cells show
	 * the image across the row, and breaking news has a red title.
	 */
	@Override
	public View getView(Context context, Object owner, View convertView, int flags) {
		View row = convertView;
		// A recycled row inflated for another object type carries a different holder, so a new row
		// is inflated instead.
		if (row == null || !(row.getTag() instanceof ArticleViewHolder)) {
			LayoutInflater inflater = (LayoutInflater) application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.listitem_news, null);
			row.setTag(new ArticleViewHolder(row));
		}
		ArticleViewHolder holder = (ArticleViewHolder) row.getTag();

		holder.title.setText(title != null ? title : "");
		// Non-breaking rows get back the colours the layout gave the title, because a recycled row
		// may still be red.
		holder.title.setTextColor(flags == 2 ? ColorStateList.valueOf(Color.RED) : holder.titleColors);
		holder.date.setText(updatedTimeStamp != null ? updatedTimeStamp : "");

		BitmapDrawable image = null;
		if (imageUrl != null && !imageUrl.equals("")) {
			ImageLoader loader = ((NewsDataSatellite) application.getDataSatellite()).getImageLoader(imageUrl);
			// List rows use the thumbnail cached on the article; the two wide cells ask the loader
			// each time for a display-width image scaled proportionally.
			if (flags == 0) {
				if (thumb == null) {
					thumb = loader.getThumbnail(100, 100);
				}
				image = thumb;
			} else {
				image = loader.getThumbnail(application.getResources().getDisplayMetrics().widthPixels, DisplayUtils.PROPORTIONAL);
			}
		}
		holder.image.setImageDrawable(image);
		// With no image URL, or a null thumbnail, the image view is removed from the layout
		// (GONE).
		holder.image.setVisibility(image != null ? View.VISIBLE : View.GONE);

		// INVISIBLE keeps the marker's space, so read and unread rows line up.
		if (isRead) {
			holder.isRead.setImageDrawable(application.getResources().getDrawable(R.drawable.visited_article_grey));
			holder.isRead.setVisibility(View.VISIBLE);
		} else {
			holder.isRead.setVisibility(View.INVISIBLE);
		}
		// The paid label uses GONE, so unlocked rows close up its space, unlike the read marker.
		holder.paid.setVisibility(isLocked() ? View.VISIBLE : View.GONE);
		return row;
	}

	/**
	 * Holds a row's views and the title's original colours, looked up once when the row is
	 * inflated.
	 */
	class ArticleViewHolder extends ViewHolder {
		final ImageView image;
		final TextView date;
		final TextView title;
		final ImageView isRead;
		final TextView paid;
		final ColorStateList titleColors;

		ArticleViewHolder(View row) {
			image = (ImageView) row.findViewById(R.id.image);
			date = (TextView) row.findViewById(R.id.date);
			title = (TextView) row.findViewById(R.id.title);
			isRead = (ImageView) row.findViewById(R.id.isRead);
			paid = (TextView) row.findViewById(R.id.ivPaid);
			titleColors = title.getTextColors();
		}
	}

}
