/*
 * Runs crash recovery for distribution timeouts once at deployment, as an eagerly started
 * singleton that starts after the content-management service activator. Only the cluster master
 * acts, and only when its Hazelcast map of tracked site titles is empty, which is read as no node
 * holding a live timer. In that case it sets every IN_PROGRESS distribution title to FAILED and
 * restarts the dependency timers of WAITING_FOR_DEPENDENCY titles through the injected site
 * manager.
 */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.HazelcastInstance;

import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.DependsOn;
import javax.ejb.EJB;
import javax.ejb.Singleton;
import javax.ejb.Startup;

import org.apache.log4j.Logger;

@Singleton(name = "Sites:service=com.ericsson.cms.sites.IDistTimeoutManagerInitService")
@DependsOn("ContentManagement:service=com.sysavio.cms.contentmgmt.activation.IServiceActivator")
@Startup
public class DistTimeoutManagerInitService implements IDistTimeoutManagerInitService
{

    private static final Logger logger = Logger.getLogger(DistTimeoutManagerInitService.class);

    @EJB
    private ISiteManager siteManager;

    private HazelcastInstance haz;
    private IClusterService hzcs;

    /**
     * The cluster service is obtained in the constructor, before injection, so start can query
     * master status and open the map.
     */
    public DistTimeoutManagerInitService()
    {
        hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
        haz = hzcs.getInstance();
    }

    @PostConstruct
    public void start()
    {
        // If we are the master node and no titles are tracked in Hazelcast, fail all
        // IN_PROGRESS titles and restart the timers of WAITING_FOR_DEPENDENCY titles

        if (hzcs.isMaster())
        {
            try
            {
                Map<DistributionSiteTitle, String> dstSiteTitleMapHaz = haz.getMap("dstSiteTitleMapHaz");

                if (dstSiteTitleMapHaz == null || dstSiteTitleMapHaz.isEmpty())
                {
                    logger.info("Crash Recovery: Setting all IN-PROGRESS titles to FAILED");
                    // The IN_PROGRESS titles are read first and then failed in one call to the
                    // site manager.
                    siteManager.updateTitlesStatusFromInProgressToFailed(siteManager.getDistributionSiteTitlesByStatus(DistributionStatus.IN_PROGRESS));
                    logger.info("Crash Recovery: Restart all distribution dependency Timeout for WAITNG FOR DEPENDENCY titles");
                    // Dependency timers are restarted because their titles have no live timers
                    // after a restart but still have a deadline.
                    siteManager.restartTimerForWaitingForDependencyTitles();
                }
            }
            catch (Exception e)
            {
                // Recovery errors are logged with the exception and do not stop startup.
                logger.error("Failed to crash recover the Distribution Timeout Manager", e);
            }
        }
    }

    @PreDestroy
    public void stop()
    {
    }
}
