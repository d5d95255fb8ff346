/*
 * Keeps title-delete task entries in a distributed cache that all registry instances share,
 * because the cache is a static field. The cache is created or fetched for the entry type and
 * started once, when the class loads. Each method then makes one cache call, logs any exception
 * and rethrows it wrapped in a RuntimeException whose message names the operation.
 */
package com.ericsson.cms.taskcomplete.monitor.registry.impl;

import com.ericsson.cms.prepack.cache.IDistributedCache;
import com.ericsson.cms.prepack.cache.entity.IDistributedObject;
import com.ericsson.cms.prepack.cache.service.DistributedCacheManager;
import com.ericsson.cms.taskcomplete.monitor.entity.TitleDeleteTaskEntry;
import com.ericsson.cms.taskcomplete.monitor.registry.ITaskRegistry;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class TitleDeleteTaskRegistryImpl implements
        ITaskRegistry<TitleDeleteTaskEntry> {
    private static final Logger logger = Logger.getLogger(TitleDeleteTaskRegistryImpl.class);
    /**
     * Set only in the static block. If that setup throws, the field stays null, so each method's
     * call on it fails inside its try block and surfaces as the wrapped RuntimeException.
     */
    private static IDistributedCache<IDistributedObject> cache;
    
    static {
        try {
            logger.info("Initialized hazelcast for task registration.");
            DistributedCacheManager manager = DistributedCacheManager.getInstance();
            cache = manager.createOrGetDistrbutedCache(TitleDeleteTaskEntry.class);
            cache.start();
        } catch (Throwable e) {
            // Catching Throwable keeps the class loadable even when cache setup fails, and the
            // failure is only logged.
            logger.error("Initialized hazelcast encounter error!", e);
        }
    }
    
    @Override
    public void registerEntry(TitleDeleteTaskEntry entry) {
        try {
            logger.debug("Register " + entry + " to hazelcast.");
            cache.add(entry);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new RuntimeException("Register entry encountered error!", e);
        }
    }

    @Override
    public List<TitleDeleteTaskEntry> getAllEntries() {
        try {
            logger.debug("Get all entries from hazelcast.");
            // The raw Collection cast lets the cache's elements pass into the typed list. The
            // ArrayList copy means callers can change the returned list without changing the
            // collection the cache returned.
            return new ArrayList<TitleDeleteTaskEntry>((java.util.Collection) cache.getAll());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new RuntimeException("Get all entries encountered error!", e);
        }
    }
    
    @Override
    public void removeEntry(TitleDeleteTaskEntry entry) {
        try {
            logger.debug("Remove " + entry + " from hazelcast.");
            // A single removal goes by the entry's key, while removeEntries passes the entry
            // objects themselves to the cache.
            cache.delete(entry.getKey());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new RuntimeException("Remove entry encountered error!", e);
        }
    }
    

    @Override
    public void removeEntries(List<TitleDeleteTaskEntry> entries) {
        try {
            logger.debug("Remove " + entries + " from hazelcast.");
            cache.delete((java.util.Collection) entries);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new RuntimeException("Remove entries encountered error!", e);
        }
    }
}
