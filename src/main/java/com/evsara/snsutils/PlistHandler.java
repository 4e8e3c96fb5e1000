/*
 * Builds nested Java maps and lists from a plist's SAX events. Each dict or array start pushes an
 * empty container and an empty key slot, a key end fills that slot, and each value end goes into
 * the innermost container. Text is collected between tags and cleared at every start and end, so a
 * leaf's value holds only its own characters. When the outermost container closes, it becomes the
 * result if it is a map.
 */
package com.evsara.snsutils;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a property list whose root is a dict. Values: string -> String,
 * integer -> Integer, real -> Double, true/false -> Boolean, dict -> HashMap, array -> ArrayList.
 */
public class PlistHandler extends DefaultHandler {
	/**
	 * Stays null until the outermost container closes, and stays null if that container is an
	 * array.
	 */
	private HashMap<String, Object> result = null;
	// open dicts and arrays, innermost last; with each dict the key waiting for its value
	private ArrayList<Object> containers = new ArrayList<Object>();
	private ArrayList<String> keys = new ArrayList<String>();
	private StringBuilder text = new StringBuilder();

	public HashMap<String, Object> getMapResult() {
		return result;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
		if (qName.equals("dict")) {
			containers.add(new HashMap<String, Object>());
			keys.add(null);
		} else if (qName.equals("array")) {
			containers.add(new ArrayList<Object>());
			keys.add(null);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void endElement(String uri, String localName, String qName) {
		String str = text.toString();
		text.setLength(0);
		Object value;
		if (qName.equals("key")) {
			// Fills the slot of the innermost container; if that container is an array, the slot
			// is never read.
			keys.set(keys.size() - 1, str);
			return;
		} else if (qName.equals("dict") || qName.equals("array")) {
			// A closed inner container then goes into its parent below, like any leaf.
			value = containers.remove(containers.size() - 1);
			keys.remove(keys.size() - 1);
			if (containers.isEmpty()) {
				if (value instanceof HashMap)
					result = (HashMap<String, Object>) value;
				return;
			}
		} else if (qName.equals("string")) {
			value = str;
		} else if (qName.equals("integer")) {
			// Non-numeric text throws NumberFormatException out of endElement, which ends the
			// parse.
			value = Integer.valueOf(str.trim());
		} else if (qName.equals("real")) {
			value = Double.valueOf(str.trim());
		} else if (qName.equals("true") || qName.equals("false")) {
			value = Boolean.valueOf(qName.equals("true"));
		} else {
			// Any other element, such as plist, date or data, adds nothing.
			return;
		}
		// A leaf outside every container is dropped.
		if (containers.isEmpty())
			return;
		Object parent = containers.get(containers.size() - 1);
		if (parent instanceof HashMap)
			((HashMap<String, Object>) parent).put(keys.get(keys.size() - 1), value);
		else
			((ArrayList<Object>) parent).add(value);
	}
}
