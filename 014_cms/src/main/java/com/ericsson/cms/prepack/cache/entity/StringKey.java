package com.ericsson.cms.prepack.cache.entity;

/**
 * A cache key made of one string (a lock name, a property's "TITLE_<id>_<name>", a title id and
 * request key); its value is the key of the distributed map entry. Equal when the strings are.
 */
public class StringKey implements IDistrbiutedObjectKey {

	private static final long serialVersionUID = 1L;

	private String key;

	/** For the JSON form of the objects that hold a key. */
	StringKey() {
	}

	public StringKey(String key) {
		this.key = key;
	}

	@Override
	public Object value() {
		return key;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof StringKey)) {
			return false;
		}
		String otherKey = ((StringKey) other).key;
		return key == null ? otherKey == null : key.equals(otherKey);
	}

	@Override
	public int hashCode() {
		return key == null ? 0 : key.hashCode();
	}

	@Override
	public String toString() {
		return key;
	}
}
