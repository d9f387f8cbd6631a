// Stand-in for the Flurry analytics agent (an analytics service; no registry serves it). It records
// nothing, so every call is safe with or without a session.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	/**
	 * Logs nothing in this stub, unlike Flurry, which records and uploads events.
	 */
	public static void logEvent(String eventId) {
	}

	public static void onPageView() {
	}
}
