/*
 * Searches the articles the application already holds ready. It matches the key case-insensitively
 * against each article's title, description and content joined into one string.
 * SearchProvider.search uses canSearchInLastResult to choose between narrowing the previous result
 * and calling generalSearch for a fresh pass over all ready articles.
 */
package com.telronor.application.search;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.telronor.application.NewsApplication;
import com.telronor.application.datasatellite.dataobjects.ArticleDataObject;
import com.telronor.framework.datasatellite.DataObject;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class LocalSearchProvider extends SearchProvider {

	public LocalSearchProvider(Context context, Handler handler,
			ExecutorService taskExecutor) {
		super(context, handler, taskExecutor);
	}

	@Override
	public SearchResult generalSearch(String key, int count) {
		// Stays null when the context is not an Application or the key is null or empty, so the
		// caller gets no result object in those cases.
		SearchResult result = null;

		NewsApplication application = null;
		if (context instanceof Application) {
			application = (NewsApplication) context;
		}
		if (application != null) {
			if (key != null && !key.equals("")) {
				result = new SearchResult();
				List<DataObject> articlesList = application.getDataSatellite()
						.getReadyArticles();
				if (articlesList != null && articlesList.size() != 0) {
					for (DataObject article : articlesList) {
						String objectKey = generateObjectKey(article);
						if (objectKey != null && checkKey(key, objectKey)) {
							result.result.add(article);
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	public boolean canSearchInLastResult(SearchResult lastSearchResult,
			String key) {
		// A key that contains the last key can be answered from the last result. For example,
		// after "bud", the key "Budget" contains it, so the old matches are narrowed instead of
		// rescanned.
		return lastSearchResult != null
				&& lastSearchResult.searchKey != null
				&& key.toLowerCase().contains(
						lastSearchResult.searchKey.toLowerCase());
	}

	@Override
	public boolean checkKey(String key, String objectKey) {
		return objectKey.toLowerCase().contains(key.toLowerCase());
	}

	@Override
	public String generateObjectKey(Object object) {
		String s = null;
		if (object instanceof ArticleDataObject) {
			ArticleDataObject article = (ArticleDataObject) object;
			s = article.getTitle() + article.getDescription()
					+ article.getContent();
		}
		return s;
	}
}
