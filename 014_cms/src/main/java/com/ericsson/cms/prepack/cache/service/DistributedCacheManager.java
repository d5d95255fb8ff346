/*
 * Keeps one process-wide registry of distributed caches, keyed by name, and creates each
 * DistributedCache the first time it is requested. getInstance hands out the single manager, and
 * the two createOrGet methods either key a cache by its class's simple name or by an explicit
 * name. getCache only looks caches up and never creates them. start walks the registry and starts
 * every cache registered so far, so a cache added after start has run is not started by it.
 */
package com.ericsson.cms.prepack.cache.service;

import com.ericsson.cms.prepack.cache.DistributedCache;
import com.ericsson.cms.prepack.cache.IDistributedCache;
import com.ericsson.cms.prepack.cache.entity.IDistributedObject;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.log4j.Logger;

public class DistributedCacheManager {

    private final static Logger logger = new TitleWoContextLogger(Logger.getLogger(DistributedCacheManager.class));

    private ConcurrentMap<String, IDistributedCache<IDistributedObject>> distributedCaches;

    private static DistributedCacheManager cacheMgr;

    private DistributedCacheManager() {
        distributedCaches = new ConcurrentHashMap<String, IDistributedCache<IDistributedObject>>();
    }

    public synchronized static DistributedCacheManager getInstance() {
        if (cacheMgr == null) {
            cacheMgr = new DistributedCacheManager();
        }
        return cacheMgr;
    }

    /**
     * Synchronized so the get-then-put runs as one step and concurrent callers asking for the same
     * key get the same cache instance.
     */
    @SuppressWarnings("unchecked")
    public synchronized IDistributedCache<IDistributedObject> createOrGetDistrbutedCache(
            Class<? extends IDistributedObject> classType) {

        // The key is the simple name only, so two classes with the same simple name in different
        // packages share one cache. A cache created by the named overload under that same string
        // is also returned here.
        IDistributedCache<IDistributedObject> cache = distributedCaches.get(classType.getSimpleName());
        if (cache == null) {
            // construct a new cache
            cache = (IDistributedCache<IDistributedObject>) new DistributedCache<IDistributedObject>(classType);

            distributedCaches.put(classType.getSimpleName(), cache);
        }

        return cache;
    }

    @SuppressWarnings("unchecked")
    public synchronized IDistributedCache<IDistributedObject> createOrGetDistrbutedCache(
            Class<? extends IDistributedObject> classType, String cacheName) {

        // When a cache with this name already exists, classType is ignored and the existing cache
        // is returned, even if it was built for another type.
        IDistributedCache<IDistributedObject> cache = distributedCaches.get(cacheName);
        if (cache == null) {
            // construct a new cache
            cache = (IDistributedCache<IDistributedObject>) new DistributedCache<IDistributedObject>(classType,
                    cacheName);

            distributedCaches.put(cacheName, cache);
        }

        return cache;
    }

    /**
     * Returns null for a name never registered.
     */
    public IDistributedCache<IDistributedObject> getCache(String name) {
        return distributedCaches.get(name);
    }

    /**
     * Not synchronized; iterating the concurrent map is weakly consistent, so caches added while
     * this loop runs may or may not be started.
     */
    public void start() {
        for (Map.Entry<String, IDistributedCache<IDistributedObject>> cache : distributedCaches.entrySet()) {

            logger.debug("Starting cache " + cache.getKey());
            cache.getValue().start();
        }
    }
}
