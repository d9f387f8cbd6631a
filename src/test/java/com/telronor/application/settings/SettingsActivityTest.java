/*
 * Drives the settings screen through the running app in Robolectric. The front page's menu item
 * opens SettingsActivity. The test then drags one category row by its handle, unticks a row's box
 * and moves the seek bar, and leaves the activity. Finally it reads the front page's adapter back
 * as header and article lines. The touch helper builds raw motion events so the list's own drag
 * handling runs. frontPage flattens the adapter into strings, so order, hidden feeds and article
 * counts are checked in one assertion.
 */
package com.telronor.application.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

import com.telronor.application.activities.MainActivity;
import com.telronor.application.datasatellite.dataobjects.ArticleDataObject;
import com.telronor.application.datasatellite.dataobjects.FeedDataObject;
import com.telronor.application.schemas.FrontPageSchema;
import com.telronor.framework.R;
import com.telronor.testing.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void draggedRowsUntickedBoxesAndTheSeekBarAreSavedOnLeaveAndTheFrontPageFollows() throws Exception {
		MainActivity main = Host.startApp();
		Host.idleUntilLoaded();
		FrontPageSchema front = (FrontPageSchema) Host.currentTabSchema(main);
		front.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
		// The menu item only asks for an activity to start. Robolectric records that intent rather
		// than launching it, so the test builds SettingsActivity from the recorded intent itself.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
		Host.idle();
		DragNDropListView list = (DragNDropListView) controller.get().getListView();

		// Culture (row 3) dragged by its handle onto row 0
		View handle = list.getChildAt(3).findViewById(R.id.ImageView01);
		// The handle's bounds are moved into the list's coordinates because the events go to the
		// list, which must see the touch land on the handle.
		Rect rect = new Rect();
		handle.getDrawingRect(rect);
		list.offsetDescendantRectToMyCoords(handle, rect);
		View target = list.getChildAt(0);
		// This is the vertical middle of row 0, so the drop falls inside that row. For a row
		// spanning 0 to 80, y is 40.
		int y = (target.getTop() + target.getBottom()) / 2;
		// Down on the handle, a move to the target row, and up there is the full sequence a drag
		// needs. A missing step would leave the drag unstarted or unfinished.
		touch(list, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
		touch(list, MotionEvent.ACTION_MOVE, rect.centerX(), y);
		touch(list, MotionEvent.ACTION_UP, rect.centerX(), y);
		Host.idle();
		// Sport unticked, one article per section
		list.getChildAt(2).findViewById(R.id.settings_item_checkbox).performClick();
		((SeekBar) controller.get().findViewById(R.id.seekBar1)).setProgress(0);

		// Leaving the activity is the point where the test expects settings to be saved. The front
		// page reloads afterwards, hence the wait until loading ends rather than a single idle.
		controller.pause().stop().destroy();
		Host.idleUntilLoaded();
		// After the drag, Culture leads and Sport is absent. News still follows.
		assertEquals(Arrays.asList("Culture", "- Storm warning for the coast tonight", "- Summer concert series announced",
				"News", "- New footbridge opens over the harbour"), frontPage(front));
	}

	/**
	 * Down time and event time are the same uptime, with meta state 0. The event reaches the view
	 * as dispatched touch input, so its listeners and onTouchEvent both see it.
	 */
	private static void touch(View view, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** The front page's feed headers, each followed by its articles' titles. */
	private static List<String> frontPage(FrontPageSchema front) {
		BaseAdapter adapter = front.getListAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object row = adapter.getItem(i);
			// Rows of any other type are left out. Headers keep their plain title and articles get
			// a "- " prefix, so the two kinds stay apart in one list.
			if (row instanceof FeedDataObject) {
				rows.add(((FeedDataObject) row).getTitle());
			} else if (row instanceof ArticleDataObject) {
				rows.add("- " + ((ArticleDataObject) row).getTitle());
			}
		}
		return rows;
	}
}
