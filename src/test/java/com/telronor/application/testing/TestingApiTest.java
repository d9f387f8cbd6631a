/*
 * Checks TestingApi against the running app, once the host has started it and all loading has
 * finished. The tab list, feed lookups, category lists and front-page article titles are compared
 * with the content server's fixed data. One update is then run to watch the updating flag rise and
 * fall. Last, all settings rows are unticked and then ticked through the helper. Order matters:
 * the data checks need the loaded state, and the flag check needs an update that has started but
 * not finished.
 */
package com.telronor.application.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telronor.application.NewsApplication;
import com.telronor.application.datasatellite.contentobjects.ConfigurationContentObject.TabInstance;
import com.telronor.application.datasatellite.dataobjects.ArticleDataObject;
import com.telronor.application.datasatellite.dataobjects.FeedDataObject;
import com.telronor.application.settings.SettingsActivity;
import com.telronor.application.settings.SettingsFeedItem;
import com.telronor.testing.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestingApiTest {

	@Test
	public void readsTheRunningAppWaitsForItsUpdatesAndTicksSettingsRows() throws Exception {
		Host.startApp();
		Host.idleUntilLoaded();
		Host.idle();

		List<TabInstance> tabs = TestingApi.getTabsList();
		// The configuration served by the content server yields nine tabs. Index 1 is the Sport
		// tab used below.
		assertEquals(9, tabs.size());
		assertEquals("Sport", TestingApi.getTabLocalizedName(tabs.get(1)));
		FeedDataObject sport = TestingApi.getFeedForTab(tabs.get(1));
		assertEquals("sport", sport.getId());
		assertEquals(Arrays.asList("news", "sport", "sport-local", "culture"), ids(TestingApi.getAllCategories()));
		// All categories include the subcategory sport-local, while the front-page list leaves it
		// out. getSubcategoriesForCategory yields just that subcategory for sport.
		assertEquals(Arrays.asList("news", "sport", "culture"), ids(TestingApi.getFrontPageCategories()));
		assertEquals(Arrays.asList("sport-local"), ids(TestingApi.getSubcategoriesForCategory(sport)));
		List<String> titles = new ArrayList<String>();
		for (ArticleDataObject article : TestingApi.getArticlesForCategoryOnFrontPage(TestingApi.getAllCategories().get(0))) {
			titles.add(article.getTitle());
		}
		assertEquals(Arrays.asList("New footbridge opens over the harbour", "Heavy rain expected this weekend",
				"Library extends its opening hours"), titles);

		// an update shows the main screen's progress bar until every feed is ready again
		((NewsApplication) RuntimeEnvironment.getApplication()).startUpdate();
		// Exactly one main-looper task runs. The update is therefore seen after it begins but
		// before its feeds are loaded again, which is when isUpdating must be true.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(TestingApi.isUpdating());
		Host.idleUntilLoaded();
		Host.idle();
		assertFalse(TestingApi.isUpdating());
		TestingApi.waitForUpdate();

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		FeedDataObject news = TestingApi.getAllCategories().get(0);
		// Every row is unticked first. This way the asserts below show what
		// checkAllCategoriesInSettings itself ticks, not the stored state.
		for (SettingsFeedItem item : settings.getSettingsFeedItems()) {
			item.showInFrontPage = false;
		}
		TestingApi.checkAllCategoriesInSettings(settings);
		assertTrue(TestingApi.isCategoryChecked(settings, news));
		// The test expects the subcategory row to stay unticked, so the helper ticks only
		// top-level categories.
		assertFalse(TestingApi.isCategoryChecked(settings, TestingApi.getSubcategoriesForCategory(sport).get(0)));
	}

	private static List<String> ids(List<FeedDataObject> feeds) {
		List<String> ids = new ArrayList<String>();
		for (FeedDataObject feed : feeds) {
			ids.add(feed.getId());
		}
		return ids;
	}
}
