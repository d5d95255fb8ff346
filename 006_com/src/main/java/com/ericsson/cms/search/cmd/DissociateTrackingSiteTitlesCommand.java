/*
 * Walks the site title ids of a distribution site and, for each one, runs a
 * DeleteTrackingSiteTitleCommand built for the tracking site against the SITE index. The per-title
 * entries of the tracking site are removed this way. The flow is the same as in
 * DeleteTrackingSiteTitlesCommand: a true flag is put in the shared Hazelcast map on construction,
 * and ids are processed inside Hibernate doWork. Failed ids go to the search service, and the flag
 * is reset to false in a finally block.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.IElasticSearchService;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.HazelcastInstance;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class DissociateTrackingSiteTitlesCommand extends BaseTitleCommand {
    private static Logger logger = Logger.getLogger(DissociateTrackingSiteTitlesCommand.class);
    private int distributionSiteId;
    private int trackingSiteId;
    /**
     * A single instance is reused for all ids. Only the most recent setTitleId value is in effect
     * when it runs.
     */
    private DeleteTrackingSiteTitleCommand deleteCommand;
    private HazelcastInstance haz;
    private Map<String,Boolean> elaticSearchSiteMapHaz;
    /**
     * Constructor.
     *
     * @param trackingSiteId Site id of tracking site
     **/

    public DissociateTrackingSiteTitlesCommand(int trackingSiteId, int distributionSiteId) {
        super(ElasticSearchIndexType.SITE);

        this.distributionSiteId = distributionSiteId;
        this.trackingSiteId = trackingSiteId;
        deleteCommand = new DeleteTrackingSiteTitleCommand(trackingSiteId);

        IClusterService hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
        haz =  hzcs.getInstance();
        elaticSearchSiteMapHaz = haz.getMap("elaticSearchSiteMapHaz");
        // The entry is written at construction rather than in run, so it reads true from the
        // moment the command exists until run finishes.
        elaticSearchSiteMapHaz.put(Integer.toString(trackingSiteId), true);
    }

    /**
     * Run the dissociate tracking site titles command.
     *
     * @param esConnection Open ES connection
     * @return True if successful, false otherwise
     **/
    @Override
    public boolean run(final ElasticSearchConnection esConnection) {
        ServiceRegistry registry = ServiceRegistry.getDefault();
        final IElasticSearchService esService =
            registry.lookup(IElasticSearchService.class);

        logger.info("DissociateTrackingSiteTitlesCommand started for trackingSiteId: " + trackingSiteId);

        GetSiteTitleIdsWork work = new GetSiteTitleIdsWork(distributionSiteId) {
            @Override
            public void onTitleId(long siteTitleId) {
                logger.debug("DissociateTrackingSiteTitlesCommand running siteTitleId: " + siteTitleId);

                // This must come before runCommandOnce, because the shared command carries only
                // the latest id.
                deleteCommand.setTitleId(siteTitleId);

                if (!esConnection.runCommandOnce(deleteCommand)) {
                    // A failed id is stored for the SITE type and the loop continues, so one bad
                    // title does not end the dissociation.
                    esService.saveFailedTitleId(ElasticSearchIndexType.SITE, siteTitleId);
                }
            }
        };

        Session session=null;
        boolean openedSession=false;
        try{
        	session = HibernateContext.getContext().getCurrentSession();
        }catch(Exception e){
        	// Falls back to a freshly opened session. openedSession makes sure the finally block
        	// closes only a session opened here.
        	if(session==null){
        		session = HibernateContext.getContext().openSession();
        		openedSession=true;
        	}
        }
        try{
        	session.doWork(work);
        }finally{
        	// Resets the flag on both success and exception, before any opened session is closed.
        	elaticSearchSiteMapHaz.put(Integer.toString(trackingSiteId), false);
        	if(openedSession){
        		session.close();
        	}
        }
        logger.info("DissociateTrackingSiteTitlesCommand completed for trackingSiteId: " + trackingSiteId);
        // Reached only when doWork completes. Per-id failures do not change this result.
        return true;
    }
}
