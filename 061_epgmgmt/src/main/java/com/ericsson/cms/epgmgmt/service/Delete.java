package com.ericsson.cms.epgmgmt.service;

import java.io.File;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.spi.Synchronization;
import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * Class to handle cleanup operations on completion of Camel route. Also a route
 * processor that registers the cleanup with the exchange's unit of work.
 * 
 */
public final class Delete implements Synchronization, Processor {
    private final String tmpFolderName;
    private static final Logger logger = Logger.getLogger(Delete.class);

    public Delete(String tmpFolderName) {
        this.tmpFolderName = tmpFolderName;
    }

    /**
     * Failures are only logged, so a cleanup error never changes the outcome of the exchange.
     */
    private void deleteFiles() {
        try {
            FileUtils.deleteDirectory(new File(tmpFolderName));
            logger.debug("Deleted " + tmpFolderName);
        } catch (Exception e) {
            logger.error(" Unable to delete " + tmpFolderName + " " + e.getMessage());
        }
    }

    @Override
    public void onComplete(Exchange exchange) {
        deleteFiles();
    }

    @Override
    public void onFailure(Exchange exchange) {
        deleteFiles();
    }

    @Override
    public void process(Exchange exchange) throws Exception {
        // Registering as a synchronization delays deletion until the exchange finishes, whether it
        // succeeds or fails.
        exchange.getUnitOfWork().addSynchronization(this);
    }
}
