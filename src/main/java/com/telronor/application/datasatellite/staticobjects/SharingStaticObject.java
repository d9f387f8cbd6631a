/*
 * Provides one share row for an article. The row is inflated once in the constructor, and every
 * getView call returns that same view. Tapping it builds an ACTION_SEND text intent and opens a
 * chooser from the application's top activity. The intent's subject joins a localized phrase with
 * the article title, and its body is the article link. The activity's application is cast to
 * MMAFApplication, so it must be of that class.
 */
package com.telronor.application.datasatellite.staticobjects;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.telronor.application.datasatellite.dataobjects.ArticleDataObject;
import com.telronor.framework.R;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.StaticDisplayableObject;

public class SharingStaticObject 
extends StaticDisplayableObject
{


	
	private Activity activity;
	private ArticleDataObject articleDO;
	/**
	 * The view parameter of getView shadows this field; getView returns the field.
	 */
	private View view;
	
	public SharingStaticObject(Activity activity, ArticleDataObject article)
	{
		super((MMAFApplication)activity.getApplication());
		this.activity = activity;
		this.articleDO = article;
		// Must come after the super call, which supplies the application that createView gets the
		// inflater service from.
		view = createView();
	}

	private View createView()
	{
		LinearLayout lay = null;
		
		LayoutInflater inflater = (LayoutInflater)application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lay = (LinearLayout)inflater.inflate(R.layout.article_sharing, null);
		
		lay.setClickable(true);
		lay.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				shareViaIntent();
			}
		});
		
		return lay;
	}
	@Override
	public View getView(Context ct, Object dataobject, View view, int flags)
	{
		return this.view;
	}
	
	private void shareViaIntent()
	{
		String message = articleDO.getTitle();
		String attachmentUrl = articleDO.getLink();
		
		String app_name = application.getDataSatellite().getResource("pl_CFBundleDisplayName");
		if(app_name.equals(""))
		{
			app_name = application.getDataSatellite().getResource("pl_realAppName");
		}
		// The phrase stored for iPhone is reused: "iPhone" becomes "Android", and both %s and %@
		// take the app name. For example, the template "%@ for iPhone" with the name App gives
		// "App for Android".
		String for_android = application.getDataSatellite().getResource("str__for_iphone");
		for_android = for_android.replace("iPhone", "Android");
		for_android = for_android.replace("%s", app_name);
		for_android = for_android.replace("%@", app_name);
		
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(
				android.content.Intent.EXTRA_SUBJECT, 
				for_android + ": " + message);
		shareIntent.putExtra(
				android.content.Intent.EXTRA_TEXT, 
				attachmentUrl);
		// The chooser is started from the application's top activity, not from the stored
		// activity. Its title comes from the str_share resource.
		application.getActivityOnTop().startActivity(
				Intent.createChooser(
						shareIntent, 
						application.getDataSatellite().getResource("str_share")));
	}

}
