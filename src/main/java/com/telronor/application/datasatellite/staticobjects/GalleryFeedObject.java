/*
 * Shows an image gallery row in the feeds list layout and, when tapped, opens the gallery list
 * screen. getView inflates listitem_feeds on every call, hides the unread counter and attaches the
 * click listener.
 */
package com.telronor.application.datasatellite.staticobjects;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telronor.application.activities.NewsSchemaActivity;
import com.telronor.framework.R;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.interfaces.Displayable;

public class GalleryFeedObject implements Displayable {

	private MMAFApplication application;
	
	public GalleryFeedObject(MMAFApplication application) {
		this.application = application;
	}
	
	@Override
	public View getView(Context context, Object owner, View convertView, int flags) {
		LinearLayout lay = (LinearLayout) ((LayoutInflater)this.application.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listitem_feeds, null);
		
		TextView tvUnread = (TextView)lay.findViewById(R.id.tvUnread);
		tvUnread.setVisibility(View.INVISIBLE);
		
		lay.setOnClickListener(gallerykButtonListener);
		TextView title = (TextView) lay.findViewById(R.id.title);
		title.setText(R.string.str_image_gallery);
		
		return lay;
	}
	
	private View.OnClickListener gallerykButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// NewsSchemaActivity is started with the schema name
			// "MMFImageGalleryListViewController" and ShowCustomTitle set to true. NEW_TASK is
			// required because the intent is started from the application context rather than from
			// an activity. CLEAR_TOP brings an existing instance to the front by closing the
			// activities above it.
			Intent intent = new Intent(application, NewsSchemaActivity.class);
        	intent.putExtra("Schema", "MMFImageGalleryListViewController");
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	intent.putExtra("ShowCustomTitle", true);
        	application.startActivity(intent);
		}
	};
}
