/*
 * Holds a related article's id and title exactly as passed to the constructor. Neither value can
 * change later.
 */
package com.telronor.application.activities;

/**
 * A related article as the article's feed item names it: its id and title.
 */
public class RelatedSnippet {

	private String id;
	private String title;

	public RelatedSnippet(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
