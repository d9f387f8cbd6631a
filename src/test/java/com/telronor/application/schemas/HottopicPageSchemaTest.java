/*
 * Tests the hot topics tab, index 6 of the main tab host. Online, it lists each topic's header
 * followed by the first article that matches it. Offline, it shows the no-connection dialog and an
 * empty list.
 */
package com.telronor.application.schemas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telronor.application.activities.MainActivity;
import com.telronor.holstebro.R;
import com.telronor.testing.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HottopicPageSchemaTest {

	/**
	 * HOT_TOPICS_TAB is the position of the hot topics tab in MainActivity's tab host.
	 */
	private static final int HOT_TOPICS_TAB = 6;

	@Test
	public void theTabShowsEachHotTopicsHeaderAndItsFirstFoundArticle() throws Exception {
		MainActivity main = Host.startApp();
		main.getTabHost().setCurrentTab(HOT_TOPICS_TAB);
		Host.idleUntilLoaded();

		HottopicPageSchema schema = (HottopicPageSchema) Host.currentTabSchema(main);
		BaseAdapter adapter = schema.getListAdapter();
		List<String> rows = new ArrayList<String>();
		// Each row is built fresh with a null convertView and its R.id.title text is read, so
		// every row, header or article, must have that view.
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(((TextView) adapter.getView(i, null, schema.getListView()).findViewById(R.id.title)).getText().toString());
		}
		// "new footbridge" is searched as one phrase, "rain,storm" as either word
		assertEquals(Arrays.asList("The footbridge", "New footbridge opens over the harbour",
				"Weather", "Storm warning for the coast tonight"), rows);
	}

	@Test
	public void offlineTheTabShowsTheNoInternetDialog() throws Exception {
		MainActivity main = Host.startApp();
		Context application = RuntimeEnvironment.getApplication();
		// The network is cleared before the tab is selected, so the tab's very first load already
		// finds no connection.
		shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main.getTabHost().setCurrentTab(HOT_TOPICS_TAB);
		// Host.idle rather than idleUntilLoaded, since offline nothing is expected to load.
		Host.idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(application.getString(R.string.str_connection_not_available), shadowOf(dialog).getMessage().toString());
		// An empty adapter shows that no search results were kept or fetched while offline.
		assertEquals(0, ((HottopicPageSchema) Host.currentTabSchema(main)).getListAdapter().getCount());
	}
}
