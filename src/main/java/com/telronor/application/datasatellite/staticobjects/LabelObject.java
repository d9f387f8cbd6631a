/*
 * Shows one fixed title, in upper case, in a label_item layout as a static list row. The title is
 * stored at construction. Each getView call inflates a new layout and ignores the recycled view
 * and the other arguments.
 */
package com.telronor.application.datasatellite.staticobjects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telronor.framework.R;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.StaticDisplayableObject;

public class LabelObject 
extends StaticDisplayableObject
{

	/**
	 * The constructor overwrites this default, and getView upper-cases it, so it must be non-null
	 * by the time a row is built.
	 */
	private String title = "";
	
	public LabelObject(MMAFApplication mmafapplication, String title) {
		super(mmafapplication);
		this.title = title;
	}


	@Override
	public View getView(Context ct, Object dataobject, View view, int flags)
	{
		LinearLayout lay = null;
		
		LayoutInflater inflater = (LayoutInflater)application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lay = (LinearLayout)inflater.inflate(R.layout.label_item, null);
		
		TextView titleView = (TextView)lay.findViewById(R.id.title);
		// toUpperCase uses the default locale, so the casing shown follows the device's language
		// settings.
		titleView.setText(this.title.toUpperCase());
		
		return lay;
	}	
}
