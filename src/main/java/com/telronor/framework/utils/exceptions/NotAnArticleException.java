package com.telronor.framework.utils.exceptions;

/**
 * Exception thrown, if content of url is not an article.
 *
 */
public class NotAnArticleException extends RuntimeException {
	/**
	 * URL whose content was not an article. It can be reset after construction.
	 */
	private String urlCause;
	
	public NotAnArticleException(String urlCause) {
		setUrlCause(urlCause);
	}
	
	public void setUrlCause(String urlCause) {
		this.urlCause = urlCause;
	}
	
	public String getUrlCause() {
		return urlCause;
	}
}
