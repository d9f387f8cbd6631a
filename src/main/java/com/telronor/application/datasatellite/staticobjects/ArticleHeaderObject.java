/*
 * Builds the header shown above an article: title, an article position line, author, update time
 * and an optional picture. The constructor keeps the article with its zero-based position and the
 * total count. getView reuses a LinearLayout with the article_header id or inflates that layout,
 * and updateView sets each child, hiding those that have no data. The picture comes from the data
 * satellite's image loader for the article's URL, and its block is shown only when the loader
 * returns a thumbnail.
 */
package com.telronor.application.datasatellite.staticobjects;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telronor.application.datasatellite.NewsDataSatellite;
import com.telronor.application.datasatellite.dataobjects.ArticleDataObject;
import com.telronor.framework.R;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.StaticDisplayableObject;
import com.telronor.framework.loaders.ImageLoader;
import com.telronor.framework.utils.DisplayUtils;

public class ArticleHeaderObject extends StaticDisplayableObject {

	private ArticleDataObject articleDataObject;
	/**
	 * index is zero-based and is shown plus one; count is the total and is shown as is.
	 */
	private final int index;
	private final int count;
	
	public ArticleHeaderObject(MMAFApplication application, ArticleDataObject articleDataObject, int index, int count) {
		super(application);
		this.articleDataObject = articleDataObject;
		this.index = index;
		this.count = count;
	}

	private void updateView(LinearLayout lay) {

		String title = articleDataObject.getTitle();
		TextView titleView = (TextView)lay.findViewById(R.id.title);
		// The format string is expected to hold two "%d" markers, which are replaced by text
		// substitution rather than String.format. For index 2 and count 7, the first marker
		// becomes "3" and the second "7", and the str_article text plus a space goes in front.
		// replaceFirst takes a regex, but "%d" has no special characters, so it matches literally.
		String fromStr = application.getString(R.string.str_d_of_d);
		String article = application.getString(R.string.str_article);
		fromStr = fromStr.replaceFirst("%d", Integer.toString(index + 1));
		fromStr = fromStr.replaceFirst("%d", Integer.toString(count));
		String articleIndex = article + " " + fromStr;
		TextView articleIndexView = (TextView)lay.findViewById(R.id.tvArticleIndex);
		String imageUrl = articleDataObject.getImageUrl();
		ImageView imageView = (ImageView)lay.findViewById(R.id.image);
		View imageLayout = lay.findViewById(R.id.image_layout);
		String author = articleDataObject.getAuthor();
		TextView authorView = (TextView)lay.findViewById(R.id.author);
		String date = articleDataObject.getUpdatedTimeStamp();
		TextView dateView = (TextView)lay.findViewById(R.id.date);
		TextView textView = (TextView)lay.findViewById(R.id.text);
		
		if ((title == null) || (title.equals(""))) {
			titleView.setVisibility(TextView.GONE);
		} else {
			titleView.setText(articleDataObject.getTitle());
			titleView.setVisibility(TextView.VISIBLE);
		}
		
		if ((articleIndex == null) || (articleIndex.equals(""))) {
			titleView.setVisibility(TextView.GONE);
		} else {
			articleIndexView.setText(articleIndex);
		}
		
		// An author that is null, empty or exactly the text "Array" is hidden.
		if ((author == null) || (author.equals("")) || (author.equals("Array"))) {
			authorView.setVisibility(TextView.GONE);
		} else {
			authorView.setText(author);
			authorView.setVisibility(TextView.VISIBLE);
		}

		if ((date == null) || (date.equals(""))) {
			dateView.setVisibility(TextView.GONE);
		} else {
			dateView.setText(date);
			dateView.setVisibility(TextView.VISIBLE);
		}
		// The text child is hidden on every call; this header never fills it.
		textView.setVisibility(TextView.GONE);
		if ((imageUrl != null) && (!imageUrl.equals(""))) {
			NewsDataSatellite ds = (NewsDataSatellite) application.getDataSatellite();
			ImageLoader loader = ds.getImageLoader(imageUrl);
			// FULL_SIZE is passed for both dimensions. A null result means no thumbnail is
			// available, and the image block is then hidden.
			BitmapDrawable thumb = loader.getThumbnail(DisplayUtils.FULL_SIZE, DisplayUtils.FULL_SIZE);
			// The drawable is set even when it is null, so a reused view does not keep the
			// previous article's picture.
			imageView.setImageDrawable(thumb);
			if (thumb != null) {
				imageLayout.setVisibility(View.VISIBLE);
			} else {
				imageLayout.setVisibility(View.GONE);
			}
		} else {
			imageLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public View getView(Context context, Object owner, View convertView, int flags) {
		LinearLayout lay;
		
		// Only a LinearLayout carrying the article_header id is refilled; anything else is
		// replaced by a freshly inflated header.
		if ((convertView != null) && (convertView instanceof LinearLayout) && (convertView.getId() == R.id.article_header)) {
			lay = (LinearLayout) convertView;
			updateView(lay);
		} else {
			lay = (LinearLayout) ((LayoutInflater)this.application.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.article_header, null);
			updateView(lay);
		}
		
		return lay;
	}

}
