/*
 * Launches the app's main, gallery, article and billing screens with a shared pair of intent flags
 * and sets the app's UI language. Every start method builds an explicit intent, adds NEW_TASK and
 * CLEAR_TOP, copies any given bundle into its extras and calls startActivity on the context.
 * Locale changes go through forceLocaleByKey, which maps a locale key to a language code and hands
 * it to forceLocale.
 */
package com.telronor.application.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.telronor.application.activities.BillingActivity;
import com.telronor.application.activities.ImageGalleryActivity;
import com.telronor.application.activities.MainActivity;
import com.telronor.application.activities.NewsSchemaActivity;
import com.telronor.application.activities.SplashBillingActivity;

import java.util.HashMap;
import java.util.Locale;

public class ActivityUtils {
	/**
	 * Convenient way of starting the application's activities
	 * and forcing the application locale.
	 */
	public static void startMainActivity(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		// NEW_TASK lets a non-Activity context such as an application context start the activity;
		// CLEAR_TOP finishes the activities above an existing instance in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	
	public static void startImageGalleryActivity(Context context, Bundle imageData) {
		Intent intent = new Intent(context, ImageGalleryActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(imageData);
		context.startActivity(intent);
	}

	public static void startArticleActivity(Context context, Bundle articleData) {
		Intent intent = new Intent(context, NewsSchemaActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// These keys are written into the caller's bundle itself, so the caller sees them
		// afterwards too.
		articleData.putString("Schema", "ArticlePage");
		articleData.putBoolean("ShowCustomTitle", true);
		intent.putExtras(articleData);
		context.startActivity(intent);
	}
	
	public static void startBillingSplashActivity(Context context){
		Intent intent = new Intent(context, SplashBillingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);		
	}
	
	public static void startBillingActivity(Context context, Bundle data){
		Intent intent = new Intent(context, BillingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(data);
		context.startActivity(intent);		
	}
	
	/**
	 * Select dialog language by locale (IE nl_NL) 
	 * @param c context whose resources are updated
	 * @param locale locale key such as nl_NL
	 */
	public static void forceLocaleByKey(Context c, String locale) {
		if(locale != null) {
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("da_DK", "da");
			map.put("en", "en");
			map.put("nl_NL", "nl");
			map.put("pl_PL", "pl");
			map.put("nb_NO", "no");
			// Only the five listed keys map; any other key, for example "de_DE", yields null, and
			// forceLocale then does nothing. Example: "nb_NO" becomes "no".
			String lang = map.get(locale); 
			forceLocale(c, lang);
		}
	}
	
	/**
	 * Select dialog language by language code (IE nl); a "language"
	 * preference, if stored, takes precedence.
	 * @param c context whose resources are updated
	 * @param language default language code
	 */
	public static void forceLocale(Context c, String language) {
		if(language != null) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
			Configuration config = c.getResources().getConfiguration();
			// A stored "language" preference overrides the argument, which is only the fallback
			// when none is stored.
			String lang = sp.getString("language", language);
			// An empty stored value skips the change, and so does a language that already matches,
			// so the configuration is only updated on a real switch.
			if (!"".equals(lang) && !config.locale.getLanguage().equals(lang))
			{
				Locale locale = new Locale(lang);
				Locale.setDefault(locale);
				config.locale = locale;
				c.getResources().updateConfiguration(config, c.getResources().getDisplayMetrics());
			}
		}
	}
}
