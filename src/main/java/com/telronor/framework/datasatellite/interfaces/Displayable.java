package com.telronor.framework.datasatellite.interfaces;

import android.content.Context;
import android.view.View;

/**
 * Can be attached to a schema node; builds the view for the node from its data.
 */
public interface Displayable
{
	/**
	 * Receives the existing view the way an adapter's getView does, and returns the view to show.
	 */
	public View getView(Context context, Object data, View view, int flags);
}
