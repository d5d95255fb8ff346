package com.ericsson.cms.prepack.configmigration.configmerger;

import com.ericsson.cms.prepack.configmigration.exception.ConfigMergeException;

import java.io.File;
import java.util.List;

/**
 * The Interface IConfigMergeHandler.
 * 
 */
public interface IConfigMergeHandler {

    /**
     * Merge files.
     * 
     * @param files
     *            the files
     * @param outputFile
     *            the output file
     * @throws ConfigMergeException
     *             the config merge exception
     */
    void mergeFiles(List<File> files, String outputFile) throws ConfigMergeException;

}
