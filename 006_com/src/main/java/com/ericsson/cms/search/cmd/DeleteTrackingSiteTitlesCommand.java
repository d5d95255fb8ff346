/*
 * Removes a tracking site's entries from the SITE search index. It walks the site title ids found
 * for the distribution site and runs one reused DeleteTrackingSiteTitleCommand for each id. The
 * constructor sets the tracking site's entry in a Hazelcast cluster map to true, and run sets it
 * back to false when the walk ends, even if the walk throws. An id whose single delete attempt
 * fails is handed to the search service's failed-id store, and the walk carries on. Database
 * access goes through Hibernate doWork, on the thread's current session when one can be had.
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

public class DeleteTrackingSiteTitlesCommand extends BaseTitleCommand {
    private static Logger logger = Logger.getLogger(DeleteTrackingSiteTitlesCommand.class);
    private int distributionSiteId;
    private int trackingSiteId;
    /**
     * One command object serves every id. onTitleId swaps its title id before each run, so ids
     * have to be processed one at a time.
     */
    private DeleteTrackingSiteTitleCommand deleteCommand;
    private HazelcastInstance haz;
    private Map<String,Boolean> elaticSearchSiteMapHaz;
    /**
     * Constructor.
     *
     * @param trackingSiteId Site id of tracking site
     **/

    public DeleteTrackingSiteTitlesCommand(int trackingSiteId, int distributionSiteId) {
        super(ElasticSearchIndexType.SITE);

        this.distributionSiteId = distributionSiteId;
        this.trackingSiteId = trackingSiteId;
        deleteCommand = new DeleteTrackingSiteTitleCommand(trackingSiteId);

        IClusterService hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
        haz =  hzcs.getInstance();
        elaticSearchSiteMapHaz = haz.getMap("elaticSearchSiteMapHaz");
        // Flags the tracking site in the cluster-wide map from construction on, keyed by the id as
        // a string (site 7 -> "7"). run sets it back to false once the titles have been
        // visited, or their visit failed.
        elaticSearchSiteMapHaz.put(Integer.toString(trackingSiteId), true);
    }

    /**
     * Run the delete tracking site titles command.
     *
     * @param esConnection Open ES connection
     * @return True if successful, false otherwise
     **/
    @Override
    public boolean run(final ElasticSearchConnection esConnection) {
        ServiceRegistry registry = ServiceRegistry.getDefault();
        final IElasticSearchService esService =
            registry.lookup(IElasticSearchService.class);

        logger.info("DeleteTrackingSiteTitlesCommand started for trackingSiteId: " + trackingSiteId);

        GetSiteTitleIdsWork work = new GetSiteTitleIdsWork(distributionSiteId) {
            @Override
            public void onTitleId(long siteTitleId) {
                logger.debug("DeleteTrackingSiteTitlesCommand running siteTitleId: " + siteTitleId);

                deleteCommand.setTitleId(siteTitleId);

                // runCommandOnce gives one attempt only. On false the id is recorded under the
                // SITE type through the search service, and the walk moves on to the next id
                // instead of stopping.
                if (!esConnection.runCommandOnce(deleteCommand)) {
                    esService.saveFailedTitleId(ElasticSearchIndexType.SITE, siteTitleId);
                }
            }
        };

        Session session=null;
        boolean opened=false;
        try{
        	session = HibernateContext.getContext().getCurrentSession();
        }catch(Exception e){
        	if(session==null){
        		session = HibernateContext.getContext().openSession();
        		opened=true;
        	}
        }
        try{
        	session.doWork(work);
        }finally{
        	// This runs whether doWork returns or throws, so the map entry goes back to false
        	// after a failure too. An exception from doWork still propagates after this block;
        	// otherwise run returns true.
        	elaticSearchSiteMapHaz.put(Integer.toString(trackingSiteId), false);
        	if(opened){
        		session.close();
        	}
        }
        logger.info("DeleteTrackingSiteTitlesCommand completed for trackingSiteId: " + trackingSiteId);
        return true;
    }
}
