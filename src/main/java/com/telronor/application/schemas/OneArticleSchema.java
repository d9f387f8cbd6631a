/*
 * Shows a single article as a list page and lets the caller swap the article in place. The page
 * keeps the article, its parent, its index, the article count and a sharing helper, so each new
 * adapter is built with the same position data. setArticle releases the current adapter and builds
 * a new one. refreshArticle repeats that with the stored articles, while assignArticles changes
 * them without rebuilding.
 */
package com.telronor.application.schemas;

import com.comscore.applications.EventType;
import com.telronor.application.datasatellite.adapters.ArticlePageAdapter;
import com.telronor.application.datasatellite.dataobjects.ArticleDataObject;
import com.telronor.application.utils.SharingUtils;
import com.telronor.framework.activities.SchemaActivity;

public class OneArticleSchema extends ArticlePageSchema {
	private ArticleDataObject article = null;
	private ArticleDataObject parentArticle = null;
	private int articleIndex;
	private int articlesCount;
	private SharingUtils sharingUtils;

	public OneArticleSchema(SchemaActivity context, ArticleDataObject article,
			ArticleDataObject parentArticle, int articleIndex, int articlesCount) {
		super(context);

		this.articleIndex = articleIndex;
		this.articlesCount = articlesCount;
		this.sharingUtils = new SharingUtils(context);
		this.article = article;
		this.parentArticle = parentArticle;

		setListAdapter(new ArticlePageAdapter(context, article,	sharingUtils, articleIndex, articlesCount));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Only adapters built later by setArticle use the new helper; the adapter already bound keeps
	 * the one it was given.
	 */
	public void setSharingUtils(SharingUtils sharingUtils) {
		this.sharingUtils = sharingUtils;
	}

	public ArticleDataObject getArticle() {
		return article;
	}

	public ArticleDataObject getParentArticle() {
		return parentArticle;
	}
	
	public void assignArticles(ArticleDataObject article, ArticleDataObject parentArticle) {
        this.article = article;
        this.parentArticle = parentArticle;
	}

	/**
	 * Useful after assignArticles, which stores new articles without touching the adapter.
	 */
	public void refreshArticle() {
		setArticle(article, parentArticle);
	}

	public void setArticle(ArticleDataObject article,
			ArticleDataObject parentArticle) {

		// The comScore view is reported for the article held before the swap, labelled as
		// category, detail and title in lower case. For example, category Sport and title Goal
		// give sport.detail.goal.
		if (SharingUtils.isShareable(this.article)) {
			SharingUtils.informComScore(this.article.getCategory().toLowerCase()+ ".detail." + this.article.getTitle().toLowerCase(),	EventType.View);
		}

		this.article = article;
		this.parentArticle = parentArticle;
		// The old adapter is released before a new one replaces it; the null check covers a page
		// with no adapter bound.
		if (getListAdapter() != null) {
			ArticlePageAdapter adapter = (ArticlePageAdapter) getListAdapter();
			adapter.recycle();
		}
		setListAdapter(new ArticlePageAdapter(context, article, sharingUtils,articleIndex, articlesCount));
	}

	public void recycleAdapter() {
		if (getListAdapter() != null) {
			ArticlePageAdapter adapter = (ArticlePageAdapter) getListAdapter();
			adapter.recycle();
        }
    }
}
