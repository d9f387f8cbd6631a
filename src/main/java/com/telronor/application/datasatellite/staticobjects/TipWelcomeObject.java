/*
 * Produces a welcome row from itip_welcome_item with the second text hidden and the first text
 * holding the send-photos message for this app. The message and app name are resource strings from
 * the DataSatellite. Each getView call inflates a new layout and leaves its arguments unused.
 */
package com.telronor.application.datasatellite.staticobjects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telronor.framework.R;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.DataSatellite;
import com.telronor.framework.datasatellite.StaticDisplayableObject;

public class TipWelcomeObject 
extends StaticDisplayableObject
{


	
	public TipWelcomeObject(MMAFApplication mmafapplication) {
		super(mmafapplication);
	}

	@Override
	public View getView(Context ct, Object dataobject, View view, int flags) 
	{
		DataSatellite ds = application.getDataSatellite();
		LinearLayout lay = null;
		
		LayoutInflater inflater = (LayoutInflater)application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lay = (LinearLayout)inflater.inflate(R.layout.itip_welcome_item, null);
		
		TextView txt2 = (TextView)lay.findViewById(R.id.text2);
		txt2.setVisibility(View.GONE);
		TextView txt = (TextView)lay.findViewById(R.id.text1);
		String msg = ds.getResource("str_here_you_can_send_photos_or_video_to");
		String name = ds.getResource("pl_CFBundleDisplayName");
		// When pl_CFBundleDisplayName is empty, pl_realAppName is used instead. That name fills
		// the message's format specifier, and a message with no specifier stays as stored.
		if(name.equals(""))
		{
			name = ds.getResource("pl_realAppName");
		}
		msg = String.format(msg, name);
		txt.setText(msg);
		
		return lay;
	}	
}
