/*
 * Hosts schemas, built by SchemaFactory with this activity as context, for whatever name the
 * framework asks for. When the intent carries the ShowCustomTitle extra, the window's title bar is
 * replaced by the header layout. Otherwise the default title is kept.
 */
package com.telronor.application.activities;

import android.os.Bundle;
import android.view.Window;

import com.telronor.application.schemas.SchemaFactory;
import com.telronor.framework.R;
import com.telronor.framework.activities.SchemaActivity;
import com.telronor.framework.schemas.ViewSchema;

/**
 * Hosts the application's schemas: every tab, the article page and the gallery list.
 */
public class NewsSchemaActivity extends SchemaActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Started on its own (not inside a tab), the activity shows the custom title as
		// MainActivity does; the feature must be requested before the content is set.
		boolean showCustomTitle = getIntent().getBooleanExtra("ShowCustomTitle", false);
		if (showCustomTitle) {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}
		super.onCreate(savedInstanceState);
		// The same flag is tested twice because requesting the feature and filling it sit on
		// either side of super.onCreate: the request must come before any content is set, and the
		// header layout only after.
		if (showCustomTitle) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.header);
		}
	}

	@Override
	public ViewSchema getSchema(String schemaName, Bundle bundle) {
		return SchemaFactory.getSchema(this, schemaName, bundle);
	}
}
