/*
 * Tests SearchActivity opened from the main screen's SEARCH key, in local and in remote search
 * mode. search types words, presses the button and waits until the sorted result ids differ from
 * the previous ones. click finds a result row by article id and performs an item click. In local
 * mode a result opens NewsSchemaActivity on the article page, which pages through the search feed.
 * In remote mode the content server's matches are listed, a paid article stays locked, and a
 * second search replaces the first search's results.
 */
package com.telronor.application.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.telronor.application.activities.MainActivity;
import com.telronor.application.activities.NewsSchemaActivity;
import com.telronor.application.activities.SearchActivity;
import com.telronor.application.datasatellite.dataobjects.ArticleDataObject;
import com.telronor.application.datasatellite.dataobjects.FeedDataObject;
import com.telronor.application.schemas.ArticlesSchema;
import com.telronor.framework.R;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.schemas.ListViewSchema;
import com.telronor.testing.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Test
	public void localSearchFindsTheReadyArticlesWithTheWordAndARowOpensItsArticle() throws Exception {
		MainActivity main = Host.startApp();
		Host.idleUntilLoaded();
		MMAFApplication app = (MMAFApplication) main.getApplication();
		// Local search is switched on for this test only. The other test relies on the
		// configuration's default, remote search.
		app.getDataSatellite().setResource("pl__Search_useLocalSearch", true);
		final SearchActivity search = openSearch(main);

		// an empty field searches nothing
		search.findViewById(R.id.search_button).performClick();
		Host.idleUntilLoaded();
		// rows returns an empty list while the schema has no adapter or an empty one.
		assertEquals(Collections.emptyList(), rows(search));

		// of the articles with "harbour", the breaking one (b1) and the local sport one (s4) are not ready
		assertEquals(Arrays.asList("c2", "n1", "s2"), search(search, "harbour"));

		final ArticleDataObject article = click(search, "n1");
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NewsSchemaActivity.class.getName(), page.getComponent().getClassName());
		// The intent names the article page schema, the article id and the search feed's id. The
		// page resolves the article through that feed.
		assertEquals("ArticlePage", page.getStringExtra("Schema"));
		assertEquals("n1", page.getStringExtra("ArticleId"));
		assertEquals(SearchProvider.SEARCH_FEED_ID, page.getStringExtra("FeedId"));
		// the article page pages through the search feed, which holds the same results
		FeedDataObject.Key key = new FeedDataObject.Key();
		key.id = SearchProvider.SEARCH_FEED_ID;
		final FeedDataObject feed = (FeedDataObject) app.getDataSatellite().locateObject(key);
		// The activity is started only once the search feed holds the same article object, since
		// the page looks it up there.
		Host.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return feed.getArticleIndex(article) >= 0;
			}
		});
		NewsSchemaActivity articlePage = Host.startActivity(NewsSchemaActivity.class, page);
		assertSame(article, ((ArticlesSchema) articlePage.getCurrentSchema()).getCurrentOneArticleSchema().getArticle());
	}

	@Test
	public void remoteSearchShowsTheContentServersMatchesForEachSearch() throws Exception {
		// the stand-in's configuration sets Search/useLocalSearch false
		MainActivity main = Host.startApp();
		Host.idleUntilLoaded();
		SearchActivity search = openSearch(main);
		// Remote search also returns b1 and s4, the two articles the local test says are not
		// ready.
		assertEquals(Arrays.asList("b1", "c2", "n1", "s2", "s4"), search(search, "harbour"));
		// c2, of the paid Culture category, stays locked though the unpaid search feed lists it too
		click(search, "c2");
		// A locked article starts no activity; it opens the subscription prompt dialog instead.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		TextView prompt = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage);
		assertEquals(search.getString(R.string.str_upgrade_subscription), prompt.getText().toString());
		// the search feed takes the new matches alone, with none of the last search's; two words reach
		// the server as the one phrase typed
		assertEquals(Arrays.asList("n1", "s2"), search(search, "new footbridge"));
	}

	/** Opens the search screen with the front page's SEARCH key. */
	private static SearchActivity openSearch(MainActivity main) {
		// The key goes to the tab's activity. The intent it starts is then launched explicitly,
		// because Robolectric only records it.
		main.getCurrentActivity().onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Host.startActivity(SearchActivity.class, intent);
	}

	/** Clicks the result row of the article with this id; returns the article. */
	private static ArticleDataObject click(SearchActivity search, String id) {
		BaseAdapter adapter = ((ListViewSchema) search.getCurrentSchema()).getListAdapter();
		int row = 0;
		// Linear scan with no bound: an id missing from the results runs past the last row.
		while (!((ArticleDataObject) adapter.getItem(row)).getId().equals(id)) {
			row++;
		}
		((ListViewSchema) search.getCurrentSchema()).getListView().performItemClick(null, row, row);
		return (ArticleDataObject) adapter.getItem(row);
	}

	/** Types the words, presses the button and returns the ids of the rows once they change, sorted. */
	private static List<String> search(final SearchActivity search, String words) throws Exception {
		// before is taken first, so the wait ends only once the results change. A search giving no
		// rows, or the same ids as before, never satisfies it.
		final List<String> before = rows(search);
		((EditText) search.findViewById(R.id.search_edit_text)).setText(words);
		search.findViewById(R.id.search_button).performClick();
		Host.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !rows(search).isEmpty() && !rows(search).equals(before);
			}
		});
		return rows(search);
	}

	private static List<String> rows(SearchActivity search) {
		List<String> ids = new ArrayList<String>();
		BaseAdapter adapter = ((ListViewSchema) search.getCurrentSchema()).getListAdapter();
		// The adapter null check covers a schema with no list adapter, for example before the
		// first search.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			ids.add(((ArticleDataObject) adapter.getItem(i)).getId());
		}
		// Sorting makes the comparisons independent of the order the results are shown in.
		Collections.sort(ids);
		return ids;
	}
}
