/*
 * Contract for disposing of a file a migration no longer needs; an implementation may fail with
 * ConfigMigrationException.
 */
package com.ericsson.cms.prepack.configmigration.filediscardstrategy;

import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;

import java.io.File;

public interface IFileDiscardStrategy {
    public void discardFile(File fileToDiscard)throws ConfigMigrationException;
}
