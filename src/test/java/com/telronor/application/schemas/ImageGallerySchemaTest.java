/*
 * Tests the image gallery tab, index 4, in its list and grid layouts, and the single-gallery
 * viewer the tab opens. The helpers open the tab and wait for its one gallery row, render a fresh
 * row, build the options menu and read the image switcher's bitmap. The first test switches
 * layouts through the menu and checks the adapter class, which layout item is visible, and that
 * the adapter left behind no longer gets updates. The second follows a row click into
 * ImageGalleryActivity, waits for the images and captions to arrive, then pages through them and
 * toggles the info panel.
 */
package com.telronor.application.schemas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telronor.application.activities.ImageGalleryActivity;
import com.telronor.application.activities.MainActivity;
import com.telronor.application.datasatellite.adapters.ImageGalleryGridAdapter;
import com.telronor.application.datasatellite.adapters.ImageGalleryListAdapter;
import com.telronor.holstebro.R;
import com.telronor.testing.Host;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class ImageGallerySchemaTest {

	/** Opens the image gallery tab and waits for its gallery row. */
	private static ImageGallerySchema galleryTab(MainActivity main) throws Exception {
		main.getTabHost().setCurrentTab(4);
		final ImageGallerySchema schema = (ImageGallerySchema) Host.currentTabSchema(main);
		// The wait ends at exactly one row, the single gallery the content holds; a second gallery
		// would keep it waiting.
		Host.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return schema.getListAdapter().getCount() == 1;
			}
		});
		return schema;
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter inflate a new row on every call, so each call
		// reflects the adapter's state at that moment.
		return list.getAdapter().getView(position, null, list);
	}

	/** The options menu as the tab's activity prepares it. */
	private static Menu menu(Activity activity) {
		// Unlike Screen.menu, this calls onCreateOptionsMenu and onPrepareOptionsMenu directly on
		// the tab's activity.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** The decoded image that the switcher's current view shows, or null. */
	private static Bitmap shownImage(ImageSwitcher switcher) {
		// Assumes the switcher's current view is an ImageView whose drawable, once set, is a
		// BitmapDrawable.
		BitmapDrawable image = (BitmapDrawable) ((ImageView) switcher.getCurrentView()).getDrawable();
		return image == null ? null : image.getBitmap();
	}

	@Test
	public void listsTheGalleriesAndTheMenuSwitchesToTheGridAndBack() throws Exception {
		MainActivity main = Host.startApp();
		ImageGallerySchema schema = galleryTab(main);
		ListView list = schema.getListView();
		assertEquals("A morning at the harbour", ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());
		// a free gallery has no "Subscription" label
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.ivPaid).getVisibility());

		Activity tab = main.getCurrentActivity();
		// The grid and list items toggle: only the one for the other layout is visible.
		assertTrue(menu(tab).findItem(R.id.item_vt_grid).isVisible());
		assertFalse(menu(tab).findItem(R.id.item_vt_list).isVisible());

		// Loading is finished before counting starts, so changes from the first load are not
		// counted.
		Host.idleUntilLoaded();
		int[] rebuilds = Screen.changes(list.getAdapter());
		// The grid item swaps the adapter on the same ListView, which is why list is still valid
		// afterwards.
		shadowOf(tab).clickMenuItem(R.id.item_vt_grid);
		Host.idle();
		assertTrue(list.getAdapter() instanceof ImageGalleryGridAdapter);
		// the gallery feed reloads on resume; the list adapter left behind no longer follows it
		schema.onResume();
		Host.idleUntilLoaded();
		assertEquals(0, rebuilds[0]);
		assertTrue(menu(tab).findItem(R.id.item_vt_list).isVisible());
		View cell = row(list, 0);
		// In grid mode row 0 is one cell that holds two thumbnails side by side. With a single
		// gallery, only image1 gets a drawable.
		assertEquals(R.id.gallery_grid_cell, cell.getId());
		// one gallery: its thumbnail on the left, the right cell empty; the thumbnail opens it
		assertNotNull(((ImageView) cell.findViewById(R.id.image1)).getDrawable());
		assertNull(((ImageView) cell.findViewById(R.id.image2)).getDrawable());
		cell.findViewById(R.id.image1).performClick();
		// The thumbnail opens the gallery by passing its id as the GalleryID extra.
		assertEquals("g1", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("GalleryID"));

		// Switching back restores an ImageGalleryListAdapter and makes the grid item visible
		// again.
		shadowOf(tab).clickMenuItem(R.id.item_vt_list);
		Host.idle();
		assertTrue(list.getAdapter() instanceof ImageGalleryListAdapter);
		assertTrue(menu(tab).findItem(R.id.item_vt_grid).isVisible());
	}

	@Test
	public void aGalleryOpenedBeforeItHasLoadedShowsItsImagesAndCaptionsOnceLoaded() throws Exception {
		MainActivity main = Host.startApp();
		ListView list = galleryTab(main).getListView();
		// The click only records the intent, so the viewer is then started explicitly with that
		// same intent.
		list.performItemClick(row(list, 0), 0, 0);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("g1", intent.getStringExtra("GalleryID"));
		ImageGalleryActivity viewer = Host.startActivity(ImageGalleryActivity.class, intent);
		final Gallery gallery = (Gallery) viewer.findViewById(R.id.single_image_gallery);
		final TextView caption = (TextView) viewer.findViewById(R.id.single_image_view_caption);
		final ImageSwitcher switcher = (ImageSwitcher) viewer.findViewById(R.id.image_switcher);
		// The viewer opens before the gallery has loaded. The wait ends when all three images are
		// listed and the switcher shows a decoded bitmap.
		Host.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return gallery.getCount() == 3 && shownImage(switcher) != null;
			}
		});
		assertEquals("Fishing boats come in at dawn.", caption.getText().toString());
		// The first image shows no author line.
		assertEquals(View.GONE, viewer.findViewById(R.id.tvAuthor).getVisibility());
		Bitmap first = shownImage(switcher);

		// Selecting index 1 updates the caption asynchronously, so the test waits for the second
		// image's caption text.
		gallery.setSelection(1);
		Host.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "The new footbridge in the morning light.".equals(caption.getText().toString());
			}
		});
		assertNotNull(shownImage(switcher));
		// The switcher must now show a different Bitmap instance than for the first image.
		assertNotSame(first, shownImage(switcher));

		View info = viewer.findViewById(R.id.ll_info);
		// Tapping the selected image toggles the info panel: the first tap makes it INVISIBLE, the
		// second makes it VISIBLE again.
		gallery.performItemClick(gallery.getSelectedView(), 1, 1);
		assertEquals(View.INVISIBLE, info.getVisibility());
		gallery.performItemClick(gallery.getSelectedView(), 1, 1);
		assertEquals(View.VISIBLE, info.getVisibility());
	}
}
