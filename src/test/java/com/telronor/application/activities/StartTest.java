/*
 * Boots the app under Robolectric through Host and checks the main screen the launcher builds: tab
 * titles and icons in configured order, the front-page schema on the first tab, and a push
 * registration id. The second test switches Host to a configuration with a politics tab before
 * starting the app, then restores the default in a finally block so later tests start from it.
 */
package com.telronor.application.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.android.c2dm.C2DMessaging;
import com.telronor.application.schemas.FrontPageSchema;
import com.telronor.holstebro.R;
import com.telronor.testing.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void theLauncherStartsTheMainScreenWithOneTabPerConfiguredTab() throws Exception {
		MainActivity main = Host.startApp();

		TabWidget tabs = main.getTabHost().getTabWidget();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			// Each title comes from the R.id.title TextView inside a tab indicator, so the list
			// keeps tab order and the expected list below fixes both names and order.
			titles.add(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.title)).getText().toString());
		}
		assertEquals(Arrays.asList("Home", "Sport", "Sections", "Favourites", "Image gallery", "TV", "Hot topics",
				"iTip", "About"), titles);
		// the configuration names the icons of the category and web tabs; the others have their defaults
		List<String> icons = new ArrayList<String>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			ImageView icon = (ImageView) tabs.getChildTabViewAt(i).findViewById(R.id.image);
			// The shadow remembers which resource the drawable was made from; mapping that id to
			// its entry name compares names, not generated ids.
			icons.add(main.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()));
		}
		assertEquals(Arrays.asList("tabbar_home", "tabbar_category", "tabbar_more", "tabbar_favorite", "tabbar_gallery",
				"tabbar_tv", "tabbar_hot_topic", "tabbar_itip", "tabbar_web"), icons);
		// Right after start the first tab is current, so its schema is the front page.
		assertTrue(Host.currentTabSchema(main) instanceof FrontPageSchema);
		// the main screen registered for pushes
		assertFalse(C2DMessaging.getRegistrationId(main).isEmpty());
	}

	@Test
	public void aPoliticsTabShowsItsFirstSubItemAndTheTabsAfterItFollow() throws Exception {
		// The configuration must change before startApp, because the tabs are built while the app
		// starts.
		Host.useConfiguration("configuration-politics.plist");
		try {
			TabWidget tabs = Host.startApp().getTabHost().getTabWidget();
			List<String> titles = new ArrayList<String>();
			for (int i = 0; i < tabs.getTabCount(); i++) {
				titles.add(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.title)).getText().toString());
			}
			// The whole bar is compared, so an extra tab fails as surely as a wrong title.
			assertEquals(Arrays.asList("Home", "About", "iTip"), titles);
		} finally {
			// Runs even when the assertion fails, so no later test inherits this configuration.
			Host.useConfiguration("configuration.php");
		}
	}
}
