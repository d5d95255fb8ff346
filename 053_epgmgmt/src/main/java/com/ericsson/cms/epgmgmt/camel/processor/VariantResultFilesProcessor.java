/*
 * Takes a java.io.File message body and the ORIGINAL_TARGET_FILE_NAME header. It sets
 * CamelFileName to the file's absolute path and stores the variety part, which
 * VariantResultFilesSupport extracts from the original target name and the file's own name, in the
 * VARIETY_PART_FILENAME header.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.plugin.support.VariantResultFilesSupport;

import java.io.File;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processor which get file list for plugin after variant processing, create file name and puts it in message header.
 * 
 */
public class VariantResultFilesProcessor implements Processor {

    private static Logger logger = LoggerFactory.getLogger(VariantResultFilesProcessor.class);

    @Override
    public void process(Exchange exchange) throws Exception {
        logger.debug("Enter process of " + VariantResultFilesProcessor.class.getCanonicalName());

        String originTargetFileName = (String) exchange.getIn().getHeader("ORIGINAL_TARGET_FILE_NAME");
        // The body must be a java.io.File, or this cast throws ClassCastException.
        File sourceFile = (File) exchange.getIn().getBody();

        exchange.getIn().setHeader("CamelFileName", sourceFile.getAbsolutePath());

        // The short file name is passed here, not the absolute path that was just written to
        // CamelFileName.
        String varietyPartName = VariantResultFilesSupport.extractVarietyPart(originTargetFileName,
                sourceFile.getName());

        logger.debug("Variety part of file name in URI: " + varietyPartName);
        exchange.getIn().setHeader("VARIETY_PART_FILENAME", varietyPartName);
        logger.debug("Exit process of " + VariantResultFilesProcessor.class.getCanonicalName());
    }

}
