/*
 * Copies the source file unchanged to the target path with Commons IO. Any IOException is rethrown
 * as ConfigMigrationException, and the File for the target path is returned.
 */
package com.ericsson.cms.prepack.configmigration.configtransformer.handler;

import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class CopyFileTransformerHandler extends ConfigTransformerHandlerBase {

    @Override
    public File transform(File fromFile, String toFilePath) throws ConfigMigrationException {
        File toFile = new File(toFilePath);
        try {
            FileUtils.copyFile(fromFile, toFile);
        } catch (IOException e) {
            throw new ConfigMigrationException(e);
        }
        return toFile;
    }

}
