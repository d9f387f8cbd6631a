/*
 * Tests the video tab. The first test works with the default configuration: the videos come in
 * category order, a free video plays through a VIEW intent and is then marked read, and a paid one
 * without a subscription shows the upgrade prompt instead of playing. The second uses a
 * configuration whose first category holds fewer videos than a page and checks that the next
 * category still lists all of its own.
 */
package com.telronor.application.schemas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telronor.application.activities.MainActivity;
import com.telronor.application.datasatellite.adapters.VideoGalleryPageAdapter;
import com.telronor.application.datasatellite.dataobjects.VideoDataObject;
import com.telronor.framework.datasatellite.interfaces.Displayable;
import com.telronor.holstebro.R;
import com.telronor.testing.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoGallerySchemaTest {

	@Test
	public void listsTheVideosAndPlaysFreeOnesWhilePaidOnesNeedASubscription() throws Exception {
		MainActivity main = Host.startApp();
		// Tab 5 is the video tab.
		main.getTabHost().setCurrentTab(5);
		VideoGallerySchema schema = (VideoGallerySchema) Host.currentTabSchema(main);
		final VideoGalleryPageAdapter adapter = (VideoGalleryPageAdapter) schema.getListAdapter();
		final List<VideoDataObject> videos = new ArrayList<VideoDataObject>();
		// The list is cleared on every poll, so rows collected on earlier polls are not counted
		// twice. The wait ends once exactly three videos are listed.
		Host.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				videos.clear();
				for (Displayable row : adapter.getSelection()) {
					if (row instanceof VideoDataObject) {
						videos.add((VideoDataObject) row);
					}
				}
				return videos.size() == 3;
			}
		});
		List<String> titles = new ArrayList<String>();
		for (VideoDataObject video : videos) {
			titles.add(video.getTitle());
		}
		// the free category's videos, then the paid category's
		assertEquals(Arrays.asList("The footbridge opening", "Derby highlights", "The whole derby"), titles);

		ListView list = schema.getListView();
		Application application = RuntimeEnvironment.getApplication();
		// The selection mixes videos with other rows, so the adapter position is looked up rather
		// than taken from the videos list.
		int free = adapter.getSelection().indexOf(videos.get(0));
		View row = adapter.getView(free, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.ivPaid).getVisibility());
		list.performItemClick(row, free, free);
		Intent play = shadowOf(application).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Host.contentServer().getBaseUrl() + "/video/v1.mp4", play.getDataString());
		assertEquals("video/*", play.getType());
		assertEquals(View.VISIBLE, adapter.getView(free, null, list).findViewById(R.id.isRead).getVisibility());

		// a paid video without subscription: marked, and a click prompts instead of playing
		int paid = adapter.getSelection().indexOf(videos.get(2));
		row = adapter.getView(paid, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ivPaid).getVisibility());
		list.performItemClick(row, paid, paid);
		assertNull(shadowOf(application).getNextStartedActivity());
		assertFalse(videos.get(2).getIsRead());
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals(application.getString(R.string.str_upgrade_subscription),
				((TextView) prompt.findViewById(R.id.tvMessage)).getText().toString());
	}

	@Test
	public void aCategoryWithFewerVideosThanAPageLeavesTheNextCategoryItsWholePage() throws Exception {
		// premium, with one video, comes before clips, with two, in this configuration's video tab
		Host.useConfiguration("configuration-video.plist");
		try {
			MainActivity main = Host.startApp();
			Host.idleUntilLoaded();
			List<String> titles = new ArrayList<String>();
			for (Displayable row : ((VideoGalleryPageAdapter) ((VideoGallerySchema) Host.currentTabSchema(main)).getListAdapter()).getSelection()) {
				if (row instanceof VideoDataObject) {
					titles.add(((VideoDataObject) row).getTitle());
				}
			}
			// The single premium video comes first, and both clips videos still follow it.
			assertEquals(Arrays.asList("The whole derby", "The footbridge opening", "Derby highlights"), titles);
		} finally {
			// Restores the default configuration even when an assertion fails.
			Host.useConfiguration("configuration.php");
		}
	}
}
