package com.ericsson.cms.epgmgmt.shared;

import java.util.ArrayList;
import java.util.List;

/**
 * Result class that holds a list of keyName pairs.
 *
 * @param <K>  Generic type of the key
 * @param <V>  Generic type of the value
 */
public class KeyNameListResult<K, V> implements Result {


	/** The keys where each index corresponds to the name in the names list. */
	private List<K> keys;

	/** The names where each index corresponds to the key in the keys list. */
	private List<V> names;

	public KeyNameListResult() {
		this.keys = new ArrayList<K>();
		this.names = new ArrayList<V>();
	}

	/**
	 * Always adds to both lists together so an index in keys matches the same index in names.
	 */
	public void add(K key, V name) {
		keys.add(key);
		names.add(name);
	}

	/**
	 * Returns the live list; adding to keys or names directly breaks the pairing that add keeps.
	 */
	public List<K> getKeys() {
		return keys;
	}

	public List<V> getNames() {
		return names;
	}

	/**
	 * Get the size of the result set
	 * @return The number of keys and names in the result set
	 */
	public int getResultSize() {
		// Counts keys only, which equals the name count while the pairing holds.
		return getKeys().size();
	}

	/**
	 * Get the name at the specified index
	 * @param i The index in which to retrieve the name
	 * @return The name at the specified index
	 */
	public V getName(int i) {
		return getNames().get(i);
	}

	/**
	 * Get the key at the specified index
	 * @param i The index in which to retrieve the key
	 * @return The key at the specified index
	 */
	public K getKey(int i) {
		// Throws IndexOutOfBoundsException for i outside 0 to getResultSize() - 1.
		return getKeys().get(i);
	}
}
