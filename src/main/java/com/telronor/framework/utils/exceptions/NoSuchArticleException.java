package com.telronor.framework.utils.exceptions;

/**
 * Exception thrown, if current article does not exist.
 *
 */
public class NoSuchArticleException extends Exception {
	/**
	 * Fixed, so serialized instances stay compatible when the class changes.
	 */
	private static final long serialVersionUID = -4115045666321790830L;
}
