/*
 * Throws from a plain thread and checks Robolectric's captured log under the handler's tag. Three
 * lines are expected: one naming the exception class, one with its message, and a last trace line
 * that names this test class, since the anonymous Runnable's class name starts with it.
 */
package com.telronor.application.utils;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsUncaughtExceptionHandlerTest {

	@Test
	public void anUncaughtExceptionIsLoggedWithItsTrace() throws Exception {
		// the application installs the handler when it starts
		Thread thread = new Thread(new Runnable() {
			public void run() {
				throw new NullPointerException("no feed");
			}
		});
		thread.start();
		// join makes sure the handler has finished logging before the log is read.
		thread.join();

		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NewsUncaughtExceptionHandler")) {
			logged.add(item.msg);
		}
		assertTrue(logged.toString(), logged.contains("Handling NullPointerException."));
		assertTrue(logged.toString(), logged.contains("no feed"));
		assertTrue(logged.toString(), logged.get(logged.size() - 1).contains(getClass().getName()));
	}
}
