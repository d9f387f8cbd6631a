/*
 * Parses three broken plists from UTF-8 bytes and expects null for each instead of an exception.
 * The inputs are a dict left unclosed, an integer that is not numeric, and empty input.
 */
package com.telronor.framework.parser;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class PListTreeParserTest {

	private static PListTreeNode parse(String xml) throws Exception {
		return PListTreeParser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	@Test
	public void brokenPlistGivesNull() throws Exception {
		assertNull(parse("<plist><dict><key>a</key><string>x</string></plist>"));
		assertNull(parse("<plist><dict><key>n</key><integer>seven</integer></dict></plist>"));
		assertNull(parse(""));
	}
}
