/*
 * Base for search backends that run searches on an executor and report back through a Handler.
 * requestSearchResult queues a SearchTask on the executor, and the task calls search. search
 * either narrows the previous result, when the subclass allows it through canSearchInLastResult,
 * or runs the subclass's generalSearch. The task then posts the result as a
 * MESSAGE_SEARCH_RESULT_READY message carrying it in obj.
 */
package com.telronor.application.search;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telronor.framework.utils.AmbushedTask;

import java.util.concurrent.ExecutorService;

public abstract class SearchProvider {

	public static final int MESSAGE_SEARCH_RESULT_READY = 1;
	public static String SEARCH_FEED_ID = "searchFeedId";

	protected Context context;
	protected Handler handler;

	public SearchProvider(Context context, Handler handler,
			ExecutorService taskExecutor) {
		this.context = context;
		this.handler = handler;
		this.taskExecutor = taskExecutor;
	}

	private class SearchTask extends AmbushedTask {
		public String key = "";
		public int count = 0;
		public SearchResult lastSearchResult = null;

		@Override
		public void run() {
			SearchResult result = search(lastSearchResult, key, count);
			postMessageWithSearchResult(result);
		}
	}

	protected ExecutorService taskExecutor;

	public SearchResult searchInLastResult(SearchResult lastSearchResult,
			String key, int count) {
		Log.v("Application", "Search in last result");
		SearchResult result = null;
		// An empty last result yields null, and search then returns null without falling back to
		// generalSearch.
		if ((lastSearchResult.result.size() > 0)) {
			result = new SearchResult();
			result.searchKey = key;
			int itemsCount = lastSearchResult.result.size();
			// Only the first count items are scanned: with 30 earlier matches and count 10, items
			// 0 to 9 are checked.
			if (itemsCount > count) {
				itemsCount = count;
			}
			for (int i = 0; i < itemsCount; i++) {
				Object object = lastSearchResult.result.get(i);
				String objectKey = generateObjectKey(object);
				if (objectKey != null) {
					if (checkKey(key, objectKey)) {
						result.result.add(object);
					}
				}
			}
		}
		return result;
	}

	public abstract SearchResult generalSearch(String key, int count);

	public abstract String generateObjectKey(Object object);

	public abstract boolean canSearchInLastResult(
			SearchResult lastSearchResult, String key);

	public abstract boolean checkKey(String key, String objectKey);

	public SearchResult search(SearchResult lastSearchResult, String key,
			int count) {
		SearchResult result = null;
		boolean searchInLastResult = false;
		if (key != null) {
			searchInLastResult = canSearchInLastResult(lastSearchResult, key);
			if (searchInLastResult) {
				result = searchInLastResult(lastSearchResult, key, count);
			}
			// A general search keeps any key the provider set and otherwise records this key, so
			// the next call can test whether the new key narrows it.
			if (searchInLastResult == false) {
				result = generalSearch(key, count);
				if (result != null && result.searchKey == null) {
					result.searchKey = key;
				}
			}
		}

		return result;
	}

	public void requestSearchResult(SearchResult lastSearchResult, String key,
			int count) {
		SearchTask task = new SearchTask();
		task.key = key;
		task.count = count;
		task.lastSearchResult = lastSearchResult;
		taskExecutor.execute(task);
	}

	protected void postMessageWithSearchResult(SearchResult result) {
		Message msg = handler.obtainMessage(MESSAGE_SEARCH_RESULT_READY);
		// Receivers read the result from obj; both int arguments are always zero.
		msg.arg1 = 0;
		msg.arg2 = 0;
		msg.obj = result;
		msg.sendToTarget();
	}
}
