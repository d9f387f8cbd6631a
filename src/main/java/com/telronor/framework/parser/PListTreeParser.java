/*
 * A recursive reader walks the pull parser element by element. It builds one node per value and
 * links siblings through next, so a container's value is its first child.
 */
package com.telronor.framework.parser;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Reads an XML property list into a PListTreeNode tree. The root is the top dict (or array) with
 * key null; dict entries keep their key and document order, array items have key null. The DTD
 * named in the doctype is never fetched.
 */
public class PListTreeParser {

	private static final String TAG = "PListTreeParser";

	/**
	 * Returns null if the stream is not a well-formed plist or a number does not parse.
	 */
	public static PListTreeNode parse(InputStream stream) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(stream, null);
			parser.nextTag();
			// The <plist> wrapper holds the root value.
			if (parser.getName().equals("plist")) {
				parser.nextTag();
			}
			return readValue(parser, null);
		} catch (Exception e) {
			Log.i(TAG, "parse() " + e);
			return null;
		}
	}

	/**
	 * Reads the value element the parser stands on, up to its end tag.
	 */
	private static PListTreeNode readValue(XmlPullParser parser, String key) throws Exception {
		String name = parser.getName();
		if (name.equals("dict") || name.equals("array")) {
			boolean isDict = name.equals("dict");
			PListTreeNode node = new PListTreeNode(key, null, isDict ? PListTreeNode.TYPE_NODE_DICT : PListTreeNode.TYPE_NODE_ARRAY);
			PListTreeNode last = null;
			// nextTag returns END_TAG at the container's close. Each child's readValue leaves the
			// parser on that child's end tag, so the loop resumes from there. An empty dict or
			// array keeps a null value.
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				String childKey = null;
				if (isDict) {
					// Throws when a dict entry lacks its key, which fails the whole parse.
					parser.require(XmlPullParser.START_TAG, null, "key");
					childKey = parser.nextText();
					parser.nextTag();
				}
				// Children form a chain through next; the first one is the node's value.
				PListTreeNode child = readValue(parser, childKey);
				if (last == null) {
					node.value = child;
				} else {
					last.next = child;
				}
				last = child;
			}
			return node;
		}
		if (name.equals("true") || name.equals("false")) {
			// true and false are empty elements; this steps onto their end tag.
			parser.nextTag();
			return new PListTreeNode(key, Boolean.valueOf(name.equals("true")), PListTreeNode.TYPE_BOOL);
		}
		// nextText leaves the parser on the end tag, and it throws if the element holds child
		// elements.
		String text = parser.nextText();
		if (name.equals("string")) {
			return new PListTreeNode(key, text, PListTreeNode.TYPE_STRING);
		}
		if (name.equals("integer")) {
			// Text such as " 42 " gives 42, while "1.5" or a value beyond int range throws, and
			// the parse returns null.
			return new PListTreeNode(key, Integer.valueOf(text.trim()), PListTreeNode.TYPE_INTEGER);
		}
		if (name.equals("real")) {
			return new PListTreeNode(key, Float.valueOf(text.trim()), PListTreeNode.TYPE_FLOAT);
		}
		// date, data: kept as text under a type that no getter returns
		return new PListTreeNode(key, text, PListTreeNode.TYPE_NONE);
	}
}
