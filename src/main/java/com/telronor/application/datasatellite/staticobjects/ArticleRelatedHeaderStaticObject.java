/*
 * Supplies the fixed header view shown above related articles and holds no data of its own.
 * getView returns the passed view untouched when its id is related_header, and otherwise inflates
 * the article_related_header layout.
 */
package com.telronor.application.datasatellite.staticobjects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.telronor.framework.R;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.StaticDisplayableObject;

public class ArticleRelatedHeaderStaticObject extends StaticDisplayableObject
{
	
	public ArticleRelatedHeaderStaticObject(MMAFApplication application)
	{
		super(application);
	}

	@Override
	public View getView(Context context, Object owner, View convertView, int flags)
	{
		if ((convertView == null) || (convertView.getId() != R.id.related_header))
		{
			convertView = ((LayoutInflater)this.application.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.article_related_header, null);
		}
		
		return convertView;
	}

}
