/*
 * Shows an article's description and a favourite marker in an inflated article_description_header
 * layout. The constructor copies both values out of the article, so later changes to the article
 * do not appear until a new object is built. getView reuses a LinearLayout whose id matches that
 * layout's root and otherwise inflates a new one, and updateView then writes both values into it.
 */
package com.telronor.application.datasatellite.staticobjects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telronor.application.NewsApplication;
import com.telronor.application.datasatellite.dataobjects.ArticleDataObject;
import com.telronor.application.datasatellite.dataobjects.ConfigurationDataObject;
import com.telronor.framework.R;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.StaticDisplayableObject;

public class ArticleDescriptionHeaderObject extends StaticDisplayableObject {

	private final String description;
	private final boolean isFavourite;
	
	/**
	 * The article must not be null, since both values are read from it here, once.
	 */
	public ArticleDescriptionHeaderObject(MMAFApplication application, ArticleDataObject article) {
		super(application);
		description = article.getDescription();
		isFavourite = article.getIsFavorite();
	}

	private void updateView(LinearLayout lay) {
		TextView tvDescription = (TextView) lay.findViewById(R.id.tvDescription);
		ImageView articleFavourite = (ImageView) lay.findViewById(R.id.articleFavourite);
		
		NewsApplication application = (NewsApplication) NewsApplication.appContext;
		int textSize = ((ConfigurationDataObject)application.getDataSatellite().getConfiguration()).getConfigSettingsResource("Font Size", 18);
		
		// A null or empty description clears the text without changing the size, so a reused view
		// keeps whatever size it had.
		if ((description == null) || (description.equals(""))) {
			tvDescription.setText("");
		} else {
			tvDescription.setText(description);
			tvDescription.setTextSize(textSize);
		}
		// INVISIBLE hides the icon but keeps its space in the layout, unlike GONE.
		if (isFavourite) {
			articleFavourite.setVisibility(ImageView.VISIBLE);
		} else {
			articleFavourite.setVisibility(ImageView.INVISIBLE);
		}

	}
	
	@Override
	public View getView(Context context, Object owner, View convertView, int flags) {
		LinearLayout lay;
		
		// The id check keeps a recycled view of another layout from being filled, because such a
		// view lacks the child ids that updateView looks up.
		if ((convertView != null) && (convertView instanceof LinearLayout) && (convertView.getId() == R.id.article_description_header)) {
			lay = (LinearLayout) convertView;
			updateView(lay);
		} else {
			lay = (LinearLayout) ((LayoutInflater)this.application.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.article_description_header, null);
			updateView(lay);
		}
		
		return lay;	
	}

}
