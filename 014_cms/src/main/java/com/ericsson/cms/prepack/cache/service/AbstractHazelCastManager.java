package com.ericsson.cms.prepack.cache.service;

import com.ericsson.cms.prepack.cache.exception.DistributedCacheException;
import com.hazelcast.config.Config;
import com.hazelcast.core.HazelcastInstance;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import org.apache.log4j.Logger;

/**
 *
 * abstract class used to manage the hazelcast life cycle.<br>
 * The subclass need to implement the <code>getHzcastClient()</code> to provide a specific
 * hazelcast client for the specific cache access requirement.
 *
 *
 */
public abstract class AbstractHazelCastManager implements IHazelCastManager {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(AbstractHazelCastManager.class));

    protected HazelcastInstance hz;

    /**
     * Static and shared by every subclass; HazelCastManager.getInstance fills it lazily.
     */
    protected static AbstractHazelCastManager manager;

    @Override
    public synchronized void startHzCluserService() throws DistributedCacheException {
        // Guarded so repeated calls reuse the running instance; config is read and a member
        // started only on the first call.
        if (hz == null) {
            this.initialize(readConfig());
            logger.info("Hazelcast service is started!");
        }
    }

    @Override
    public HazelcastInstance getHzcastInstance() throws DistributedCacheException {
        return this.hz;
    }

    @Override
    public synchronized void shutdown() throws DistributedCacheException {
        // hz is cleared here, so after shutdown a later start call will create a new
        // instance.
        if (hz != null) {
            logger.info("Hazelcast service is shutdown!");
            hz.getLifecycleService().shutdown();
            hz = null;
        }
    }

    protected abstract Config readConfig() throws DistributedCacheException;

    protected abstract void initialize(Config config) throws DistributedCacheException;

    @Override
    public abstract HazelcastInstance getHzcastClient() throws DistributedCacheException;

}
