/*
 * Builds a row holding one button from itip_continue_item and attaches the listener given at
 * construction. A new layout is inflated on each getView call, and every returned row shares that
 * one listener. The recycled view, context and flags are not used.
 */
package com.telronor.application.datasatellite.staticobjects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telronor.framework.R;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.StaticDisplayableObject;

public class TipContinueButtonObject 
extends StaticDisplayableObject
{

	private View.OnClickListener onClickListener;
	
	public TipContinueButtonObject(MMAFApplication mmafapplication, View.OnClickListener onClickListener) {
		super(mmafapplication);
		this.onClickListener = onClickListener;
	}

	@Override
	public View getView(Context ct, Object dataobject, View view, int flags)
	{
		LinearLayout lay = null;
		
		LayoutInflater inflater = (LayoutInflater)application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lay = (LinearLayout)inflater.inflate(R.layout.itip_continue_item, null);
		
		// The cast requires the view with id button in this layout to be a Button, otherwise it
		// throws ClassCastException.
		Button btn = (Button)lay.findViewById(R.id.button);
		btn.setOnClickListener(onClickListener);
		
		return lay;
	}	
}
