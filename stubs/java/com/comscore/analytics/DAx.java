// Stand-in for the comScore analytics tracker (an analytics service; no registry serves it). It records
// and sends nothing, so every call is safe with or without its settings.
package com.comscore.analytics;

import android.content.Context;

import com.comscore.applications.EventType;

import java.util.Map;

public class DAx {
	private static DAx instance;

	public static synchronized DAx getInstance() {
		if (instance == null) {
			instance = new DAx();
		}
		return instance;
	}

	public void setAppContext(Context context) {
	}

	public void setAppName(String name) {
	}

	public void setSalt(String value) {
	}

	public void setPixelURL(String url) {
	}

	public void notify(EventType eventType, Map<String, String> labels) {
	}
}
