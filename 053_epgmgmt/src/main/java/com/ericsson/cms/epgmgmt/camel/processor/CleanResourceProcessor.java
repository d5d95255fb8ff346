/*
 * Releases a job's resources at the end of its route, through the `innerProcess` hook of the
 * manageable processor base. It first removes the bound plugin from the exchange, then obtains a
 * store from the injected factory, cleans up its H2 objects and shuts down its replicator.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.job.AbstractManageableProcessor;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.service.EpgDbStore;
import com.ericsson.cms.epgmgmt.service.EpgDbStoreFactory;

import java.sql.SQLException;

import org.apache.camel.Exchange;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class CleanResourceProcessor extends AbstractManageableProcessor {

    private static Logger logger = LoggerFactory.getLogger(CleanResourceProcessor.class);

    private EpgDbStoreFactory dbStoreFactory;

    @Override
    public void innerProcess(Exchange exchange) throws Exception {

        Job job = (Job) this.getJob();
        logger.info("Clean The Plugin in Exchange");
        // After removal, `AbstractPluginProcessor.getBindedPlugin` finds nothing on this exchange,
        // so a later cancel reaches no plugin.
        exchange.removeProperties("EXCHANGE_PLUGIN_BEAN_INSTANCE");

        // A new store is obtained from the factory on each call; the factory must be injected
        // before processing.
        EpgDbStore epgDbStore = this.dbStoreFactory.create();
        // An SQLException is only logged, so a cleanup failure does not fail the route. The
        // replicator is shut down even if the first cleanup step throws.
        try {
            logger.info("Clean Memory DB for data handling for Task" + job.getTask().getTaskIdPhase());
            try {
                epgDbStore.cleanupAllH2Objects();
            } finally {
                epgDbStore.shutdownReplicator();
            }
            // Reached only when both cleanup steps finished without an exception.
            logger.info("Done to release resource for Task" + job.getTask().getTaskIdPhase());
        } catch (SQLException e) {
            logger.warn("Fail to release resesource due to " + e.getMessage(), e);
        }

    }

    @Autowired
    public void setDbStoreFactory(EpgDbStoreFactory dbOperationFactory) {
        this.dbStoreFactory = dbOperationFactory;
    }

}
