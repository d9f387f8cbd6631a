package com.telronor.application.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import com.telronor.application.activities.MainActivity;
import com.telronor.testing.Host;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ActivityUtilsTest {

	@Test
	@Config(qualifiers = "da")
	public void theConfiguredLocaleOrTheLanguagePreferenceIsForced() throws Exception {
		Locale device = Locale.getDefault();
		try {
			assertEquals("da", language(RuntimeEnvironment.getApplication()));
			// the stand-in configuration's Display/applicationLocale is "en"
			MainActivity main = Host.startApp();
			assertEquals("en", language(main));
			assertEquals("en", Locale.getDefault().getLanguage());

			// a stored "language" preference comes before the configured locale
			PreferenceManager.getDefaultSharedPreferences(main).edit().putString("language", "pl").commit();
			ActivityUtils.forceLocaleByKey(main, "en");
			assertEquals("pl", language(main));
		} finally {
			Locale.setDefault(device);
		}
	}

	private static String language(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}
}
