/*
 * Deletes the file held in the exchange body when the exchange's unit of work ends, whether it
 * succeeded or failed. process only registers this object as a callback and leaves the message
 * alone.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import java.io.File;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.spi.Synchronization;
import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * File deleter
 * 
 * 
 */
public final class FileDeleter implements Synchronization, Processor {

    private static final Logger logger = Logger.getLogger(FileDeleter.class);

    private void deleteFiles(Exchange exchange) {

        String filename = null;
        try {
            // The body must be a File. Any other body, or a null one, lands in the catch and is
            // only logged.
            filename = ((File) exchange.getIn().getBody()).getAbsolutePath();
            FileUtils.deleteQuietly(new File(filename));
            logger.debug("Deleted " + filename);
        } catch (Exception e) {
            logger.error(" Unable to delete " + filename + " " + e.getMessage());
        }
    }

    @Override
    public void onComplete(Exchange exchange) {
        this.deleteFiles(exchange);
    }

    @Override
    public void onFailure(Exchange exchange) {
        this.deleteFiles(exchange);
    }

    @Override
    public void process(Exchange exchange) {
        exchange.getUnitOfWork().addSynchronization(this);
    }

}
