/*
 * An uncaught-exception handler that writes the throwable and its own stack frames to the log, and
 * does nothing further.
 */
package com.telronor.framework.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception with its stack trace. Subclasses choose what to log.
 */
public class BaseUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "UncaughtExceptionHandler";

	protected Context context;

	public BaseUncaughtExceptionHandler(Context context) {
		this.context = context;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// Frames of any cause are not printed, only those of the thrown exception.
		Log.e(TAG, e + "\n" + printTrace(e.getStackTrace()));
	}

	/**
	 * One frame a line, each ending with a newline.
	 */
	public String printTrace(StackTraceElement[] st) {
		StringBuffer sb = new StringBuffer();
		for (StackTraceElement el : st) {
			sb.append(el.toString());
			sb.append("\n");
		}
		// An empty array gives an empty string.
		return sb.toString();
	}
}
