/*
 * Checks how the app picks its locale. The Robolectric qualifier sets the device language, the
 * app's configuration overrides it once the app starts, and a stored "language" preference
 * overrides both. A second test starts the app on a Danish configuration and reads a rendered
 * article date. Both tests restore the JVM default locale. The second also clears the parser and
 * date-format singletons by reflection before and after. Otherwise a format built by an earlier
 * start in the same class loader would be reused.
 */
package com.telronor.application.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.telronor.application.activities.MainActivity;
import com.telronor.framework.datasatellite.TimeFormatCache;
import com.telronor.framework.parser.NewsXmlParser;
import com.telronor.framework.schemas.ListViewSchema;
import com.telronor.holstebro.R;
import com.telronor.testing.Host;

import java.lang.reflect.Field;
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
			// Forcing the locale also changes the JVM default, which is why the finally block
			// restores the device's default.
			assertEquals("en", Locale.getDefault().getLanguage());

			// a stored "language" preference comes before the configured locale
			PreferenceManager.getDefaultSharedPreferences(main).edit().putString("language", "pl").commit();
			// "en" is passed, yet the stored "pl" wins.
			ActivityUtils.forceLocaleByKey(main, "en");
			assertEquals("pl", language(main));
		} finally {
			Locale.setDefault(device);
		}
	}

	@Test
	public void aDateShownUnderADanishConfigurationHasItsDanishMonthName() throws Exception {
		// This is set before the singletons are cleared and the app starts. The first feed read
		// then builds the parser and date formats from the Danish configuration.
		Host.useConfiguration("configuration-da.plist");
		Locale device = Locale.getDefault();
		newProcess();
		try {
			MainActivity main = Host.startApp();
			Host.idleUntilLoaded();
			assertEquals("da", language(main));
			// the front page's first article, n1 of 3 June 2024, under the format "d. MMMM yyyy"
			ListViewSchema frontPage = (ListViewSchema) Host.currentTabSchema(main);
			// A null convertView makes the adapter inflate a fresh row, so its date text can be
			// read without laying out the list.
			View row = frontPage.getListAdapter().getView(1, null, frontPage.getListView());
			assertEquals("3. juni 2024", ((TextView) row.findViewById(R.id.date)).getText().toString());
		} finally {
			// Clearing again and resetting the configuration keeps the Danish formats from
			// reaching later tests in this class loader.
			newProcess();
			Locale.setDefault(device);
			Host.useConfiguration("configuration.php");
		}
	}

	/**
	 * What a new process of the app starts with: the host runs every start in one class loader, and
	 * the parser and its date formats are built once, from the configuration of the start that
	 * first reads a feed.
	 */
	private static void newProcess() throws Exception {
		for (Class<?> singleton : new Class<?>[] { NewsXmlParser.class, TimeFormatCache.class }) {
			// The private static field named instance is set to null so the next access builds a
			// new one. getDeclaredField throws if a class has no such field.
			Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	private static String language(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}
}
