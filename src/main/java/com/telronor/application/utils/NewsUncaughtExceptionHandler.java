package com.telronor.application.utils;

import android.content.Context;
import android.util.Log;

import com.telronor.framework.utils.BaseUncaughtExceptionHandler;

public class NewsUncaughtExceptionHandler extends BaseUncaughtExceptionHandler {
	
	private static final String TAG = "NewsUncaughtExceptionHandler";

	/** The handler installed before this one, the platform's, which ends the process. */
	private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	public NewsUncaughtExceptionHandler(Context ctx) {
		super(ctx);
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// A NullPointerException that is either thrown directly or is the immediate cause gets the
		// same handling. This override logs, never calls the superclass method, and then hands the
		// exception on to the handler installed before it.
		if(e instanceof NullPointerException || e.getCause() instanceof NullPointerException) {
			Log.d(TAG, "Handling NullPointerException.");
			// String.valueOf keeps a null message from reaching Log.d.
			Log.d(TAG, String.valueOf(e.getMessage()));
			Log.d(TAG, printTrace(e.getStackTrace()));
			if(e.getCause() != null) {
				Log.d(TAG, "Caused by " + printTrace(e.getCause().getStackTrace()));
			}
		}
		else {
			Log.d(TAG, "Handling unknown exception. " + e.getClass() + " : " + e.getCause() + " : " + e.getMessage());
			Log.d(TAG, String.valueOf(e.getMessage()));
			Log.d(TAG, printTrace(e.getStackTrace()));
			if(e.getCause() != null) {
				Log.d(TAG, printTrace(e.getCause().getStackTrace()));
			}
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(t, e);
		}
	}

}
