/*
 * Binds each SettingsFeedItem of the caller's list to a row with its title and a front-page check
 * box, and edits that list in place. Because it is both DropListener and RemoveListener, it can
 * serve DragNDropListView: a drop becomes a move within the list, and a sideways removal becomes a
 * deletion.
 */
package com.telronor.application.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

/* ----------------------------------------------------------------------------
 * DragNDropAdapter
 * rows of the settings feed list; reorders and removes feeds in the list it is given
 * ---------------------------------------------------------------------------- */

public class DragNDropAdapter extends BaseAdapter implements DropListener, RemoveListener {

    private int[] mLayouts;
    private int[] mIds;
    private LayoutInflater mInflater;
    private ArrayList<SettingsFeedItem> mContent;

    /**
     * A row inflates layouts[0] and shows the title in ids[0] and the front-page flag in the
     * CheckBox ids[1]. content is used as it is, not copied.
     */
    public DragNDropAdapter(Context context, int[] layouts, int[] ids, ArrayList<SettingsFeedItem> content) {
        mLayouts = layouts;
        mIds = ids;
        mInflater = LayoutInflater.from(context);
        mContent = content;
    }

    public int getCount() {
        return mContent.size();
    }

    public Object getItem(int position) {
        return mContent.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position, so after a reorder a row's id follows its place, not its
        // feed.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = mInflater.inflate(mLayouts[0], parent, false);

        final SettingsFeedItem item = mContent.get(position);
        ((TextView) convertView.findViewById(mIds[0])).setText(item.title);

        // The box writes back into the item of the row it is bound to now.
        final CheckBox checkBox = (CheckBox) convertView.findViewById(mIds[1]);
        // This is set before the new listener is attached, and setChecked fires no click, so
        // binding a row never writes into its item.
        checkBox.setChecked(item.showInFrontPage);
        checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                item.showInFrontPage = checkBox.isChecked();
            }
        });
        return convertView;
    }

    public void onDrop(int from, int to) {
        // The index to counts positions after the removal: on [A,B,C,D], onDrop(0, 2) removes A to
        // leave [B,C,D] and inserts it at 2, giving [B,C,A,D].
        mContent.add(to, mContent.remove(from));
    }

    /**
     * The row count changes, so the list is told before it lays out again.
     */
    public void onRemove(int which) {
        mContent.remove(which);
        notifyDataSetChanged();
    }
}
