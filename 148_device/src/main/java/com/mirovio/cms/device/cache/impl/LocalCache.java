package com.mirovio.cms.device.cache.impl;

import com.mirovio.cms.device.cache.ICache;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Local memory cache
 *
 * @param <T>
 *            type of the cache data
 */
public class LocalCache<T> implements ICache<T> {
	private LocalCache() {
	}

	/**
	 * A plain HashMap shared by every user of the same cache type; access is not synchronized
	 * here.
	 */
	private final Map<String, T> caches = new HashMap<>();

	private static final Map<CacheType, LocalCache<Object>> INSTANCES = new EnumMap<>(CacheType.class);

	/**
	 * Get instance
	 *
	 * @param ct
	 *            type of the cache
	 * @return cache instance
	 */
	@SuppressWarnings("unchecked") // Safe as long as each cache type is always used with the same data type
	public static <T> LocalCache<T> getInstance(CacheType ct) {
		// One instance per cache type; EnumMap.computeIfAbsent is not atomic, so concurrent first
		// calls may create separate instances.
		return (LocalCache<T>) INSTANCES.computeIfAbsent(ct, k -> new LocalCache<>());
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.mirovio.cms.device.cache.ICache#get(java.lang.String)
	 */
	@Override
	public T get(final String key) {
		return caches.get(key);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.mirovio.cms.device.cache.ICache#set(java.lang.String, java.lang.Object)
	 */
	@Override
	public void set(final String key, final T t) {
		caches.put(key, t);
	}

}
