/*
 * Callback for code that needs to know when cached content is ready.
 */
package com.telronor.application;

public interface OnContentCacheReadyListener {
	public void onContentReady();
}
