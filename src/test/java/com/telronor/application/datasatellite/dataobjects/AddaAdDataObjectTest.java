/*
 * Starts the app on configurations that place an ad into the front-page content, waits until
 * loading ends, then finds the ad's row in the front-page list adapter. One test checks the
 * fetched ad's image and click URLs against the local content server and that its row shows an
 * image; the other checks that a reply without a link leaves no click URL and a row that is GONE.
 * Each test changes Host's configuration and restores the default in finally.
 */
package com.telronor.application.datasatellite.dataobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telronor.application.activities.MainActivity;
import com.telronor.framework.schemas.ListViewSchema;
import com.telronor.holstebro.R;
import com.telronor.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddaAdDataObjectTest {

	@Test
	public void anAddaAdConfiguredInTheContentIsFetchedAndShownOnTheFrontPage() throws Exception {
		// The content server's base URL prefixes the expected URLs, so the assertions hold
		// wherever that server listens.
		String base = Host.contentServer().getBaseUrl();
		// the stand-in's configuration names CXense, which the app prefers to Adda
		Host.useConfiguration("configuration-adda.plist");
		try {
			MainActivity main = Host.startApp();
			// The ad object is read from the adapter, which is filled from loaded content, so the
			// test waits until loading has finished.
			Host.idleUntilLoaded();

			ListViewSchema schema = (ListViewSchema) Host.currentTabSchema(main);
			BaseAdapter adapter = schema.getListAdapter();
			AddaAdDataObject ad = null;
			View row = null;
			// The loop keeps the last matching item; with no ad, ad and row stay null and the
			// assertions below fail with a NullPointerException.
			for (int i = 0; i < adapter.getCount(); i++) {
				if (adapter.getItem(i) instanceof AddaAdDataObject) {
					ad = (AddaAdDataObject) adapter.getItem(i);
					// A null convertView makes the adapter build a fresh row for this item, so its
					// visibility and image reflect the ad alone.
					row = adapter.getView(i, null, schema.getListView());
				}
			}
			// ads/adda-320x50.xml: the URL is filled with the ad's Id and sizeId
			assertEquals(base + "/images/ad-banner.png", ad.getImageUrl());
			assertEquals(base + "/about.html", ad.getClickUrl());
			assertEquals(View.VISIBLE, row.getVisibility());
			assertNotNull(((ImageView) row.findViewById(R.id.image)).getDrawable());
		} finally {
			Host.useConfiguration("configuration.php");
		}
	}

	@Test
	public void anAdOceanReplyWithoutALinkGivesNoBanner() throws Exception {
		Host.useConfiguration("configuration-adocean.plist");
		try {
			MainActivity main = Host.startApp();
			Host.idleUntilLoaded();

			ListViewSchema schema = (ListViewSchema) Host.currentTabSchema(main);
			BaseAdapter adapter = schema.getListAdapter();
			// With no ad listed, position stays -1 and getItem(-1) below fails.
			int position = -1;
			for (int i = 0; i < adapter.getCount(); i++) {
				if (adapter.getItem(i) instanceof AdOceanAdDataObject) {
					position = i;
				}
			}
			// ads/adocean-nolink.xml has an image url and a count url, but no link url
			assertNull(((AdOceanAdDataObject) adapter.getItem(position)).getClickUrl());
			// The ad without a click URL still has a row, but the row is GONE, so nothing shows.
			assertEquals(View.GONE, adapter.getView(position, null, schema.getListView()).getVisibility());
		} finally {
			Host.useConfiguration("configuration.php");
		}
	}
}
