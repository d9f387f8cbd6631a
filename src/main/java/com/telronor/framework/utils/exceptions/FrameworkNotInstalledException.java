package com.telronor.framework.utils.exceptions;

/**
 * Exception thrown, if framework is not installed.
 *
 */
public class FrameworkNotInstalledException extends RuntimeException {
	/**
	 * Fixed, so serialized instances stay compatible when the class changes.
	 */
	private static final long serialVersionUID = 8963659787576794630L;
}
