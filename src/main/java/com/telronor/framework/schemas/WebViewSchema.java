/*
 * Builds a WebView that fills the schema's frame and loads the given page, if there is one.
 */
package com.telronor.framework.schemas;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telronor.framework.activities.SchemaActivity;

/**
 * Shows a web page. A null or empty url leaves the view blank.
 */
public class WebViewSchema extends ViewSchema {

	public WebViewSchema(SchemaActivity context, String url) {
		super(context);
		
		WebView webView = new WebView(context);
		// Links and redirects stay in this view instead of opening a browser.
		webView.setWebViewClient(new WebViewClient());
		if (url != null && !url.equals("")) {
			webView.loadUrl(url);
		}
		// The view is added even when nothing was loaded, so the frame always holds it.
		contentView.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
}
