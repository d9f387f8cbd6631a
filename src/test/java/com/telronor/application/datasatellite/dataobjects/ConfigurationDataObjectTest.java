package com.telronor.application.datasatellite.dataobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telronor.application.NewsApplication;
import com.telronor.application.datasatellite.NewsDataSatellite;
import com.telronor.application.datasatellite.contentobjects.ConfigurationContentObject;
import com.telronor.framework.datasatellite.DataObject;

import com.telronor.testing.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationDataObjectTest {

	@Test
	public void loadsTheContentServersConfiguration() throws Exception {
		Host.prepare();
		String base = Host.contentServer().getBaseUrl();
		NewsApplication application = (NewsApplication) RuntimeEnvironment.getApplication();
		// initApplication starts the configuration through NewsDataSatellite.initializeConfiguration
		application.initApplication();
		ConfigurationDataObject cdo = ((NewsDataSatellite) application.getDataSatellite()).getConfiguration();
		// load and process run on executor threads and report back through main-looper messages
		for (int i = 0; i < 500 && cdo.getState() != DataObject.STATE_READY; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(DataObject.STATE_READY, cdo.getState());
		ConfigurationContentObject cco = (ConfigurationContentObject) cdo.getContentObject();

		List<String> tabs = new ArrayList<String>();
		for (ConfigurationContentObject.TabInstance tab : cco.getTabsList()) {
			tabs.add(tab.className);
		}
		assertEquals(Arrays.asList("MMFFrontPageViewController", "MMFCategoryFeedViewControllerLoader",
				"MMFMoreSectionsViewController", "MMFFavoriteArticlesFeedViewController", "MMFImageGalleryListViewController",
				"MMFVideoGallerySectionListViewController", "MMFHotTopicsViewController", "MMFiTipsViewController",
				"MMFWebViewControllerLoader"), tabs);
		assertEquals("sport", cco.getTabsList().get(1).categoryId);
		assertEquals(base + "/about.html", cco.getTabsList().get(8).url);

		List<String> feeds = new ArrayList<String>();
		for (FeedDataObject feed : cco.getFeedsList()) {
			feeds.add(feed.getId() + " " + feed.getTitle() + " " + feed.getShowInFrontPage());
		}
		assertEquals(Arrays.asList("news News true", "sport Sport true", "sport-local Local sport false", "culture Culture true"), feeds);
		assertTrue(cco.getFeedsList().get(0).getUrl().startsWith(base + "/feeds/news.xml"));
		assertEquals("sport-local", cco.getNestedCategories("sport").get(0).getId());
		assertTrue(cco.getBreakingNewsFeed().getUrl().startsWith(base + "/feeds/breaking.xml"));

		assertEquals(2, cco.getVideoGalleryFeedsList().size());
		assertEquals("Clips", cco.getVideoGalleryFeedsList().get(0).getTitle());
		assertEquals(base + "/video/clips.xml", cco.getVideoGalleryFeedsList().get(0).getUrl());
		assertEquals(base + "/galleries/photos.xml?count=5", cco.getGalleryFeed().getUrl());

		Map<String, AdDataObject> ads = cco.getAdsList();
		assertEquals(new TreeSet<String>(Arrays.asList("Ad1", "Ad2", "Ad3", "Ad4", "Ad5", "Ad6")), new TreeSet<String>(ads.keySet()));
		assertTrue(ads.get("Ad1") instanceof CXenseAdDataObject);
		assertEquals(base + "/ads/%@.xml", cdo.getConfigSettingsResource("pl__Ads_Services_CXense_adServerUrl", ""));
		assertEquals(3, cdo.getConfigSettingsResource("pl__Ads_countOfSwipesToShowFullscreenBanner", 0));

		assertEquals("feedback@news.example", cdo.getConfigSettingsResource("pl__Feedback_email", ""));
		assertEquals("tips@news.example", cdo.getConfigSettingsResource("pl__iReport_iReport email", ""));
		assertEquals(2, cco.getSubsctiptionProductsCount());
	}
}
