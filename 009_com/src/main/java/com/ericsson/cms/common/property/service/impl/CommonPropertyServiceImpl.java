/*
 * Gives common properties a single distributed cache. A static initializer obtains the
 * CommonProperty cache from DistributedCacheManager and starts it once per class load. The three
 * instance methods then add or update, read, and delete entries in that cache. Each method logs
 * any failure and rethrows it wrapped in a RuntimeException.
 */
package com.ericsson.cms.common.property.service.impl;

import com.ericsson.cms.common.property.entity.CommonProperty;
import com.ericsson.cms.common.property.service.ICommonPropertyService;
import com.ericsson.cms.prepack.cache.IDistributedCache;
import com.ericsson.cms.prepack.cache.entity.IDistributedObject;
import com.ericsson.cms.prepack.cache.entity.StringKey;
import com.ericsson.cms.prepack.cache.service.DistributedCacheManager;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import org.apache.log4j.Logger;

public class CommonPropertyServiceImpl implements ICommonPropertyService {
    private static final Logger logger	= new TitleWoContextLogger(Logger.getLogger(CommonPropertyServiceImpl.class));
    /**
     * Static, so every service instance works against the same cache, including the new one that
     * each dispatcher builds per message.
     */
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
    public void addOrUpdateContent(CommonProperty commonProperty) throws Exception {
        try {
            logger.debug("Register " + commonProperty + " to hazelcast.");
            cache.addOrUpdate(commonProperty);
	    } catch (Exception e) {
		logger.error(e.getMessage(), e);
		throw new RuntimeException("Add common property to cache encountered error!", e);
	    }
    }

    @Override
    public CommonProperty getContent(StringKey key) throws Exception {
        try {
            logger.debug("Get common property by key: " + key + " from hazelcast.");
            return (CommonProperty) cache.get(key);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new RuntimeException("Get common property encountered error!", e);
        }
    }

    @Override
    public void removeContent(StringKey key) throws Exception {
        try {
            logger.debug("Remove common property by key: " + key + " from hazelcast.");
            cache.delete(key);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new RuntimeException("Remove common property encountered error!", e);
        }
    }
}
