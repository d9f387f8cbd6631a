/*
 * Renders an article's HTML body into a single TextView for a list-style display. getView reuses
 * the passed view when it is a TextView and otherwise creates one, then updateView fills it: links
 * for web URLs and map addresses are enabled, the HTML is parsed into spans, and the text size
 * comes from the configuration's "Font Size" setting, defaulting to 18.
 */
package com.telronor.application.datasatellite.staticobjects;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.telronor.application.NewsApplication;
import com.telronor.application.datasatellite.dataobjects.ArticleDataObject;
import com.telronor.application.datasatellite.dataobjects.ConfigurationDataObject;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.StaticDisplayableObject;
import com.telronor.framework.utils.DisplayUtils;

public class ArticleContentObject extends StaticDisplayableObject {

	private ArticleDataObject article;
	
	public ArticleContentObject(MMAFApplication application, ArticleDataObject article) {
		super(application);
		this.article = article;
	}

	/**
	 * Fills the view in place. With a null article only the link mask changes; with null content
	 * the text is cleared, but color, padding and size are left alone, so a reused view keeps its
	 * earlier styling.
	 */
	private void updateView(TextView articleContent) {
		NewsApplication application = (NewsApplication) NewsApplication.appContext;
		int textSize = ((ConfigurationDataObject)application.getDataSatellite().getConfiguration()).getConfigSettingsResource("Font Size", 18);
		
		// The mask is set before setText so that links are applied when the text below is set.
		articleContent.setAutoLinkMask(Linkify.WEB_URLS | Linkify.MAP_ADDRESSES);
		if (article != null) {
			if (article.getContent() != null) {
				articleContent.setTextColor(Color.BLACK);
				// Padding is 10 dip left and right and 1 dip top and bottom, converted to pixels
				// for the screen density.
				articleContent.setPadding(DisplayUtils.dipToPx(application, 10), DisplayUtils.dipToPx(application, 1),
										  DisplayUtils.dipToPx(application, 10), DisplayUtils.dipToPx(application, 1));
				Spanned markedUp = Html.fromHtml(article.getContent());

				articleContent.setText(markedUp, TextView.BufferType.SPANNABLE);
				articleContent.setTextSize(textSize);
			} else {
				articleContent.setText("");
			}
		}
	}
	
	@Override
	public View getView(Context context, Object owner, View convertView, int flags) {
		// Only a TextView can be refilled; any other recycled view is dropped and a new TextView
		// is built with the caller's context.
		if ((convertView != null) && (convertView instanceof TextView)) {
			updateView((TextView) convertView);
		} else {
			TextView view = new TextView(context);
			updateView(view);
			convertView = view;
		}
		
		return convertView;
	}

}
