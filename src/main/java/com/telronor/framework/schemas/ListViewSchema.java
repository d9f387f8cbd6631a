/*
 * Places a ListView that fills the schema's frame and routes row clicks to the adapter's items.
 * The adapter is kept in a field so the click listener can look items up.
 */
package com.telronor.framework.schemas;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.telronor.framework.activities.SchemaActivity;
import com.telronor.framework.datasatellite.interfaces.Clickable;

/**
 * A schema showing one ListView. A click on a row whose item is Clickable is handed to the item.
 */
public class ListViewSchema extends ViewSchema {

	private ListView listView;
	/**
	 * Null until setListAdapter is called; with no adapter the list has no rows, so no click can
	 * reach the listener.
	 */
	private BaseAdapter adapter = null;

	public ListViewSchema(SchemaActivity context) {
		super(context);
		
		listView = new ListView(context);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header views, so the position is the adapter's.
				Object item = adapter.getItem(position);
				// Items that are not Clickable ignore the click.
				if (item instanceof Clickable) {
					((Clickable) item).onClick(ListViewSchema.this.context, adapter, position);
				}
			}
		});
		contentView.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	public void setListAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		// Kept in both places so that clicks and getListAdapter see the same adapter.
		listView.setAdapter(adapter);
	}
	
	/**
	 * The adapter last set, even after the ListView's own adapter has been cleared.
	 */
	public BaseAdapter getListAdapter() {
		return adapter;
	}
	
	public ListView getListView() {
		return listView;
	}
}
