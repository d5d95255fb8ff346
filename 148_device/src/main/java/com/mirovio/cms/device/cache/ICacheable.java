package com.mirovio.cms.device.cache;

/**
 * Interface for cache object to check if the value is valid
 */
public interface ICacheable {
	/**
	 * Check if cache is not expired, and is available to use
	 *
	 * @return true if cache is not expired, false otherwise
	 */
	boolean isValid();

	/**
	 * Check if cache is not expired, and is available to use
	 *
	 * @return false if cache is not expired, true otherwise
	 */
	default boolean isNotValid() {
		// Plain negation of isValid, so implementers only define isValid.
		return !isValid();
	}
}
