// Stand-in for the C2DM push registration helper (a push service; no registry serves it). Registering
// gets an id at once, kept in the app's preferences; no messages ever arrive.
package com.google.android.c2dm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class C2DMessaging {
	private static final String PREFERENCES = "c2dm";
	private static final String REGISTRATION_ID = "registration_id";

	/** The registration id, or "" while the app is not registered. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(REGISTRATION_ID, "");
	}

	public static void register(Context context, String senderId) {
		// A random id is stored at once, unlike C2DM, which registers through Google's servers and
		// delivers the id later.
		prefs(context).edit().putString(REGISTRATION_ID, UUID.randomUUID().toString()).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
