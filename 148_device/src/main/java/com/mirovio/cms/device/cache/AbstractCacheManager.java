package com.mirovio.cms.device.cache;

import com.mirovio.cms.device.cache.exception.CacheException;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Generic abstract cache manager
 *
 * @param <T>
 *            type of the cache data
 */
public abstract class AbstractCacheManager<T extends ICacheable> {
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(AbstractCacheManager.class));

	private ICache<T> cache;

	private Boolean isCert = false;

	protected AbstractCacheManager(final ICache<T> cache) {
		this.cache = cache;
	}

	/**
	 * Get a value from cache, if not available or not valid then load it
	 *
	 * @param key
	 *            key
	 * @return object in cache
	 */
	public T get(final String key) {
		// Null, empty and whitespace-only keys are all rejected before the cache is touched.
		if (StringUtils.isBlank(key)) {
			throw new IllegalArgumentException("The input key is empty.");
		}

		T cacheValue = cache.get(key);
		logger.debug(String.format("Get value: %s from cache for key: %s.", cacheValue, key));
		if (cacheValue != null && cacheValue.isValid()) {
			return cacheValue;
		}

		// The lock is per manager instance, so loads for different keys on the same manager are
		// serialized.
		synchronized (this) {
			// This re-checks the value read before locking, not a fresh read, so two threads that
			// both missed will each load and store in turn.
			if (cacheValue != null && cacheValue.isValid()) {
				return cacheValue;
			}

			cacheValue = load(key);
			logger.debug(String.format("Load value: %s for key: %s.", cacheValue, key));
			// A null load is an error rather than a cached miss, so callers never receive null.
			if (cacheValue == null) {
				throw new CacheException(String.format("NULL Load value for key %s", key));
			}

			cache.set(key, cacheValue);
			return cacheValue;
		}
	}

	/**
	 * Get a value from cache, if not available or not valid then load it
	 *
	 * @param key
	 *            key
	 * @param useCache
	 *            whether to use cache
	 * @return object in cache
	 */
	public T get(final String key, Boolean useCache) {
		if (StringUtils.isBlank(key)) {
			throw new IllegalArgumentException("The input key is empty.");
		}

		T cacheValue = cache.get(key);
		logger.debug(String.format("Get value: %s from cache for key: %s.", cacheValue, key));
		// With useCache false or null the cached value is skipped here and inside the lock, so
		// the value is always reloaded.
		if (useCache != null && useCache && cacheValue != null && cacheValue.isValid()) {
			return cacheValue;
		}

		synchronized (this) {
			if (useCache != null && useCache && cacheValue != null && cacheValue.isValid()) {
				return cacheValue;
			}

			cacheValue = load(key);
			logger.debug(String.format("Load value: %s for key: %s.", cacheValue, key));
			if (cacheValue == null) {
				throw new CacheException(String.format("NULL Load value for key %s", key));
			}

			cache.set(key, cacheValue);
			return cacheValue;
		}
	}

	/**
	 * remove cache
	 *
	 * @param key
	 *            cache key
	 */
	public void removeKeyValue(final String key) {
		if (StringUtils.isBlank(key)) {
			throw new IllegalArgumentException("The input key is empty.");
		}
		// Removal stores null rather than deleting the key; a later get treats it as a miss and
		// reloads.
		cache.set(key, null);
		logger.debug(String.format("Remove from cache for key: %s.", key));
	}

	/**
	 * use certificate mode for the cache
	 *
	 * @param cert
	 *            whether to use certificate mode
	 */
	public void useCertMode(Boolean cert) {
		this.isCert = cert;
		logger.debug(String.format("Set the mode to get token via cert : %s.", this.isCert));
	}

	public Boolean isCert() {
		return isCert;
	}

	/**
	 * Load cache value for the provided key
	 *
	 * @param key
	 *            cache key
	 * @return cache value
	 */
	protected abstract T load(final String key);
}
