/*
 * Parses a property-list XML stream with the platform DOM parser and turns it into plain Java
 * values by recursing from the root. dict elements become HashMaps, arrays become ArrayLists, and
 * other elements become their text, with true and false giving their tag names. firstChild, next
 * and element walk only element nodes, skipping the whitespace text between tags.
 */
package com.talreria.core.resources;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the DFMP's property-list XML: a dict becomes a HashMap, an array an ArrayList, and every
 * other value (string, integer, real, date, true, false) its text.
 */
public final class PlistParser {

	private PlistParser() {
	}

	@SuppressWarnings("unchecked")
	public static HashMap<String, ?> parse(InputStream in) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		// The plist wrapper is skipped so parsing starts at its first element; a root value that
		// is not a dict fails the cast below with ClassCastException.
		if ("plist".equals(root.getTagName())) {
			root = firstChild(root);
		}
		return (HashMap<String, ?>) value(root);
	}

	private static Object value(Element element) {
		String tag = element.getTagName();
		if ("dict".equals(tag)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			String key = null;
			// Each non-key element is stored under the latest key, e.g.
			// <key>A</key><string>x</string> puts "A" to "x"; a value before any key goes under
			// null, and a repeated key keeps the later value.
			for (Element child = firstChild(element); child != null; child = next(child)) {
				if ("key".equals(child.getTagName())) {
					key = child.getTextContent();
				} else {
					map.put(key, value(child));
				}
			}
			return map;
		} else if ("array".equals(tag)) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (Element child = firstChild(element); child != null; child = next(child)) {
				list.add(value(child));
			}
			return list;
		} else if ("true".equals(tag) || "false".equals(tag)) {
			// Returning the tag gives the text "true" or "false", which Boolean.parseBoolean
			// reads, e.g. in CategoryContentList.
			return tag;
		}
		return element.getTextContent();
	}

	private static Element firstChild(Element element) {
		return element(element.getFirstChild());
	}

	private static Element next(Element element) {
		return element(element.getNextSibling());
	}

	private static Element element(Node node) {
		// Steps over text, comment and other non-element nodes; gives null when no element
		// follows.
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}
}
