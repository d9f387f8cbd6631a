/*
 * Tests the category page opened from a front-page header, and the Sections, Favourites and web
 * tabs of the main screen. showTab selects a tab by index, waits for loading and returns its
 * schema. The category test also checks that refresh reloads the feed, that Back restores the same
 * front-page schema, and that the category adapter left behind stops receiving changes.
 */
package com.telronor.application.schemas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.telronor.application.activities.MainActivity;
import com.telronor.application.datasatellite.adapters.CategoryFeedPageAdapter;
import com.telronor.application.datasatellite.adapters.FrontPageAdapter;
import com.telronor.application.datasatellite.dataobjects.ArticleDataObject;
import com.telronor.application.datasatellite.dataobjects.FeedDataObject;
import com.telronor.framework.datasatellite.DataObject;
import com.telronor.framework.datasatellite.interfaces.Displayable;
import com.telronor.framework.schemas.ViewSchema;
import com.telronor.framework.schemas.WebViewSchema;
import com.telronor.holstebro.R;
import com.telronor.testing.Host;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The category page and the Sections, Favourites and web tabs, as the main screen hosts them. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	/**
	 * The indices are positions in MainActivity's tab host; ABOUT is a web tab.
	 */
	private static final int SECTIONS = 2, FAVOURITES = 3, ABOUT = 8;

	private static ViewSchema showTab(MainActivity main, int tab) throws Exception {
		main.getTabHost().setCurrentTab(tab);
		Host.idleUntilLoaded();
		return Host.currentTabSchema(main);
	}

	@Test
	public void aFeedHeaderOpensItsCategoryPageWithArticlesAndSubCategory() throws Exception {
		MainActivity main = Host.startApp();
		Host.idleUntilLoaded();

		ViewSchema frontPage = Host.currentTabSchema(main);
		// Tapping a feed header replaces the front page with that feed's category page inside the
		// same tab.
		Screen.tap(frontPage, Screen.rows(frontPage).indexOf("Sport"));
		Host.idleUntilLoaded();

		ViewSchema category = Host.currentTabSchema(main);
		assertTrue(category instanceof CategoryFeedPageSchema);
		// The category page shows the feed title in upper case, then its articles, then its
		// sub-category "Local sport" as a row.
		assertEquals(Arrays.asList("SPORT", "Home side wins the derby 2-1", "Marathon route announced", "Local sport"),
				Screen.rows(category));
		// its menu reloads the feed
		Screen.select(main.getCurrentActivity(), Screen.menu(main.getCurrentActivity()).findItem(R.id.refresh));
		// getParentFor(0) gives the feed behind the header row. Its state is read before idling,
		// while the refresh's load is still running.
		FeedDataObject sport = (FeedDataObject) ((CategoryFeedPageAdapter) ((CategoryFeedPageSchema) category).getListAdapter()).getParentFor(0);
		assertEquals(DataObject.STATE_LOAD, sport.getState());
		Host.idleUntilLoaded();
		// Counting starts after the reload has finished, so only later changes count.
		int[] rebuilds = Screen.changes(((CategoryFeedPageSchema) category).getListAdapter());
		// Back returns to the front page
		main.getCurrentActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back must restore the very same front-page schema instance, not a new one.
		assertSame(frontPage, Host.currentTabSchema(main));
		// the front page's refresh reloads the Sport feed, which the page left behind no longer follows
		Screen.select(main.getCurrentActivity(), Screen.menu(main.getCurrentActivity()).findItem(R.id.refresh));
		Host.idleUntilLoaded();
		assertEquals(0, rebuilds[0]);
	}

	@Test
	public void theSectionsTabListsTheFeedsAndARowOpensItsCategory() throws Exception {
		MainActivity main = Host.startApp();
		ViewSchema sections = showTab(main, SECTIONS);
		List<String> rows = Screen.rows(sections);
		assertEquals(Arrays.asList("News", "Sport", "Local sport", "Culture"), rows);

		// A Sections row opens that feed's category page, which holds the Local sport feed's two
		// articles.
		Screen.tap(sections, rows.indexOf("Local sport"));
		Host.idleUntilLoaded();

		assertEquals(Arrays.asList("LOCAL SPORT", "Youth football cup starts on Saturday", "Rowing club celebrates fifty years"),
				Screen.rows(Host.currentTabSchema(main)));
	}

	@Test
	public void theFavouritesTabListsTheFavouriteArticles() throws Exception {
		MainActivity main = Host.startApp();
		Host.idleUntilLoaded();
		// The article is marked favourite through the front-page adapter's objects, so the
		// Favourites tab must pick up that flag.
		for (Displayable row : ((FrontPageAdapter) ((FrontPageSchema) Host.currentTabSchema(main)).getListAdapter()).getSelection()) {
			if (row instanceof ArticleDataObject && ((ArticleDataObject) row).getTitle().equals("Heavy rain expected this weekend")) {
				((ArticleDataObject) row).setIsFavorite(true);
			}
		}

		assertEquals(Arrays.asList("FAVOURITES", "Heavy rain expected this weekend"), Screen.rows(showTab(main, FAVOURITES)));
	}

	@Test
	public void theWebTabLoadsItsUrl() throws Exception {
		MainActivity main = Host.startApp();

		WebViewSchema about = (WebViewSchema) showTab(main, ABOUT);

		// The web view is the first child of the schema's content view, and its shadow records the
		// last URL loaded.
		WebView web = (WebView) about.getContentView().getChildAt(0);
		assertEquals(Host.contentServer().getBaseUrl() + "/about.html", shadowOf(web).getLastLoadedUrl());
	}
}
