package com.telronor.application.datasatellite.staticobjects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telronor.application.datasatellite.NewsDataSatellite;
import com.telronor.framework.R;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.interfaces.Displayable;

import java.util.Calendar;

public class CopyrightObject implements Displayable {

	private MMAFApplication application;
	
	public CopyrightObject(MMAFApplication application) {
		this.application = application;
	}
	
	@Override
	public View getView(Context context, Object owner, View convertView, int flags) {
		// convertView is not reused; a new listitem_copyright layout is inflated on every call.
		LinearLayout lay = (LinearLayout) ((LayoutInflater)this.application.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listitem_copyright, null);
		TextView title = (TextView) lay.findViewById(R.id.text);
		
		NewsDataSatellite dataSatellite = (NewsDataSatellite) application.getDataSatellite();
		// The year is read from the device clock on each call.
		int year = Calendar.getInstance().get(Calendar.YEAR);    
		String appname = dataSatellite.getResource("pl_CFBundleDisplayName");
		// equals is called on the result, so getResource must return a non-null value for this
		// key.
		if (appname.equals("")) {
			appname = dataSatellite.getResource("pl_realAppName");
		}
		String cpString = "Copyright " + appname + " " + year;
		title.setText(cpString);

		return lay;
	}	
}
