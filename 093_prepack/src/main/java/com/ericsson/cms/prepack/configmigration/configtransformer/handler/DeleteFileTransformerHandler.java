package com.ericsson.cms.prepack.configmigration.configtransformer.handler;

import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;

import java.io.File;

/**
 * Writes nothing and returns the source file itself. When it is not last in a chain, that source
 * file is then handed to the discard strategy.
 */
public class DeleteFileTransformerHandler extends ConfigTransformerHandlerBase {
    @Override
    public File transform(File fromFile, String toFilePath) throws ConfigMigrationException {
        return fromFile;
    }

}
