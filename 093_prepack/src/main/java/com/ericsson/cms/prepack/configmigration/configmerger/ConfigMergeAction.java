/*
 * Carries out one merge: it gets the list of files actually merged from FileBackupHelper, passes
 * it to the merge handler, and then optionally discards each of those files and optionally
 * transforms the merged output. The handler is required. The discard strategy and transform action
 * are optional and are skipped when null.
 */
package com.ericsson.cms.prepack.configmigration.configmerger;

import com.ericsson.cms.prepack.configmigration.configtransformer.ConfigurationTransformAction;
import com.ericsson.cms.prepack.configmigration.exception.ConfigMergeException;
import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;
import com.ericsson.cms.prepack.configmigration.filediscardstrategy.IFileDiscardStrategy;
import com.ericsson.cms.prepack.configmigration.util.FileBackupHelper;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The Class ConfigMergeAction.
 * 
 */
public class ConfigMergeAction {

    private static final Logger LOGGER = Logger.getLogger(ConfigMergeAction.class);

    private IConfigMergeHandler mergeHandler;

    private ConfigurationTransformAction tranformAction;

    private IFileDiscardStrategy fileDiscardStrategy;

    /**
     * Do merge action.
     * 
     * @param files
     *            the files
     * @param outputFilePath
     *            the merged file path
     * @throws ConfigMergeException
     *             the config merge exception
     * @throws ConfigMigrationException
     */
    public void doMergeAction(List<File> files, String outputFilePath) throws ConfigMergeException,
            ConfigMigrationException {
        // The list merged comes from FileBackupHelper, given the inputs and the output file. The
        // same derived list, not the files argument, is later passed to the discard strategy.
        List<File> actualFilesToMerge = FileBackupHelper.getFileWithBackups(files, new File(outputFilePath));
        LOGGER.info("Start merging files: " + actualFilesToMerge + " to " + outputFilePath);
        mergeHandler.mergeFiles(actualFilesToMerge, outputFilePath);
        LOGGER.info("Complete merging files to " + outputFilePath);

        // Discarding happens only after the handler returns normally, so if the merge throws, the
        // input files are left in place.
        if (getFileDiscardStrategy() != null) {
            // Every file in the merged list is discarded one by one. An exception from the
            // strategy stops the loop and skips the transform.
            for (File fileBeforeMerge : actualFilesToMerge) {
                // discard file
                getFileDiscardStrategy().discardFile(fileBeforeMerge);
            }
        }
        File mergedFile = new File(outputFilePath);
        if (getTranformAction() != null) {
            LOGGER.info("Start transforming merged file " + outputFilePath);
            // The transform receives the merged file and the same path as its target, and runs
            // only after merging and discarding are complete.
            getTranformAction().transform(mergedFile, outputFilePath);
            LOGGER.info("Complete transforming merged file " + outputFilePath);
        }
    }
    
    public IConfigMergeHandler getMergeHandler() {
        return mergeHandler;
    }

    public void setMergeHandler(IConfigMergeHandler mergeHandler) {
        this.mergeHandler = mergeHandler;
    }

    public ConfigurationTransformAction getTranformAction() {
        return tranformAction;
    }

    public void setTranformAction(ConfigurationTransformAction tranformAction) {
        this.tranformAction = tranformAction;
    }

    public IFileDiscardStrategy getFileDiscardStrategy() {
        return fileDiscardStrategy;
    }

    public void setFileDiscardStrategy(IFileDiscardStrategy fileDiscardStrategy) {
        this.fileDiscardStrategy = fileDiscardStrategy;
    }
}
