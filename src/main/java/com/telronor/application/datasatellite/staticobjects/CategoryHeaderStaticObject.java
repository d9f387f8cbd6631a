/*
 * Shows a category name as an upper-cased header, reusing a view that already has the
 * category_header id or inflating that layout.
 */
package com.telronor.application.datasatellite.staticobjects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telronor.framework.R;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.StaticDisplayableObject;

public class CategoryHeaderStaticObject extends StaticDisplayableObject {

	private final String title;
	
	public CategoryHeaderStaticObject(MMAFApplication application, String categoryName) {
		super(application);
		this.title = categoryName;
	}

	@Override
	public View getView(Context context, Object owner, View convertView, int flags) {
		
		// A view that already has the category_header id is reused; its title is set either way.
		if ((convertView == null) || (convertView.getId() != R.id.category_header)) {
			convertView = ((LayoutInflater)this.application.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.category_header, null);
		}
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		
		// A null name hides the title, while an empty name still shows an empty, visible title.
		if (title != null) {
			// toUpperCase uses the device's default locale, so the result can differ between
			// device languages.
			tvTitle.setText(title.toUpperCase());
			tvTitle.setVisibility(TextView.VISIBLE);
		} else {
			tvTitle.setVisibility(TextView.GONE);
		}
		
		return convertView;
	}

}
