/*
 * Implements ITaskRegistry on a distributed cache that the DistributedCacheManager creates or
 * looks up by entry class. Each operation logs, delegates to the cache, and rethrows any failure
 * as a RuntimeException with the cause attached. Construction instead only logs its failures.
 */
package com.ericsson.cms.taskcomplete.monitor.registry;

import com.ericsson.cms.prepack.cache.IDistributedCache;
import com.ericsson.cms.prepack.cache.entity.IDistributedObject;
import com.ericsson.cms.prepack.cache.service.DistributedCacheManager;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Provides read/write access to a shared (internally implemented with Hazelcast) cache, which is used
 * to hold registered task entries.
 */
public class TaskRegistryImpl<T extends IDistributedObject> implements ITaskRegistry<T> {
    private final static Logger logger = new TitleWoContextLogger( Logger.getLogger( TaskRegistryImpl.class ) );

    /**
     * Static, so every instance uses the cache set by the most recent constructor call, whatever
     * entry class was given.
     */
    private static IDistributedCache<IDistributedObject> cache;

    public TaskRegistryImpl(Class<T> entry) {
        // Any Throwable is only logged, so if no cache was ever set, each later call fails with a
        // NullPointerException wrapped in RuntimeException.
        try {
        	logger.info("Initialized hazelcast for task registration.");
            DistributedCacheManager manager = DistributedCacheManager.getInstance();
            cache = manager.createOrGetDistrbutedCache(entry);
            cache.start();
        } catch (Throwable e) {
            logger.error( "Initialized hazelcast encounter error!", e );
        }
    }

    public void registerEntry(T entry) {
        try {
            logger.debug("Register " + entry + " to hazelcast.");
            cache.add( entry );
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new RuntimeException("Register entry encountered error!", e);
        }
    }

    /**
     * Returns a new list, so changes to it do not touch the cache. The element type is not
     * checked.
     */
    public List<T> getAllEntries() {
        try {
            logger.debug("Get all entries from hazelcast.");
            //noinspection unchecked
            return new ArrayList<>( (Collection<? extends T>)cache.getAll());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new RuntimeException("Get all entries encountered error!", e);
        }
    }

    public void removeEntry(T entry) {
        try {
            logger.debug("Remove " + entry + " from hazelcast.");
            // Deletes by the entry's key, so any object with the same key is removed.
            cache.delete(entry.getKey());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new RuntimeException("Remove entry encountered error!", e);
        }
    }

    public void removeEntries(List<T> entries) {
        try {
            logger.debug("Remove " + entries + " from hazelcast.");
            // The double cast lets the typed list pass as a collection of IDistributedObject
            // without copying it.
            cache.delete((Collection<IDistributedObject>) (Collection<?>) entries);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new RuntimeException("Remove entries encountered error!", e);
        }
    }
}
