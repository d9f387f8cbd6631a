package com.telronor.framework.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telronor.application.datasatellite.dataobjects.ConfigurationDataObject;
import com.telronor.framework.application.MMAFApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class PListTreeParserTest {

	private static PListTreeNode parse(String xml) throws Exception {
		return PListTreeParser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	@Test
	public void configurationPlistBecomesTree() throws Exception {
		PListTreeNode root = parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://127.0.0.1:9/PropertyList-1.0.dtd\">\n"
				+ "<plist version=\"1.0\"><dict>\n"
				+ "  <key>conf_id</key><string>a &amp; b</string>\n"
				+ "  <key>Display</key><dict>\n"
				+ "    <key>articlesPerCategory</key><integer> 7 </integer>\n"
				+ "    <key>scale</key><real>1.5</real>\n"
				+ "    <key>disableSettingsButtonOnFrontPage</key><true/>\n"
				+ "    <key>TabBars</key><array>\n"
				+ "      <dict><key>title</key><string>Home</string></dict>\n"
				+ "      <string>second</string>\n"
				+ "    </array>\n"
				+ "    <key>empty</key><false/>\n"
				+ "  </dict>\n"
				+ "</dict></plist>");

		assertEquals(PListTreeNode.TYPE_NODE_DICT, root.type);
		assertNull(root.key);
		assertEquals(2, root.getChildListSize());
		assertEquals("conf_id", root.getChildListItem(0).key);
		assertEquals("a & b", root.getChildItemByPath("conf_id").getStringValue());

		PListTreeNode display = root.getChildItemByPath("Display");
		assertEquals(5, display.getChildListSize());
		assertEquals("scale", display.getChildListItem(1).key);
		assertEquals(Integer.valueOf(7), root.getChildItemByPath("Display/articlesPerCategory").getIntegerValue());
		assertEquals(Float.valueOf(1.5f), root.getChildItemByPath("Display/scale").getFloatValue());
		assertEquals(Boolean.TRUE, root.getChildItemByPath("Display/disableSettingsButtonOnFrontPage").getBooleanValue());
		assertEquals(Boolean.FALSE, root.getChildItemByPath("Display/empty").getBooleanValue());
		// a getter of another type gives null
		assertNull(root.getChildItemByPath("Display/articlesPerCategory").getStringValue());
		assertNull(root.getChildItemByPath("conf_id").getIntegerValue());

		PListTreeNode tabs = root.getChildItemByPath("Display/TabBars");
		assertEquals(PListTreeNode.TYPE_NODE_ARRAY, tabs.type);
		assertEquals(2, tabs.getChildListSize());
		assertNull(tabs.getChildListItem(0).key);
		assertEquals("Home", tabs.getChildListItem(0).getChildListItemByKey("title").getStringValue());
		assertEquals("second", tabs.getChildListItem(1).getStringValue());

		// the configuration flattens the tree into its settings
		ConfigurationDataObject configuration = new ConfigurationDataObject((MMAFApplication) RuntimeEnvironment.getApplication());
		configuration.onInit();
		configuration.parseSettings(root);
		assertEquals("a & b", configuration.getConfigSettingsResource("pl__conf_id", (String) null));
		assertEquals(7, configuration.getConfigSettingsResource("pl__Display_articlesPerCategory", 0));
		assertEquals("1.5", configuration.getConfigSettingsResource("pl__Display_scale", (String) null));
		assertEquals(true, configuration.getConfigSettingsResource("pl__Display_disableSettingsButtonOnFrontPage", false));
		assertEquals(false, configuration.getConfigSettingsResource("pl__Display_empty", true));
		// array items are flattened under the array's own name, the last one winning
		assertEquals("second", configuration.getConfigSettingsResource("pl__Display_TabBars", (String) null));
		assertEquals("Home", configuration.getConfigSettingsResource("pl__Display_TabBars_title", (String) null));
		assertNull(configuration.getConfigSettingsResource("pl__Display_missing", (String) null));
	}

	@Test
	public void brokenPlistGivesNull() throws Exception {
		assertNull(parse("<plist><dict><key>a</key><string>x</string></plist>"));
		assertNull(parse("<plist><dict><key>n</key><integer>seven</integer></dict></plist>"));
		assertNull(parse(""));
	}
}
