package com.ericsson.cms.prepack.cache.service;

import com.ericsson.cms.prepack.cache.exception.DistributedCacheException;
import com.hazelcast.core.HazelcastInstance;

/**
 * Lifecycle contract for a Hazelcast setup: start the cluster member, get its instance, get a
 * separate client instance, and shut the member down.
 */
public interface IHazelCastManager {

    void startHzCluserService() throws DistributedCacheException;

    HazelcastInstance getHzcastInstance() throws DistributedCacheException;

    HazelcastInstance getHzcastClient() throws DistributedCacheException;

    void shutdown() throws DistributedCacheException;

}
