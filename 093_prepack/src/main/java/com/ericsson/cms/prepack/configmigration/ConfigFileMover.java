package com.ericsson.cms.prepack.configmigration;

import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class ConfigFileMover implements IConfigFileMigrator {
    
    private static final Logger LOGGER = Logger.getLogger(ConfigFileMover.class);
    
    /**
     * Moves each selected file to the output path; a directory output keeps each file's name and
     * its sub-path below the input directory, otherwise every file goes to the same path.
     */
    public void move(ConfigMigrationCriteria criteria) throws ConfigMigrationException {
        LOGGER.info("Start Moving File: " + criteria.getInputfile() + " to: " + criteria.getOutputFilePath());
        try {
            File outputFile = new File(criteria.getOutputFilePath());
            String inputPath = criteria.getInputfile().getAbsolutePath();
            for (File originFile : criteria.getAllFiles()) {
                String originPath = originFile.getAbsolutePath();
                String relativePath = originPath.equals(inputPath) ? originFile.getName() : originPath.substring(inputPath.length() + 1);
                File targetFile = outputFile.isDirectory() ? new File(outputFile.getPath() + File.separator + relativePath) : outputFile;
                // Fails if the target already exists, so with a file output only the first of
                // several files can move.
                FileUtils.moveFile(originFile, targetFile);
                removeDirIfEmpty(originFile.getParentFile(), inputPath);
            }
        } catch (IOException e) {
            throw new ConfigMigrationException("Error while moving File: " + criteria.getInputfile() + " to: "
                    + criteria.getOutputFilePath(), e);
        }
    }

    private void removeDirIfEmpty(File dir, String inputPath) {
        // Relative paths and the file system root have no parent
        if (dir == null) {
            return;
        }
        // Only the input directory and directories within it are removed
        String dirPath = dir.getAbsolutePath();
        if (!dirPath.equals(inputPath) && !dirPath.startsWith(inputPath + File.separator)) {
            return;
        }
        // A null listing, as for an unreadable path, is treated like an empty directory.
        File[] childFiles = dir.listFiles();
        if (childFiles == null || childFiles.length == 0) {
            dir.delete();
            // Climbs upward while directories become empty, stopping at the input directory.
            removeDirIfEmpty(dir.getParentFile(), inputPath);
        }
    }

    @Override
    public void migrate(ConfigMigrationCriteria criteria) throws ConfigMigrationException {
        move(criteria);
    }
}
