/*
 * A single transform step: read fromFile, write at toFilePath, and return the file the next step
 * should read.
 */
package com.ericsson.cms.prepack.configmigration.configtransformer.handler;

import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;

import java.io.File;

public interface IConfigTransformHandler {
    File transform(File fromFile, String toFilePath) throws ConfigMigrationException;
}
