/*
 * Exercises the article pager opened from front-page rows: page content and swipes, related and
 * paid articles, the option bar's share, favourite and font buttons, and shutdown when leaving.
 * Each test starts the app through Host and clicks a row located by article id. startArticlePage
 * then takes the intent the app started, checks it asks for the ArticlePage schema, starts
 * NewsSchemaActivity and idles until the pager shows a loaded page. Page assertions rebuild each
 * list row with a null convertView and collect only visible text, so they see what the adapter
 * would show now.
 */
package com.telronor.application.schemas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telronor.application.activities.MainActivity;
import com.telronor.application.activities.NewsSchemaActivity;
import com.telronor.application.datasatellite.dataobjects.ArticleDataObject;
import com.telronor.application.datasatellite.staticobjects.ArticleContentObject;
import com.telronor.application.utils.ActivityUtils;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.gui.LayoutWithOptionBar;
import com.telronor.framework.gui.PageChanger2;
import com.telronor.framework.parser.interfaces.RssItem;
import com.telronor.framework.schemas.ListViewSchema;
import com.telronor.holstebro.R;
import com.telronor.testing.Host;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Reading articles from the front page: the pager, its pages and the option bar. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesSchemaTest {

	/**
	 * Title of article n1, expected both on its page and in the share subject.
	 */
	private static final String N1 = "New footbridge opens over the harbour";

	@Test
	public void aRowOpensThePagerOnItsArticleAFlingTheNextOneAndARelatedOneOpensInItsPage() throws Exception {
		ArticlesSchema schema = openFromFrontPage("n1");
		String page = pageText(schema);
		// Besides the article text, the page shows its position, "Article 1 of 3", among the
		// articles the pager holds.
		for (String s : new String[] {N1, "Article 1 of 3", "Anna Berg", "03.06.2024 08:15", "NEWS",
				"The bridge links the old quay", "About two thousand people walked across it", "Related articles"}) {
			assertTrue(s + " in " + page, page.contains(s));
		}
		assertEquals(View.VISIBLE, pageView(schema, R.id.image_layout).getVisibility());
		ArticleDataObject n2 = article("n2");
		// Checked unread first, so the later assertion shows the page turn marked it read.
		assertFalse(n2.getIsRead());

		PageChanger2 pager = find(schema.getContentView(), PageChanger2.class);
		// The drag starts at three quarters of the width and moves 100 pixels left over two moves
		// before release, a leftward swipe toward the next article.
		int x = pager.getWidth() * 3 / 4, y = pager.getHeight() / 2;
		touch(pager, MotionEvent.ACTION_DOWN, x, y);
		touch(pager, MotionEvent.ACTION_MOVE, x - 30, y);
		touch(pager, MotionEvent.ACTION_MOVE, x - 100, y);
		touch(pager, MotionEvent.ACTION_UP, x - 100, y);
		// The page change is not immediate, so the test idles until n2 is current, then until its
		// content is loaded.
		Host.idleUntil(() -> schema.getCurrentOneArticleSchema().getArticle() == n2);
		Host.idleUntilLoaded();
		page = pageText(schema);
		assertTrue(page, page.contains("Heavy rain expected this weekend") && page.contains("Article 2 of 3"));
		// turning to a page marks its article read
		assertTrue(n2.getIsRead());

		// a related article that the feed lacks opens in the page of the article shown
		ListView list = schema.getCurrentOneArticleSchema().getListView();
		// performItemClick takes a position in the current page's adapter; the null view is enough
		// for the click handler.
		list.performItemClick(null, position(schema.getCurrentOneArticleSchema().getListAdapter(), "b1"), 0);
		ArticlesSchema related = startArticlePage();
		// b1 opens in a new article page whose position, "Article 2 of 3", is the one n2 held.
		assertEquals("b1", related.getCurrentOneArticleSchema().getArticle().getId());
		page = pageText(related);
		assertTrue(page, page.contains("Storm warning for the coast tonight") && page.contains("Article 2 of 3")
				&& page.contains("Boat owners are asked to secure their boats"));
	}

	@Test
	public void aPaidArticleIsSkippedWithoutSubscription() throws Exception {
		MainActivity main = Host.startApp();
		Host.idleUntilLoaded();
		ListViewSchema front = (ListViewSchema) Host.currentTabSchema(main);
		// as if the second news article came from a paid category
		((ArticleDataObject) front.getListAdapter().getItem(position(front.getListAdapter(), "n2"))).setData(new RssItem(), null, true);
		front.getListView().performItemClick(null, position(front.getListAdapter(), "n3"), 0);
		String page = pageText(startArticlePage());
		// With n2 skipped the pager holds n1 and n3, so n3 is "Article 2 of 2" instead of 3 of 3.
		assertTrue(page, page.contains("Library extends its opening hours") && page.contains("Article 2 of 2"));
	}

	@Test
	public void aTapShowsTheOptionBarWhoseShareSendsTheTitleAndLink() throws Exception {
		ArticlesSchema schema = openFromFrontPage("n1");
		PageChanger2 pager = find(schema.getContentView(), PageChanger2.class);
		// A down and an up at one point make a tap, which shows the option bar.
		touch(pager, MotionEvent.ACTION_DOWN, 50, 50);
		touch(pager, MotionEvent.ACTION_UP, 50, 50);
		assertTrue(find(schema.getContentView(), LayoutWithOptionBar.class).getShowOptionBar());

		schema.getContentView().findViewById(R.id.btn_share).performClick();
		// The chooser is started through the application context, so the application's shadow
		// records it.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("News for Android: " + N1, send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text is the article's link on the content server.
		assertEquals(Host.contentServer().getBaseUrl() + "/articles/n1.xml", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theStarMakesTheArticleAFavouriteAndBack() throws Exception {
		ArticlesSchema schema = openFromFrontPage("n1");
		ImageButton star = (ImageButton) schema.getContentView().findViewById(R.id.btn_favorite);
		ArticleDataObject n1 = schema.getCurrentOneArticleSchema().getArticle();
		// Before the click the star shows the not-favourite image.
		assertEquals(R.drawable.articeloptions_favorit, shadowOf(star.getDrawable()).getCreatedFromResId());

		star.performClick();
		assertTrue(n1.getIsFavorite());
		assertEquals(R.drawable.button_image_star_pressed, shadowOf(star.getDrawable()).getCreatedFromResId());
		// the page is rebuilt with the favourite mark beside the description
		assertEquals(View.VISIBLE, pageView(schema, R.id.articleFavourite).getVisibility());

		star.performClick();
		assertFalse(n1.getIsFavorite());
		assertEquals(R.drawable.articeloptions_favorit, shadowOf(star.getDrawable()).getCreatedFromResId());
		// The mark is INVISIBLE rather than GONE once the article stops being a favourite.
		assertEquals(View.INVISIBLE, pageView(schema, R.id.articleFavourite).getVisibility());
	}

	@Test
	public void theFontButtonsChangeTheBodySizeWithinItsRange() throws Exception {
		ArticlesSchema schema = openFromFrontPage("n1");
		// The body starts at 18 and each click moves it by 5 within 13 to 48.
		assertEquals(18f, bodySize(schema), 0);
		View bigger = schema.getContentView().findViewById(R.id.btn_font_bigger);
		View smaller = schema.getContentView().findViewById(R.id.btn_font_smaller);
		bigger.performClick();
		assertEquals(23f, bodySize(schema), 0);
		for (int i = 0; i < 6; i++) {
			bigger.performClick();
		}
		// Six more bigger clicks from 23 would reach 53, but the size stops at 48.
		assertEquals(48f, bodySize(schema), 0);
		for (int i = 0; i < 8; i++) {
			smaller.performClick();
		}
		// Eight smaller clicks from 48 would go 43, 38 down to 8, but the size stops at 13.
		assertEquals(13f, bodySize(schema), 0);
	}

	@Test
	public void aFontChangeReplacesTheNextPageAndLeavingThePageStopsThePager() throws Exception {
		ArticlesSchema schema = openFromFrontPage("n1");
		PageChanger2 pager = find(schema.getContentView(), PageChanger2.class);
		schema.getContentView().findViewById(R.id.btn_font_bigger).performClick();
		// the next page's slot holds the rebuilt page alone
		assertEquals(1, ((ViewGroup) pager.getCachedView(1).getParent()).getChildCount());

		Host.leave((Activity) schema.getContentView().getContext());
		Host.idle();
		// An empty main looper queue means the pager left no scheduled work running once its
		// activity was gone.
		assertEquals("nothing left ticking", Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void aPaidArticleOpenedWithoutSubscriptionLeavesTheStarToThePageShown() throws Exception {
		MainActivity main = Host.startApp();
		Host.idleUntilLoaded();
		ListViewSchema front = (ListViewSchema) Host.currentTabSchema(main);
		ArticleDataObject n2 = (ArticleDataObject) front.getListAdapter().getItem(position(front.getListAdapter(), "n2"));
		// as if the second news article came from a paid category
		n2.setData(new RssItem(), null, true);
		front.getListView().performItemClick(null, position(front.getListAdapter(), "n2"), 0);
		// The buy button of the paid-article prompt starts the billing screen with the article's
		// extras.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnBuy).performClick();
		// the billing screens open the article the prompt handed on, whatever the purchase became
		ActivityUtils.startArticleActivity(RuntimeEnvironment.getApplication(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getExtras());
		ArticlesSchema schema = startArticlePage();
		ArticleDataObject shown = schema.getCurrentOneArticleSchema().getArticle();
		schema.getContentView().findViewById(R.id.btn_favorite).performClick();
		// The star acts on the article the page shows, an object apart from the front page's n2,
		// which stays unfavourited.
		assertTrue(shown.getIsFavorite());
		assertFalse(n2.getIsFavorite());
	}

	@Test
	public void aPageShownBeforeItsArticleArrivedShowsItsAuthorDateAndCategoryOnceItDoes() throws Exception {
		MainActivity main = Host.startApp();
		Host.idleUntilLoaded();
		ListViewSchema front = (ListViewSchema) Host.currentTabSchema(main);
		front.getListView().performItemClick(null, position(front.getListAdapter(), "n1"), 0);
		OneArticleSchema n1 = startArticlePage().getCurrentOneArticleSchema();
		// offline, the related s4, which no loaded feed lists, opens with its title alone
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored after the offline step.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// No active network makes the app treat itself as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		n1.getListView().performItemClick(null, position(n1.getListAdapter(), "s4"), 0);
		// The page's list is kept because the same page must update in place once the article
		// arrives.
		ListView page = startArticlePage().getCurrentOneArticleSchema().getListView();
		// online again, Sections opens Local sport, whose feed lists s4, and its article arrives
		shadowOf(connectivity).setActiveNetworkInfo(online);
		// Index 2 is the Sections tab in the default configuration.
		main.getTabHost().setCurrentTab(2);
		Screen.tap(Host.currentTabSchema(main), Screen.rows(Host.currentTabSchema(main)).indexOf("Local sport"));
		Host.idleUntilLoaded();
		// The page relays out after the article arrives; waiting until no layout is pending means
		// its children are current.
		Host.idleUntil(() -> !page.isLayoutRequested());

		StringBuilder shown = new StringBuilder();
		// Laid-out children are read here, not rebuilt rows, to prove the page already on screen
		// was refreshed.
		for (int i = 0; i < page.getChildCount(); i++) {
			text(page.getChildAt(i), shown);
		}
		for (String s : new String[] {"Rowing club celebrates fifty years", "Mia Strand", "30.05.2024 15:20", "LOCAL SPORT"}) {
			assertTrue(s + " in " + shown, shown.toString().contains(s));
		}
	}

	/** Starts the app and clicks the front-page row of the article. */
	private static ArticlesSchema openFromFrontPage(String id) throws Exception {
		MainActivity main = Host.startApp();
		Host.idleUntilLoaded();
		ListViewSchema front = (ListViewSchema) Host.currentTabSchema(main);
		front.getListView().performItemClick(null, position(front.getListAdapter(), id), 0);
		return startArticlePage();
	}

	/** Starts the article page the app asked for and runs it until its page is loaded. */
	private static ArticlesSchema startArticlePage() throws Exception {
		// The app's last started intent must be the one for the article page.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("ArticlePage", intent.getStringExtra("Schema"));
		ArticlesSchema schema = (ArticlesSchema) Host.startActivity(NewsSchemaActivity.class, intent).getCurrentSchema();
		PageChanger2 pager = find(schema.getContentView(), PageChanger2.class);
		// The pager fills its current view asynchronously, so the test waits for it before waiting
		// for the content.
		Host.idleUntil(() -> pager.getCurrentView() != null);
		Host.idleUntilLoaded();
		return schema;
	}

	/**
	 * Returns the first row holding an ArticleDataObject with the id; a missing id fails with its
	 * name instead of yielding -1.
	 */
	private static int position(BaseAdapter adapter, String articleId) {
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof ArticleDataObject && articleId.equals(((ArticleDataObject) item).getId())) {
				return i;
			}
		}
		throw new AssertionError(articleId + " not listed");
	}

	private static ArticleDataObject article(String id) {
		ArticleDataObject.Key key = new ArticleDataObject.Key();
		key.id = id;
		// The test relies on this being the object the pager updates, since it reads the read flag
		// from it.
		return (ArticleDataObject) ((MMAFApplication) RuntimeEnvironment.getApplication()).getDataSatellite().locateObject(key);
	}

	/** The rows of the current page, as the list shows them. */
	private static View[] rows(ArticlesSchema schema) {
		ListView list = schema.getCurrentOneArticleSchema().getListView();
		View[] rows = new View[list.getAdapter().getCount()];
		for (int i = 0; i < rows.length; i++) {
			// A null convertView builds each row fresh from the adapter's current state.
			rows[i] = list.getAdapter().getView(i, null, list);
		}
		return rows;
	}

	/**
	 * Returns the view from the first row that contains the id, and fails when no row does.
	 */
	private static View pageView(ArticlesSchema schema, int id) {
		for (View row : rows(schema)) {
			if (row.findViewById(id) != null) {
				return row.findViewById(id);
			}
		}
		throw new AssertionError("no view " + id);
	}

	private static float bodySize(ArticlesSchema schema) {
		BaseAdapter adapter = schema.getCurrentOneArticleSchema().getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof ArticleContentObject) {
				// The body's row is itself a TextView, so its text size is the body size.
				return ((TextView) rows(schema)[i]).getTextSize();
			}
		}
		throw new AssertionError("no body");
	}

	/**
	 * Joins the visible text of every row, each piece followed by " | ".
	 */
	private static String pageText(ArticlesSchema schema) {
		StringBuilder sb = new StringBuilder();
		for (View row : rows(schema)) {
			text(row, sb);
		}
		return sb.toString();
	}

	private static void text(View view, StringBuilder sb) {
		// Invisible or gone views and all their children are skipped, so hidden text never
		// satisfies a contains check.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	/**
	 * Depth-first search that includes the root itself; it returns the first match and null when
	 * none is found.
	 */
	private static <T extends View> T find(View view, Class<T> cls) {
		if (cls.isInstance(view)) {
			return cls.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void touch(View view, int action, int x, int y) {
		// The down time and the event time are both now, with no meta state.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}
}
