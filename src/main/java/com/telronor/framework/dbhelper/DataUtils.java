/*
 * Gives the database helper a hook that only logs a version change, plus a holder for three
 * values.
 */
package com.telronor.framework.dbhelper;

import android.util.Log;

public class DataUtils {

	private static final String TAG = "DataUtils";

	/**
	 * Called by BasicDbHelper after a schema change has recreated the tables empty. No data is
	 * carried over.
	 */
	public static void onUpgrate(int oldVersion, int newVersion) {
		// Logging is the whole effect; the versions are not compared or checked.
		Log.i(TAG, "database upgraded from " + oldVersion + " to " + newVersion);
	}

	/**
	 * Three values carried together, e.g. an ad's image, click and count urls.
	 */
	public static class Tuple<A, B, C> {
		/**
		 * Each slot starts null and is set on its own; nothing ties the three together.
		 */
		private A first;
		private B second;
		private C third;

		public A getFirst() {
			return first;
		}

		public void setFirst(A first) {
			this.first = first;
		}

		public B getSecond() {
			return second;
		}

		public void setSecond(B second) {
			this.second = second;
		}

		public C getThird() {
			return third;
		}

		public void setThird(C third) {
			this.third = third;
		}
	}
}
