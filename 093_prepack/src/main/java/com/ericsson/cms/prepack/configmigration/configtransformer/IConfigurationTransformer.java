/*
 * Contract for transforming a legacy file according to its configuration type, failing with
 * ConfigMigrationException.
 */
package com.ericsson.cms.prepack.configmigration.configtransformer;

import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;
import com.ericsson.cms.prepack.configmigration.po.ConfigurationType;

import java.io.File;

public interface IConfigurationTransformer {

	void transform(ConfigurationType configType, File legacyFile) throws ConfigMigrationException;

}
