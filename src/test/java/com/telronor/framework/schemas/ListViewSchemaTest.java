package com.telronor.framework.schemas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telronor.framework.activities.SchemaActivity;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.DataSatellite;
import com.telronor.framework.datasatellite.interfaces.Clickable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own host activity and application are written under other issues; these are the
 * smallest ones that let SchemaActivity run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ListViewSchemaTest.HostApplication.class)
public class ListViewSchemaTest {

	public static class HostApplication extends MMAFApplication {
		protected DataSatellite createDataSatellite() { return null; }
		public void notifyIncrementedCounter() {}
		public void forceSerializeData() {}
		public boolean startUpdate() { return false; }
		public void showNoInternetDialog(boolean needKill) {}
		public void showNoInternetDialog(Activity current, boolean needKill) {}
	}

	public static class HostActivity extends SchemaActivity {
		public ViewSchema getSchema(String schemaName, Bundle bundle) {
			return new ListViewSchema(this);
		}
	}

	private final List<String> clicks = new ArrayList<String>();

	private class Item implements Clickable {
		public void onClick(SchemaActivity activity, BaseAdapter adapter, int index) {
			clicks.add(activity.getClass().getSimpleName() + " " + adapter.getItem(index) + " " + index);
		}
		public String toString() { return "item"; }
	}

	private HostActivity start() {
		Intent intent = new Intent().putExtra("Schema", "list");
		return Robolectric.buildActivity(HostActivity.class, intent).setup().get();
	}

	@Test
	public void itemClickReachesClickable() {
		HostActivity activity = start();
		ListViewSchema schema = (ListViewSchema) activity.getCurrentSchema();
		final Object[] items = { "plain row", new Item() };
		BaseAdapter adapter = new BaseAdapter() {
			public int getCount() { return items.length; }
			public Object getItem(int position) { return items[position]; }
			public long getItemId(int position) { return position; }
			public View getView(int position, View convertView, ViewGroup parent) { return new View(parent.getContext()); }
		};
		schema.setListAdapter(adapter);
		assertSame(adapter, schema.getListAdapter());

		schema.getListView().performItemClick(null, 0, 0);
		schema.getListView().performItemClick(null, 1, 1);

		assertEquals("[HostActivity item 1]", clicks.toString());
	}

	@Test
	public void backReturnsToPreviousSchemaThenFinishes() {
		HostActivity activity = start();
		ViewSchema first = activity.getCurrentSchema();
		activity.setSchema(new ListViewSchema(activity));

		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertSame(first, activity.getCurrentSchema());
		assertSame(first.getContentView(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
