/*
 * Concrete Hazelcast lifecycle manager that reads its settings from the prepack conf folder under
 * the product directory. The inherited start call runs readConfig and then initialize, which
 * builds a ClusterService, starts it and stores its instance in hz. The parent's null check on hz
 * then stops a second initialization until shutdown clears it. getHzcastClient is separate from
 * that lifecycle and builds and starts a fresh client from cluster.properties on every call. Build
 * and start failures are logged and rethrown as DistributedCacheException, except that failures
 * from starting the cluster service in initialize pass through unwrapped.
 */
package com.ericsson.cms.prepack.cache.service;

import com.ericsson.cms.neptune.cluster.config.ClientConfigBuilder;
import com.ericsson.cms.neptune.cluster.config.ConfigBuilder;
import com.ericsson.cms.neptune.cluster.config.CustomClientConfigBuilder;
import com.ericsson.cms.neptune.cluster.config.CustomConfigBuilder;
import com.ericsson.cms.neptune.cluster.service.IClusterClientService;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.neptune.cluster.service.impl.ClusterClientService;
import com.ericsson.cms.neptune.cluster.service.impl.ClusterService;
import com.ericsson.cms.prepack.cache.exception.DistributedCacheException;
import com.hazelcast.config.Config;
import com.hazelcast.core.HazelcastInstance;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import org.apache.log4j.Logger;

/**
 *
 * This class is used to manager the life cycle of hazelcast manager
 * 
 */
public class HazelCastManager extends AbstractHazelCastManager {

    // The prepack cluster settings folder: ${com.sysavio.cms.product.dir}/conf/prepack (/opt/sysavio/cms/conf/prepack by default).
    private static final String CONF_DIR = System.getProperty("com.sysavio.cms.product.dir", "/opt/sysavio/cms") + "/conf/prepack";


    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(HazelCastManager.class));

    private HazelCastManager() {
        logger.info("Hazelcast manager initialized!!!");
    }

    /**
     * The manager field is declared static in the superclass, so this returns whatever instance
     * was stored there first, and it is created lazily under the class lock.
     */
    public synchronized static IHazelCastManager getInstance() {
        if (manager == null) {
            manager = new HazelCastManager();
        }
        return manager;
    }

    @Override
    public HazelcastInstance getHzcastClient() throws DistributedCacheException {
        // Each call starts a new client service that nothing here keeps or shuts down, so callers
        // should reuse the returned instance rather than call this repeatedly.
        ClientConfigBuilder cb = new CustomClientConfigBuilder(CONF_DIR + "/cluster.properties");
        IClusterClientService clusterClientService;
        try {
            clusterClientService = new ClusterClientService(cb.build());
            clusterClientService.start();
            return clusterClientService.getInstance();
        } catch (Exception e) {
            logger.error("Error while getting hazelcast client! " + e);
            throw new DistributedCacheException(e);
        }

    }

    @Override
    protected void initialize(Config config) {
        // Only the constructor is inside the try; exceptions from start or getInstance propagate
        // unwrapped.
        IClusterService clusterService = null;
        try {
            clusterService = new ClusterService(config);
        } catch (Exception e) {
            logger.error("Error while initializing hazelcast service! " + e);
            throw new DistributedCacheException(e);
        }
        clusterService.start();
        // hz is assigned only after start succeeds, so a failed start leaves hz null and a later
        // start call tries again.
        hz = clusterService.getInstance();
    }

    @Override
    protected Config readConfig() throws DistributedCacheException {
        // Both the cluster properties and the Hazelcast XML are resolved under CONF_DIR, which
        // follows the product directory system property.
        ConfigBuilder cb = new CustomConfigBuilder(CONF_DIR + "/cluster.properties",
                CONF_DIR + "/hazelcast.xml");

        try {
            return cb.build();
        } catch (Exception e) {
            logger.error("Error while reading hazelcast config files: /opt/sysavio/cms/conf/prepack/cluster.properties and /opt/sysavio/cms/conf/prepack/hazelcast.xml",
                    e);
            throw new DistributedCacheException(e);
        }
    }

}
