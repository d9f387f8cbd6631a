/*
 * Drives the app's front page in Robolectric through Host, which starts the app, waits for loading
 * and hands back the current tab's schema, and through Screen, which reads the rows, taps them and
 * builds and selects options-menu items. Each test starts the app fresh and waits until the feeds
 * have loaded. It then compares the rendered rows with FRONT_PAGE, or it checks the intent
 * started, the dialog shown or the feed states. Several tests point a front-page feed at another
 * URL before a refresh, so the refreshed data comes from a new source while the expected rows stay
 * the same. Tests that switch configuration restore the default in a finally block, so later tests
 * start from it.
 */
package com.telronor.application.schemas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.Menu;

import com.sun.net.httpserver.HttpServer;
import com.telronor.application.activities.MainActivity;
import com.telronor.application.activities.SearchActivity;
import com.telronor.application.datasatellite.contentobjects.ConfigurationContentObject;
import com.telronor.application.datasatellite.dataobjects.FeedDataObject;
import com.telronor.application.datasatellite.staticobjects.GalleryWheelObject;
import com.telronor.application.itips.TipActivity;
import com.telronor.application.settings.SettingsActivity;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.DataObject;
import com.telronor.framework.schemas.ListViewSchema;
import com.telronor.framework.schemas.ViewSchema;
import com.telronor.holstebro.R;
import com.telronor.testing.Host;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FrontPageTest {

	/** The front page of the stand-in's content: each feed's header and first articles, ads, gallery, feedback, copyright. */
	private static final List<String> FRONT_PAGE = Arrays.asList("News",
			// the recent breaking article at index 1 (the feed's old one is left out), the first ad after the first article
			"Storm warning for the coast tonight", "New footbridge opens over the harbour", "ad",
			"Heavy rain expected this weekend", "Library extends its opening hours",
			// the second ad in the middle of the feeds, the third after the last
			"Sport", "Home side wins the derby 2-1", "Marathon route announced", "ad",
			"Culture", "Summer concert series announced", "Painter opens studio to visitors", "ad",
			"Image gallery", "wheel", "Feedback", "Copyright News " + Calendar.getInstance().get(Calendar.YEAR));

	/**
	 * Rows read before idleUntilLoaded returns could still lack the feeds' articles, so every test
	 * that compares rows starts here.
	 */
	private static MainActivity startFrontPage() throws Exception {
		MainActivity main = Host.startApp();
		Host.idleUntilLoaded();
		return main;
	}

	/**
	 * Reads the live configuration on every call and keeps, in configuration order, only the feeds
	 * flagged for the front page. Tests use index 0 as the News feed and index 1 as the Sport
	 * feed, which is the order FRONT_PAGE shows.
	 */
	private static List<FeedDataObject> frontPageFeeds() {
		MMAFApplication app = (MMAFApplication) RuntimeEnvironment.getApplication();
		List<FeedDataObject> feeds = new ArrayList<FeedDataObject>();
		for (FeedDataObject feed : ((ConfigurationContentObject) app.getDataSatellite().getConfiguration().getContentObject()).getFeedsList()) {
			if (feed.getShowInFrontPage()) {
				feeds.add(feed);
			}
		}
		return feeds;
	}

	@Test
	public void theFrontPageListsFeedsBreakingNewsAdsGalleryFeedbackAndCopyright() throws Exception {
		MainActivity main = startFrontPage();

		// Compares the whole list, so any missing, extra or reordered row fails, including an ad
		// whose image did not load, which Screen.rows reports as "no ad".
		assertEquals(FRONT_PAGE, Screen.rows(Host.currentTabSchema(main)));
	}

	@Test
	public void theMenuRefreshReloadsTheFeedsAndOpensSettingsTipsAndSearch() throws Exception {
		MainActivity main = startFrontPage();
		// The menu is built and selected on the activity inside the current tab, not on
		// MainActivity itself.
		Activity home = main.getCurrentActivity();
		Menu menu = Screen.menu(home);
		// the configuration is live, so no billing item
		assertFalse(menu.findItem(R.id.billing_menu_item).isVisible());

		// The states are checked right after selection, before any idling, because once loading
		// finishes each feed leaves STATE_LOAD. The feed title is the assertion message, so it
		// names the feed that failed.
		Screen.select(home, menu.findItem(R.id.refresh));
		for (FeedDataObject feed : frontPageFeeds()) {
			assertEquals(feed.getTitle(), DataObject.STATE_LOAD, feed.getState());
		}
		Host.idleUntilLoaded();
		assertEquals(FRONT_PAGE, Screen.rows(Host.currentTabSchema(main)));
		// a feed that the server no longer gives keeps the articles it had
		frontPageFeeds().get(0).setUrl(Host.contentServer().getBaseUrl() + "/feeds/gone.xml");
		Screen.select(home, menu.findItem(R.id.refresh));
		Host.idleUntilLoaded();
		assertEquals(FRONT_PAGE, Screen.rows(Host.currentTabSchema(main)));

		// items and screens are parallel arrays: selecting items[i] must start screens[i].
		int[] items = { R.id.settings, R.id.TipMenu, R.id.search_menu_item };
		Class<?>[] screens = { SettingsActivity.class, TipActivity.class, SearchActivity.class };
		for (int i = 0; i < items.length; i++) {
			Screen.select(home, menu.findItem(items[i]));
			// getNextStartedActivity consumes the intent it returns, so each pass sees only the
			// activity its own selection started.
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void aFeedInLatin1WithDatesInAnotherFormShowsAllItsArticles() throws Exception {
		MainActivity main = startFrontPage();
		// a feed server that sends ISO-8859-1; one date has another form, one is empty
		final byte[] feed = ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<rss version=\"2.0\"><channel><title>Sport</title>"
				+ "<item><guid>l1</guid><title>Sejr på hjemmebane</title><pubDate>2024-06-03</pubDate></item>"
				+ "<item><guid>l2</guid><title>Træner går af</title><pubDate></pubDate></item></channel></rss>\n").getBytes("ISO-8859-1");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The exact byte length is sent as the content length, so the reader gets the
			// ISO-8859-1 bytes unchanged and decodes them with the encoding the XML prolog names.
			exchange.sendResponseHeaders(200, feed.length);
			exchange.getResponseBody().write(feed);
			exchange.close();
		});
		server.start();
		// Index 1 is the Sport feed, so only that section should change.
		frontPageFeeds().get(1).setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/sport.xml");

		Screen.select(main.getCurrentActivity(), Screen.menu(main.getCurrentActivity()).findItem(R.id.refresh));
		Host.idleUntilLoaded();
		// The server is stopped only after idleUntilLoaded, since the refresh fetches from it
		// during that wait.
		server.stop(0);

		List<String> rows = Screen.rows(Host.currentTabSchema(main));
		// The slice runs from the Sport header to the Culture header inclusive: the two new
		// articles replace Sport's original ones, the one with the empty pubDate included, and the
		// ad that follows them stays in place.
		assertEquals(Arrays.asList("Sport", "Sejr på hjemmebane", "Træner går af", "ad", "Culture"),
				rows.subList(rows.indexOf("Sport"), rows.indexOf("Culture") + 1));
	}

	@Test
	public void aFeedUpdateEndingWithItsFirstArticleKeepsTheArticlesAfterIt() throws Exception {
		MainActivity main = startFrontPage();
		Activity home = main.getCurrentActivity();
		// the news feed now lists only its newest article
		frontPageFeeds().get(0).setUrl(Host.contentServer().getBaseUrl() + "/feeds/news-newest.xml");
		Screen.select(home, Screen.menu(home).findItem(R.id.refresh));
		Host.idleUntilLoaded();
		// The full FRONT_PAGE is still expected: the News section keeps its second article even
		// though the feed now lists only the first.
		assertEquals(FRONT_PAGE, Screen.rows(Host.currentTabSchema(main)));
	}

	@Test
	public void theGalleryWheelLeavesOutAGalleryWithoutAPicture() throws Exception {
		// galleries/mixed.xml: g1 with its picture, g2 without one
		Host.useConfiguration("configuration-galleries.plist");
		try {
			// The schema is cast to ListViewSchema because the test needs its ListView to scroll
			// and its adapter to reach the wheel object.
			ListViewSchema frontPage = (ListViewSchema) Host.currentTabSchema(startFrontPage());
			int wheel = Screen.rows(frontPage).indexOf("wheel");
			// scrolled to, the wheel lays out its pictures
			frontPage.getListView().setSelection(wheel);
			Host.idleUntil(() -> !frontPage.getListView().isLayoutRequested());
			assertEquals(1, ((GalleryWheelObject) frontPage.getListAdapter().getItem(wheel)).getGallery().getCount());
		} finally {
			// The default configuration is restored even if an assertion fails, so later tests
			// load the usual content.
			Host.useConfiguration("configuration.php");
		}
	}

	@Test
	public void leavingTheMainScreenReleasesItsGalleryWheel() throws Exception {
		MainActivity main = startFrontPage();
		ListViewSchema frontPage = (ListViewSchema) Host.currentTabSchema(main);
		GalleryWheelObject wheel = (GalleryWheelObject) frontPage.getListAdapter().getItem(Screen.rows(frontPage).indexOf("wheel"));
		// Counting starts before the screen is left, so any data-set change the wheel's gallery
		// adapter gets afterwards shows in rebuilds[0].
		int[] rebuilds = Screen.changes(wheel.getGallery().getAdapter());
		Host.leave(main);

		// the gallery feed loads again; the wheel of the screen left no longer follows it
		FeedDataObject.Key key = new FeedDataObject.Key();
		key.id = "feed_image_gallery";
		((FeedDataObject) ((MMAFApplication) RuntimeEnvironment.getApplication()).getDataSatellite().locateObject(key)).update();
		Host.idleUntilLoaded();
		// A count of 0 after the reload shows the left screen's adapter got no change notices.
		assertEquals(0, rebuilds[0]);
	}

	@Test
	public void offlineTheRefreshShowsTheNoInternetDialog() throws Exception {
		MainActivity main = startFrontPage();
		Activity home = main.getCurrentActivity();
		// With no active network info the app sees the device as offline.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		Screen.select(home, Screen.menu(home).findItem(R.id.refresh));

		// The dialog is checked without idling, so it appears synchronously on the refresh
		// selection.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(home.getString(R.string.str_connection_not_available), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Every feed must still be STATE_READY, meaning the offline refresh started no load at
		// all.
		for (FeedDataObject feed : frontPageFeeds()) {
			assertEquals(DataObject.STATE_READY, feed.getState());
		}
	}

	@Test
	public void anAdRowOpensTheAdLink() throws Exception {
		MainActivity main = startFrontPage();

		// Taps position 3, the first "ad" in FRONT_PAGE, the banner after News's first article.
		Screen.tap(Host.currentTabSchema(main), FRONT_PAGE.indexOf("ad"));

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// The banner opens its link as a plain ACTION_VIEW on the about page.
		assertEquals(Uri.parse(Host.contentServer().getBaseUrl() + "/about.html"), started.getData());
	}

	@Test
	public void theFeedbackRowSendsAMailToTheConfiguredAddress() throws Exception {
		MainActivity main = startFrontPage();
		ViewSchema frontPage = Host.currentTabSchema(main);

		// Taps position 16, the Feedback row.
		Screen.tap(frontPage, FRONT_PAGE.indexOf("Feedback"));

		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The send intent is wrapped in a chooser and read back from the chooser's EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "feedback@news.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Feedback News", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
