/*
 * Wraps comScore reporting around a static flag that configureComScore sets. Until that call,
 * informComScore sends nothing and isShareable returns false for every object.
 */
package com.telronor.application.utils;

import android.content.Context;

import com.comscore.analytics.DAx;
import com.comscore.applications.EventType;
import com.telronor.application.datasatellite.dataobjects.ArticleDataObject;
import com.telronor.application.datasatellite.dataobjects.FeedDataObject;
import com.telronor.framework.datasatellite.DataObject;

import java.util.HashMap;

public class SharingUtils {

	private static boolean IS_COMSCORE_CONFIGURED = false;

	public SharingUtils(Context ctx) {
	}

	public static void configureComScore(Context context, String appName, String salt, String pixelURL) {
		DAx.getInstance().setAppContext(context);
		DAx.getInstance().setAppName(appName);
		DAx.getInstance().setSalt(salt);
		DAx.getInstance().setPixelURL(pixelURL);
		IS_COMSCORE_CONFIGURED = true;
	}

	public static void informComScore(String label, EventType eventType) {
		
		if(IS_COMSCORE_CONFIGURED) {
			HashMap<String,String> labels = new HashMap<String,String>();
			if(label != null) {
				// The label is lower-cased and spaces become underscores, so "Top News" is sent as
				// "top_news"; a null label sends an empty map.
				labels.put("name", label.toLowerCase().replace(" ", "_"));
			}
			DAx.getInstance().notify(eventType, labels);
		}
	}

	/**
	 * True only when comScore is configured and the object is an article with a title and
	 * category, or a feed with a title; any other type gives false.
	 */
	public static boolean isShareable(DataObject dObj) {
		boolean ret = true;
		
		if(dObj == null || !IS_COMSCORE_CONFIGURED) {
			ret = false;
		}
		else {
			if(dObj instanceof ArticleDataObject) {
				ArticleDataObject aDO = (ArticleDataObject)dObj;
				if(aDO.getTitle() == null || aDO.getCategory() == null) {
					ret = false;
				}
			}
			else if(dObj instanceof FeedDataObject) {
				FeedDataObject fDO = (FeedDataObject)dObj;
				if(fDO.getTitle() == null) {
					ret = false;
				}
			}
			else {
				ret = false;
			}
		}
		
		return ret;
	}
}
