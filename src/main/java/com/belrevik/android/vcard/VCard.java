package com.belrevik.android.vcard;

import java.text.StringCharacterIterator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Build a vCard in string format using this class.
 */
public final class VCard {
	private static String LINE_SEPARATOR = System.getProperty("line.separator");
	/**
	 * Property name to a set of VCardProperty. HashMap order means output order differs from the
	 * order added.
	 */
	private Map properties = new HashMap(); // <String, Set>


	public VCard() { }


	public final void addProperty(VCardProperty prop) {
		Set set = (Set) properties.get(prop.getName());
		if (set == null) {
			set = new HashSet();
			properties.put(prop.getName(), set);
		}
		// Because VCardProperty equality ignores the value, a second TEL with the same params but
		// another number is not added; the first is kept.
		set.add(prop);
	}
	
	/** 
	 * Do not modify this Set. Returns null or NON-EMPTY Set.
	 **/
	public final Set getProperties(String propertyName){
		// This is the live set held by the card.
		return (Set) properties.get(propertyName);
	}
	
	/**
	 * Returns null or first value found. There should only 
	 * be one.
	 **/
	public final String getPropertyValue(String name){
		final Set props = getProperties(name);
		// "First" is HashSet iteration order, not the order added.
		return props == null ? null : ((VCardProperty) props.iterator().next()).getValue();
	}


	/**
	 * @return Never NULL.
	 */
	@Override
	public final String toString() {
		final StringBuilder str = new StringBuilder();
		// Lines always end in "\n", whatever LINE_SEPARATOR is.
		str.append("BEGIN:VCARD\nVERSION:3.0\n");

		// add properties
		if (properties.isEmpty()) {
			// write default FN if no other property types found
			str.append("FN").append(":(empty)\n");
		} else {
			for (Iterator pit = properties.values().iterator(); pit.hasNext(); ) {
				for (Iterator sit = ((Set) pit.next()).iterator(); sit.hasNext(); ) {
					str.append(((VCardProperty) sit.next()).toString()).append("\n");
				}
			}
		}

		// END
		str.append("END:VCARD");

		return str.toString() ;
	}


	/**
	 * Add escapes to the value according to the vCard spec.
	 */
	public static String escape(String value) {
		final StringCharacterIterator iterator = new StringCharacterIterator(value);
		final StringBuffer result = new StringBuffer();
		for (char c = iterator.first(); c != StringCharacterIterator.DONE; c = iterator.next()) {
			// escape("a,b;c") gives "a\,b\;c". A literal backslash is copied unchanged.
			if ((c == ',') || (c == ';')) result.append('\\').append(c);
			else if (c == '\n') result.append("\\n");
			else if (c == '\r') result.append("\\r");
			else if (c == '\t') result.append("\\t");
			else if (c == '\b') result.append("\\b");
			else result.append(c);
		}
		return result.toString();
	}


	/**
	 * Remove escapes from the value according to the vCard spec.
	 */
	public static String unescape(String value) {
		final StringCharacterIterator iterator = new StringCharacterIterator(value);
		final StringBuffer result = new StringBuffer();
		boolean escaped = false;
		for (char c = iterator.first(); c != StringCharacterIterator.DONE; c = iterator.next()) {
			if (escaped) {
				// Any other escaped character is kept as is, so "\;" becomes ";". A backslash at
				// the very end is dropped.
				if (c == 'n') result.append('\n');
				else if (c == 'r') result.append('\r');
				else if (c == 't') result.append('\t');
				else if (c == 'b') result.append('\b');
				else result.append(c);
				escaped = false;
			} else {
				if (c == '\\') escaped = true;
				else result.append(c);
			}
		}
		return result.toString();
	}
	
	/**
	 * Splits the value on un-escaped semi-colons
	 * and removes the escape backslash in front
	 * of all escaped characters except n and r.
	 */
	public static List splitValues(String value) {
		final StringCharacterIterator iterator = new StringCharacterIterator(value);
		final StringBuffer buff = new StringBuffer();
		final List parts = new LinkedList();
		boolean escaped = false;
		for (char c = iterator.first(); c != StringCharacterIterator.DONE; c = iterator.next()) {
			if (escaped) {
				// "\n" and "\r" stay as two characters so a later unescape can turn them into line
				// breaks. Other escapes lose the backslash and are not split on, so "a\;b;c" gives
				// ["a;b", "c"].
				if ((c == 'n') || (c == 'r')) buff.append('\\');
				buff.append(c);
				escaped = false;
			}
			else {
				if (c == '\\') escaped = true;
				else if (c == ';') {
					value = buff.toString();
					parts.add(value == null ? "" : value);
					buff.setLength(0);
				}
				else buff.append(c);
			}
		}
		value = buff.toString();
		// The last piece is always added, so "a;" gives ["a", ""] and "" gives [""].
		parts.add(value == null ? "" : value);
		return parts;
	}

}
