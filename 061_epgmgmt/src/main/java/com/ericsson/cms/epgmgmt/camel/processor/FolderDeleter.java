/*
 * Recursively deletes the folder given at construction when the exchange's unit of work ends, on
 * success or failure. process only registers this object as a callback.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import java.io.File;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.spi.Synchronization;
import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * Folder deleter
 * 
 * 
 */
public final class FolderDeleter implements Synchronization, Processor {

    /**
     * Fixed for the object's life, so each instance always cleans the same folder.
     */
    private final String tmpFolderName;

    private static final Logger logger = Logger.getLogger(FolderDeleter.class);

    public FolderDeleter(String tmpFolderName) {

        this.tmpFolderName = tmpFolderName;
    }

    private void deleteFiles() {

        try {
            // Any failure is only logged, so cleanup never ends the exchange in error.
            FileUtils.deleteDirectory(new File(tmpFolderName));
            logger.debug("Deleted " + this.tmpFolderName);
        } catch (Exception e) {
            logger.error(" Unable to delete " + this.tmpFolderName + " " + e.getMessage());
        }
    }

    @Override
    public void onComplete(Exchange exchange) {
        this.deleteFiles();

    }

    @Override
    public void onFailure(Exchange exchange) {
        this.deleteFiles();

    }

    @Override
    public void process(Exchange exchange) {

        exchange.getUnitOfWork().addSynchronization(this);
    }

}
