/*
 * Shows a feedback row in the feeds list layout and starts a mail compose flow when the row is
 * tapped. getView inflates listitem_feeds on every call, hides the unread counter and attaches the
 * click listener. The listener reads the feedback address and the app name from the data satellite
 * resources at click time and hands them to SendMailUtils.
 */
package com.telronor.application.datasatellite.staticobjects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telronor.application.utils.SendMailUtils;
import com.telronor.framework.R;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.interfaces.Displayable;

public class FeedBackObject implements Displayable {

	private MMAFApplication application;
	
	public FeedBackObject(MMAFApplication application) {
		this.application = application;
	}
	
	@Override
	public View getView(Context context, Object owner, View convertView, int flags) {
		LinearLayout lay = (LinearLayout) ((LayoutInflater)this.application.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listitem_feeds, null);
		
		TextView tvUnread = (TextView)lay.findViewById(R.id.tvUnread);
		// The shared feed row has an unread counter that has no meaning here; INVISIBLE hides it
		// while keeping its space.
		tvUnread.setVisibility(View.INVISIBLE);
		lay.setOnClickListener(feedBackButtonListener);
		TextView title = (TextView) lay.findViewById(R.id.title);
		title.setText(R.string.str_feedback);

		return lay;
	}
	
	private View.OnClickListener feedBackButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The mailer is built on the activity currently on top, looked up at click time.
			SendMailUtils mailer = new SendMailUtils(application.getActivityOnTop());
			
			String email = application.getDataSatellite().getResource("pl__Feedback_email");
			String appname = application.getDataSatellite().getResource("pl_CFBundleDisplayName");
			if (appname.equals("")) {
				appname = application.getDataSatellite().getResource("pl_realAppName");
			}
			
			mailer.setTo(email);
			// The subject is the localized feedback label, a space, then the app name; the body is
			// empty.
			mailer.setSubject(application.getString(R.string.str_feedback) + " " + appname);
			mailer.setText("");
			mailer.sendMail();
		}
	};
}
