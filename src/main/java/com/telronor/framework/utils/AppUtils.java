/*
 * Static helpers that read a whole stream into text and fail fast on null values.
 */
package com.telronor.framework.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AppUtils {

	/**
	 * Reads the stream to its end as UTF-8 and closes it. A null stream gives "".
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		if (is == null) {
			return "";
		}
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] data = new byte[8192];
		int n;
		try {
			while ((n = is.read(data)) != -1) {
				// Only the n bytes just read are kept.
				buffer.write(data, 0, n);
			}
		} finally {
			is.close();
		}
		// Decoding only after the whole stream is buffered keeps a multi-byte character that was
		// split across reads intact.
		return buffer.toString("UTF-8");
	}

	/**
	 * Fails with an AssertionError naming the source when the object is null.
	 */
	public static void assertNotNull(Object object, String source) {
		if (object == null) {
			throw new AssertionError("null value in " + source);
		}
	}
}
