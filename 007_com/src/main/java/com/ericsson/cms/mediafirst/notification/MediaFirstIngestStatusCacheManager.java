/*
 * Keeps pending ingest-status entries in a distributed cache created once when the class loads,
 * and exposes them through one shared instance as the monitor's task registry. Entries are added,
 * listed as a copied list, and removed by their key.
 */
package com.ericsson.cms.mediafirst.notification;

import com.ericsson.cms.prepack.cache.IDistributedCache;
import com.ericsson.cms.prepack.cache.entity.IDistributedObject;
import com.ericsson.cms.prepack.cache.service.DistributedCacheManager;
import com.ericsson.cms.taskcomplete.monitor.registry.ITaskRegistry;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class MediaFirstIngestStatusCacheManager implements ITaskRegistry<MediaFirstIngestStatusCache>{
	private final static Logger logger = Logger.getLogger(MediaFirstIngestStatusCacheManager.class);
	private static IDistributedCache<IDistributedObject> cache;
	
	static {
		// A failure here is only logged, so the class still loads and the static cache field stays
		// unassigned.
		try {
			logger.info("Initialized hazelcast for media first ingest status notification.");
			
			DistributedCacheManager cacheManager = DistributedCacheManager.getInstance();
			
			cache = cacheManager.createOrGetDistrbutedCache(MediaFirstIngestStatusCache.class);
			
			cache.start();
			
		} catch (Throwable t) {
			logger.error("Initialized hazelcast encounter error!", t);
		}
	}
	
	/**
	 * Declared after the static block, so the cache is created and started before this instance
	 * exists.
	 */
	private static MediaFirstIngestStatusCacheManager cacheMgr = new MediaFirstIngestStatusCacheManager();
	
	public static MediaFirstIngestStatusCacheManager getInstance(){
		return cacheMgr;
	}

	@Override
	public void registerEntry(MediaFirstIngestStatusCache newEntry) {
		logger.debug("New entry added to cache: " + newEntry.toString());
		cache.add(newEntry);
	}

	@Override
	public List<MediaFirstIngestStatusCache> getAllEntries() {
		// Returns a new list, so callers can modify it without touching the cache.
		return new ArrayList<MediaFirstIngestStatusCache>((java.util.Collection) cache.getAll());
	}

	@Override
	public void removeEntry(MediaFirstIngestStatusCache anEntry) {
		logger.debug("Remove entry from cache: " + anEntry.toString());
		// Deletion is by the entry's key, so whatever is stored under that request key is removed.
		cache.delete(anEntry.getKey());
	}

	public void removeEntries(List<MediaFirstIngestStatusCache> anEntry) {
		cache.delete((java.util.Collection) anEntry);
	}

}
