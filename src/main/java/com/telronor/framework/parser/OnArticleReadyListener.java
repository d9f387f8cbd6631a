/*
 * Declares the callback through which a finished RssItem is handed to a receiver.
 */
package com.telronor.framework.parser;

import com.telronor.framework.parser.interfaces.RssItem;

public interface OnArticleReadyListener {
    public void onArticleReady(RssItem articleObject);
}
