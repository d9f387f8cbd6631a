/*
 * A serializable bean whose setters and getters store and return references exactly as given, with
 * no checks.
 */
package com.telronor.framework.parser.interfaces;

import java.io.Serializable;
import java.util.Map;

/**
 * One RSS item as NewsXmlParser reads it. Fields the item does not hold stay null (0 for
 * longTimeStamp, the date in epoch milliseconds).
 */
public class RssItem implements Serializable {

	/**
	 * A fixed id lets items serialized earlier be read again after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String link;
	private String description;
	/**
	 * Zero means no date was set. The two string stamps below are kept as text; nothing here
	 * parses them.
	 */
	private long longTimeStamp;
	private String timeStamp;
	private String updatedTimeStamp;
	private String email;
	private String author;
	private String content;
	private String imageUrl;
	private String category;
	/** related article id -> title */
	private Map<String, String> related;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getLongTimeStamp() {
		return longTimeStamp;
	}

	public void setLongTimeStamp(long longTimeStamp) {
		this.longTimeStamp = longTimeStamp;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getUpdatedTimeStamp() {
		return updatedTimeStamp;
	}

	public void setUpdatedTimeStamp(String updatedTimeStamp) {
		this.updatedTimeStamp = updatedTimeStamp;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Returns the stored map itself, or null when none was set.
	 */
	public Map<String, String> getRelated() {
		return related;
	}

	/**
	 * The map is stored, not copied, so later changes by the caller show here. It must itself be
	 * serializable, or serializing the item throws.
	 */
	public void setRelated(Map<String, String> related) {
		this.related = related;
	}
}
