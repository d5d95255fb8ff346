/*
 * Backs the property service with one distributed cache of CommonProperty objects. The cache is
 * obtained and started once, in a static initializer, and every instance shares it. Each method
 * logs, forwards to the cache, and wraps any exception in a RuntimeException whose message names
 * the operation.
 */
package com.ericsson.cms.common.property.service.impl;

import com.ericsson.cms.common.property.entity.CommonProperty;
import com.ericsson.cms.common.property.service.ICommonPropertyService;
import com.ericsson.cms.prepack.cache.IDistributedCache;
import com.ericsson.cms.prepack.cache.entity.IDistributedObject;
import com.ericsson.cms.prepack.cache.entity.StringKey;
import com.ericsson.cms.prepack.cache.service.DistributedCacheManager;

import org.apache.log4j.Logger;

public class CommonPropertyServiceImpl implements ICommonPropertyService {
	private static final Logger logger = Logger.getLogger(CommonPropertyServiceImpl.class);

	private static IDistributedCache<IDistributedObject> cache;

	static {

		try {
			logger.info("Initialized hazelcast for common property.");
			DistributedCacheManager manager = DistributedCacheManager.getInstance();
			cache = manager.createOrGetDistrbutedCache(CommonProperty.class);
			cache.start();
		} catch (Throwable e) {
			logger.error("Initialized hazelcast encounter error!", e);
		}
	}

	@Override
	public void addOrUpdateContent(CommonProperty CommonProperty) throws Exception {
		try {
			logger.debug("Register " + CommonProperty + " to hazelcast.");
			// Only the property is passed in, so the cache takes the entry's key from the object
			// itself.
			cache.addOrUpdate(CommonProperty);

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new RuntimeException("Add common property to cache encountered error!", e);
		}
	}

	@Override
	public CommonProperty getContent(StringKey key) throws Exception {
		try {
			logger.debug("Get common property by key: " + key + " from hazelcast.");
			// The cast assumes every entry in this cache is a CommonProperty; a null result passes
			// through unchanged, and GetOrRemoveCommonPropertyDispatcher treats it as an empty
			// value.
			CommonProperty commonProperty = (CommonProperty) cache.get(key);
			return commonProperty;

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new RuntimeException("Get common property encountered error!", e);
		}
	}

	@Override
	public void removeContent(StringKey key) throws Exception {
		try {
			logger.debug("Remove common property by key: " + key + " from hazelcast.");
			// Unlike addOrUpdate, deletion takes only the key, so the caller must build it in the
			// same form the stored objects use.
			cache.delete(key);

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new RuntimeException("Remove common property encountered error!", e);
		}
	}

}
