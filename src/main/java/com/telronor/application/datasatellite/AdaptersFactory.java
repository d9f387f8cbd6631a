/*
 * Entry point for building list adapters from either a key object or a class; both overloads
 * reject a null application or a null second argument with a NullPointerException before
 * returning.
 */
package com.telronor.application.datasatellite;

import com.telronor.application.datasatellite.adapters.NewsBaseAdapter;
import com.telronor.framework.application.MMAFApplication;

public class AdaptersFactory {
	private static final String TAG = "AdaptersFactory";
	
	public static NewsBaseAdapter getListAdapter(MMAFApplication app, Object key) {
		if(app == null || key == null ) throw new NullPointerException("AdaptersFactory illegal getListAdapter() call");
		return null;
	}

	public static NewsBaseAdapter getListAdapter(MMAFApplication app, Class cls) {
		if(app == null || cls == null ) throw new NullPointerException("AdaptersFactory illegal getListAdapter() call");
		return null;
	}
}
