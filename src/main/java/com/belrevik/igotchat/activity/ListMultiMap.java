/*
 * A HashMap that collects every value added under a key into a list, so size() counts distinct
 * keys, not values.
 */
package com.belrevik.igotchat.activity;

import java.util.HashMap;
import java.util.LinkedList;

final class ListMultiMap<K, V> extends HashMap<K, LinkedList<V>> {

	public final void addEntry(K k, V contactInfo) {

		if (containsKey(k)) {
			((LinkedList) get(k)).add(contactInfo);
		} else {
			LinkedList<V> linkedList = new LinkedList<V>();
			linkedList.add(contactInfo);
			put(k, linkedList);
		}
	}
}
