/*
 * Keeps a feed's items in two lists: the visible list and a staging list that callers fill through
 * getItemsListUpdate. Each setItemsList call publishes a copy of the staging list as the new
 * visible list and then empties the staging list.
 */
package com.telronor.application.datasatellite.contentobjects;

import com.telronor.application.datasatellite.dataobjects.ArticleDataObject;
import com.telronor.application.datasatellite.dataobjects.BaseDataObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedContentObject implements Serializable {
	private List<BaseDataObject> itemsList = new ArrayList<BaseDataObject>();
	private List<BaseDataObject> itemsListUpdate = new ArrayList<BaseDataObject>();

	public synchronized List<BaseDataObject> getItemsList() {
		return itemsList;
	}

	public synchronized void setItemsList() {
		// Plain replace: old items missing from the update are dropped.
		itemsList = new ArrayList<BaseDataObject>(itemsListUpdate);
		itemsListUpdate.clear();
	}
	
	/**
	 * When isNodeQueue is false, old items after the last new one are kept. Example: old A B C D
	 * and update X B give X B C D before sorting.
	 */
	public synchronized void setItemsList(Boolean isNodeQueue) {
		//   Append old articles that follow the last new one
		if (!isNodeQueue) {
			if (itemsListUpdate.size() > 0) {
				BaseDataObject lastNewArticle = itemsListUpdate.get(itemsListUpdate.size() - 1);
				int lastNewArticleIndex = itemsList.indexOf(lastNewArticle);
				if (lastNewArticleIndex >= 0) {
					for (int index = lastNewArticleIndex + 1; index < itemsList.size(); index++) {
						BaseDataObject oldArticle = itemsList.get(index);
						if (oldArticle != null && !itemsListUpdate.contains(oldArticle)) {
							itemsListUpdate.add(oldArticle);
						}
					}
				}
				// The merged list is sorted with ArticleDataObject.DateComparator only when its
				// first item is an article.
				if (itemsListUpdate.get(0) instanceof ArticleDataObject) {
					Collections.sort(itemsListUpdate,  new ArticleDataObject.DateComparator());
				}
			}
		}
		itemsList = new ArrayList<BaseDataObject>(itemsListUpdate);
		itemsListUpdate.clear();
	}

	public List<BaseDataObject> getItemsListUpdate() {
		return itemsListUpdate;
	}

}
