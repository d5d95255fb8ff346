package com.mirovio.cms.device.cache;

/**
 * generic cache
 *
 * @param <T>
 *            type of the cache data
 */
public interface ICache<T> {

	/**
	 * Gets the value based on the key. Returns null if not available
	 *
	 * @param key
	 *            the key
	 * @return the value
	 */
	T get(final String key);

	/**
	 * Sets the value for the key.
	 *
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 */
	void set(final String key, final T value);
}
