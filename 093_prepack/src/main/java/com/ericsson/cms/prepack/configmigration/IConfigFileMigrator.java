/*
 * Single operation that processes every file selected by the given criteria.
 */
package com.ericsson.cms.prepack.configmigration;

import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;

public interface IConfigFileMigrator {
    
    void migrate(ConfigMigrationCriteria criteria) throws ConfigMigrationException;

}
