package com.ericsson.cms.epgmgmt.camel.processor;

import java.io.File;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.spi.Synchronization;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FolderDeleter.
 * 
 */
public final class FolderDeleter implements Synchronization, Processor {

    private final String ingestWorkFolder;
    private static final Logger logger = LoggerFactory.getLogger(FolderDeleter.class);

    /**
     * FolderDeleter Constructor.
     * 
     * @param ingestWorkFolder
     *            the work folder
     */
    public FolderDeleter(final String ingestWorkFolder) {
        this.ingestWorkFolder = ingestWorkFolder;
    }

    /**
     * Errors are logged and swallowed, so a failed delete cannot turn a completed exchange into a
     * failure or hide the exchange's own error.
     */
    private void deleteFiles() {
        try {
            FileUtils.deleteDirectory(new File(ingestWorkFolder));
            logger.debug("Deleted {}", ingestWorkFolder);
        } catch (final Exception e) {
            logger.error(" Unable to delete {} {}", ingestWorkFolder, e.getMessage());
            logger.debug(e.getMessage(), e);
        }
    }

    /**
     * Deletes the work folder when the exchange completes successfully.
     */
    public void onComplete(final Exchange exchange) {
        deleteFiles();
    }

    /**
     * Deletes the work folder when the exchange fails.
     */
    public void onFailure(final Exchange exchange) {
        deleteFiles();
    }

    /**
     * Registers this deleter on the exchange's unit of work.
     * 
     * @param exchange
     *            the exchange
     */
    public void process(final Exchange exchange) {
        // Deletion is deferred until the unit of work ends, on success and on failure alike. The
        // exchange itself passes through unchanged.
        exchange.getUnitOfWork().addSynchronization(this);
    }
}
