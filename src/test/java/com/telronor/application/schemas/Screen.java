/*
 * Package-private helpers for the schema tests that read and drive a list screen as a user would.
 * rows renders each adapter position and reduces it to a label, tap clicks a row the way the list
 * would, and menu builds the options menu the way the window does. changes counts an adapter's
 * data-set notices, which lets tests prove that a screen left behind stops following its feed.
 */
package com.telronor.application.schemas;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telronor.application.datasatellite.staticobjects.GalleryWheelObject;
import com.telronor.framework.gui.BannerImage;
import com.telronor.framework.schemas.ListViewSchema;
import com.telronor.framework.schemas.ViewSchema;
import com.telronor.holstebro.R;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.fakes.RoboMenu;

/** What the user sees of a list screen and does with it: its rows, a row tap, the options menu. */
final class Screen {

	private Screen() {
	}

	/** Counts the adapter's data-set changes from now on: the count is element 0. */
	static int[] changes(Adapter adapter) {
		// A one-element array lets the anonymous observer increment a count the caller keeps
		// reading. The observer stays registered and counts only onChanged, not onInvalidated.
		final int[] changes = { 0 };
		adapter.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changes[0]++;
			}
		});
		return changes;
	}

	/** Each row's title or text as it shows; "ad" for a banner with its image, "wheel" for the gallery wheel. */
	static List<String> rows(ViewSchema schema) {
		ListView list = ((ListViewSchema) schema).getListView();
		BaseAdapter adapter = ((ListViewSchema) schema).getListAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView gives a fresh view for every position, so no recycled row leaks
			// text from another position.
			View row = adapter.getView(i, null, list);
			View image = row.findViewById(R.id.image);
			// A row with R.id.title is read through it, any other row through R.id.text. Banner
			// and wheel rows never use this value.
			TextView text = (TextView) row.findViewById(row.findViewById(R.id.title) != null ? R.id.title : R.id.text);
			if (image instanceof BannerImage) {
				// A banner counts as "ad" only when the row is visible and its image has a
				// drawable. A hidden banner or one whose image has not loaded gives "no ad".
				rows.add(row.getVisibility() == View.VISIBLE && ((BannerImage) image).getDrawable() != null ? "ad" : "no ad");
			} else if (adapter.getItem(i) instanceof GalleryWheelObject) {
				rows.add("wheel");
			} else {
				rows.add(text.getText().toString());
			}
		}
		return rows;
	}

	/** Taps the row, as the list does: its own click listener, else the list's item click. */
	static void tap(ViewSchema schema, int position) {
		ListView list = ((ListViewSchema) schema).getListView();
		View row = list.getAdapter().getView(position, null, list);
		// performClick returns false when the row has no click listener of its own. Only then is
		// the list's item click used, with the position passed as the id as well.
		if (!row.performClick()) {
			list.performItemClick(row, position, position);
		}
	}

	/** The options menu as the activity's window builds it when the menu key is pressed. */
	static Menu menu(Activity activity) {
		Menu menu = new RoboMenu(activity);
		// Goes through onCreatePanelMenu and onPreparePanel for the options panel, as a window
		// does, so any panel handling the activity overrides also runs. The view passed is null.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	static void select(Activity activity, MenuItem item) {
		// Dispatches the item through onMenuItemSelected for the options panel, the path a real
		// menu selection takes. The handled result is ignored.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
	}
}
