package com.telronor.framework.datasatellite.interfaces;

import android.widget.BaseAdapter;

import com.telronor.framework.activities.SchemaActivity;

/**
 * Can be attached to a schema node and onClick will be called if such a node becomes clicked.
 */
public interface Clickable
{
	/**
	 * Called if the attached node was clicked by the user.
	 */
	public void onClick(SchemaActivity activity, BaseAdapter adapter, int index);
}
