/*
 * On the cluster master only, checks at service start whether the shared dstSiteTitleMapHaz map
 * written by DistTimeoutManager holds any timer owners. If the map is empty, it asks the injected
 * ISiteManager to fail titles left in progress and to restart dependency timers for titles still
 * waiting. Any exception is logged and not rethrown, so the service start itself does not fail.
 */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.sysavio.workflow.core.service.Cluster;

import java.util.Map;

import javax.ejb.EJB;

import org.apache.log4j.Logger;
import org.jboss.ejb3.annotation.Depends;
import org.jboss.ejb3.annotation.Service;

@Service(objectName = IDistTimeoutManagerInitService.OBJECT_NAME)
@Depends("ContentManagement:service=com.sysavio.cms.contentmgmt.activation.IServiceActivator")
public class DistTimeoutManagerInitService implements IDistTimeoutManagerInitService
{
    //*************************
    //*** Private Attributes ***
    //*************************
    private static final Logger logger = Logger.getLogger(DistTimeoutManagerInitService.class);

    @EJB
    private ISiteManager siteManager;

    private HazelcastInstance haz;

    //*************************
    //*** Public Methods ***
    //*************************
    public void start()
    {
        // Non-master members skip recovery, so the reset runs on one member only.
        if (Cluster.isMaster())
        {
            try
            {
                this.haz = Hazelcast.getDefaultInstance();
                Map<DistributionSiteTitle,String> dstSiteTitleMapHaz = haz.getMap("dstSiteTitleMapHaz");
                // An empty map means no member has a pending timeout, as after a whole-cluster
                // restart; when a live member still owns timers, nothing is reset.
                if ( dstSiteTitleMapHaz == null || dstSiteTitleMapHaz.isEmpty() )
                {
                    // This must be a crash recovery
                    logger.info("Crash Recovery: Setting all IN-PROGRESS titles to FAILED");
                    this.siteManager.updateTitlesStatusFromInProgressToFailed();
                    logger.info("Crash Recovery: Restart all distribution dependency Timeout for WAITNG FOR DEPENDENCY titles");
                    this.siteManager.restartTimerForWaitingForDependencyTitles();
                }
            }
            catch (Exception e)
            {
                // The exception is passed to the logger, so its cause is logged.
                logger.error("Failed to crash recover the Distribution Timeout Manager", e);
            }
        }
    }

    public void stop()
    {
    }
}
