/*
 * Deletes the files an exchange handled once its unit of work ends, whether it completed or
 * failed. process only registers this object as a synchronization. Both callbacks call
 * removeFiles, which takes the file list from the inherited getHandledFiles.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import java.io.File;
import java.util.List;

import org.apache.camel.Exchange;
import org.apache.camel.spi.Synchronization;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cleaning exported files.
 * 
 */
public class FileCleaningProcessor extends BaseProcessor implements Synchronization {

    private static final Logger logger = LoggerFactory.getLogger(FileCleaningProcessor.class);

    /**
     * Deletes the files handled by the given exchange.
     * 
     * @param exchange
     *            Exchange instance
     */
    public void removeFiles(Exchange exchange) {
        // Any exception is logged and swallowed, so cleanup never throws out of the completion or
        // failure callback.
        try {
            List<File> exportedFiles = getHandledFiles(exchange);
            for (File file : exportedFiles) {
                FileUtils.deleteQuietly(file);
                // Logged as deleted even when nothing was removed, since deleteQuietly's result is
                // ignored.
                logger.debug("Deleted {}", file.getAbsolutePath());
            }
        } catch (Exception e) {
            logger.error(" Unable to delete file for current task due to {}", e.getMessage());
            logger.debug(e.getMessage(), e);
        }
    }

    /**
     * removeFiles.
     * {@inheritDoc}
     */
    @Override
    public void onComplete(Exchange exchange) {
        removeFiles(exchange);
    }

    /**
     * removeFiles.
     * {@inheritDoc}
     */
    @Override
    public void onFailure(Exchange exchange) {
        removeFiles(exchange);
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public void process(Exchange exchange) {
        exchange.getUnitOfWork().addSynchronization(this);
    }

}
