/*
 * Marks every title of a distribution site as targeted by a tracking site in ElasticSearch, one
 * update per title. The constructor builds a single UpdateSiteStatusCommand with TARGETED status
 * and the given time, and sets the tracking site's entry in a shared Hazelcast map to true. run
 * streams the distribution site's title ids from the database through a work callback, points that
 * one command at each id in turn, and sets the map entry back to false when the walk ends.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.IElasticSearchService;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.UpdateSiteStatusInfo;
import com.ericsson.cms.sites.core.entities.TrackingStatus;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.HazelcastInstance;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class AssociateTrackingSiteTitlesCommand
    extends BaseTitleCommand
{
    private static Logger logger = Logger.getLogger(AssociateTrackingSiteTitlesCommand.class);
    private int distributionSiteId;
    private int trackingSiteId;
    private UpdateSiteStatusCommand updateCommand;
    private HazelcastInstance haz;
    /**
     * Cluster-wide Hazelcast map from tracking site id, as a string, to whether its association
     * run is in progress.
     */
    private Map<String, Boolean> elaticSearchSiteMapHaz;

    public AssociateTrackingSiteTitlesCommand(int trackingSiteId, int distributionSiteId,
        Date statusUpdatedTime)
    {
        super(ElasticSearchIndexType.SITE);
        this.distributionSiteId = distributionSiteId;
        this.trackingSiteId = trackingSiteId;

        UpdateSiteStatusInfo siteInfo = UpdateSiteStatusInfo.createTrackingSiteInfo(trackingSiteId,
                TrackingStatus.TARGETED.toString(), statusUpdatedTime);
        // This one command is reused for every title, and onTitleId changes its title id before
        // each execution, so titles have to be processed one at a time.
        updateCommand = new UpdateSiteStatusCommand(siteInfo);
        
        //Hazelcast object creation
        IClusterService hzcs =  Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
        haz = hzcs.getInstance();
        // The in-progress flag is raised here in the constructor, so it reads true from the moment
        // the command is created until run finishes.
        elaticSearchSiteMapHaz = haz
                .getMap("elaticSearchSiteMapHaz");
        
        //ElasticSearch status in progress
        elaticSearchSiteMapHaz.put(Integer.toString(trackingSiteId),true);
    }

    @Override
    public boolean run(final ElasticSearchConnection esConnection)
    {
        ServiceRegistry registry = ServiceRegistry.getDefault();
        final IElasticSearchService esService = registry.lookup(IElasticSearchService.class);
        logger.info("AssociateTrackingSiteTitlesCommand started for trackingSiteId: "
                + trackingSiteId);

        GetSiteTitleIdsWork work = new GetSiteTitleIdsWork(distributionSiteId)
        {
            @Override
            public void onTitleId(long siteTitleId)
            {
                logger.debug("AssociateTrackingSiteTitlesCommand running siteTitleId: "
                        + siteTitleId);
                updateCommand.setTitleId(siteTitleId);
                // A failed update is recorded as a failed id for the SITE index, and the loop
                // moves on to the next id.
                if (!esConnection.runCommandOnce(updateCommand))
                    esService.saveFailedTitleId(ElasticSearchIndexType.SITE,
                                                siteTitleId);
            }
        };
        Session session = null;
        boolean openedSession = false;
        try
        {
            // The session bound to the current context is reused. If that lookup throws, a new
            // session is opened and marked, so that the finally block closes only a session opened
            // here.
            session = HibernateContext.getContext().getCurrentSession();
        }
        catch (Exception e)
        {
            if (session == null)
            {
                session = HibernateContext.getContext().openSession();
                openedSession = true;
            }
        }
        // doWork calls onTitleId for each id before returning. The flag is reset below even if
        // it throws.
        try
        {
            session.doWork(work);
        }
        finally
        {
            //ElasticSearch status completed
            elaticSearchSiteMapHaz.put(Integer.toString(trackingSiteId),false);
            if (openedSession)
            {
                session.close();
            }
        }

        logger.info("AssociateTrackingSiteTitlesCommand completed for trackingSiteId: "
                + trackingSiteId);
        // Returns true even when some title updates failed; an exception from doWork propagates
        // instead of reaching this line.
        return true;
    }
}
