/*
 * Builds a row from itip_button_item with a caption and a button that runs a listener supplied by
 * the caller. The caption and listener are fixed at construction. Each getView call inflates a new
 * layout and wires both in, ignoring the recycled view and the other arguments.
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

public class TipButtonObject 
extends StaticDisplayableObject
{

	private View.OnClickListener onClickListener;
	private String text = "";
	
	public TipButtonObject(MMAFApplication mmafapplication, String txt, View.OnClickListener onClickListener) {
		super(mmafapplication);
		this.text = txt;
		this.onClickListener = onClickListener;
	}

	@Override
	public View getView(Context ct, Object dataobject, View view, int flags)
	{
		LinearLayout lay = null;
		
		LayoutInflater inflater = (LayoutInflater)application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lay = (LinearLayout)inflater.inflate(R.layout.itip_button_item, null);
		
		TextView titleView = (TextView)lay.findViewById(R.id.title);
		titleView.setText(this.text);
		
		View btn = lay.findViewById(R.id.button);
		// The listener goes on the view with id button, not on the inflated row layout, so only
		// that view reacts to taps through it.
		btn.setOnClickListener(onClickListener);
		
		return lay;
	}	
}
