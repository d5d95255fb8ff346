/*
 * Migrates each file chosen by the criteria: a configuration type is settled for the file, then
 * the transformer converts it. The type comes either from the criteria, optionally confirmed by
 * the decider, or from the decider alone. Files whose type cannot be settled, or whose check fails
 * or errors, are logged and skipped, while a ConfigMigrationException from transforming a file
 * propagates and leaves the remaining files unprocessed. The decider and transformer must be
 * injected through the setters before migrate is called.
 */
package com.ericsson.cms.prepack.configmigration;

import com.ericsson.cms.prepack.configmigration.configtransformer.ConfigurationTransformer;
import com.ericsson.cms.prepack.configmigration.configtype.IConfigTypeDecider;
import com.ericsson.cms.prepack.configmigration.exception.ConfigDecideException;
import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;
import com.ericsson.cms.prepack.configmigration.po.ConfigurationType;

import java.io.File;

import org.apache.log4j.Logger;

public class ConfigFileMigrator implements IConfigFileMigrator {
    
    private static final Logger LOGGER = Logger.getLogger(ConfigFileMigrator.class);
    
    /**
     * Not consulted when a type is specified and type checking is skipped.
     */
    private IConfigTypeDecider configTypeDecider;
    private ConfigurationTransformer configTransformer;

    @Override
    public void migrate(ConfigMigrationCriteria criteria) throws ConfigMigrationException {
        for (File file : criteria.getAllFiles()) {
            ConfigurationType configType = determineConfigTypeForFile(file, criteria);
            if (configType == null) {
                continue;
            }

            migrateForFile(configType, file);
        }
    }
    
    /**
     * Returns null to mean skip the file; decide errors are caught and logged here rather than
     * thrown.
     */
    private ConfigurationType determineConfigTypeForFile(File file, ConfigMigrationCriteria criteria) {
        if (criteria.isConfigTypeSpecified()) {
            ConfigurationType configType = criteria.getSpecificConfigType();
            try {
                // With checking skipped, the specified type is applied to every file, e.g. to a
                // directory holding mixed files, without asking the decider.
                if (criteria.isSkipConfigTypeChecking() || getConfigTypeDecider().isConfigType(file, configType)) {
                    return configType;
                }
                LOGGER.warn("Skip For File: " + file.getPath() + " as it is not config type: "
                        + configType.getConfigTypeName());
                return null;
            } catch (ConfigDecideException e) {
                LOGGER.warn("Skip For File: + " + file.getPath()
                        + " as there is error identifying config type " + configType.getConfigTypeName(), e);
                return null;
            }
        } else {
            try {
                // Without a specified type the decider picks one per file, so files under one
                // directory may receive different types.
                ConfigurationType configType = getConfigTypeDecider().decideConfigType(file);
                if (configType == null) {
                    LOGGER.warn("Can not identify config type for file: " + file.getPath()
                            + ", no config type can be identified, Skip this file.");
                    return null;                        
                }
                return configType;
            } catch (ConfigDecideException e) {
                LOGGER.warn("Error identifying config type for file: " + file.getPath() + ", Skip this file.", e);
                return null;
            }
        }

    }
    
    private void migrateForFile(ConfigurationType configType, File legacyFile) throws ConfigMigrationException {
        LOGGER.info("Migration for File: " + legacyFile.getPath() + " started!");
        getConfigTransformer().transform(configType, legacyFile);
        LOGGER.info("Migration for File: " + legacyFile.getPath() + " completed!");
    }

    public IConfigTypeDecider getConfigTypeDecider() {
        return configTypeDecider;
    }

    public void setConfigTypeDecider(IConfigTypeDecider configTypeDecider) {
        this.configTypeDecider = configTypeDecider;
    }

    public ConfigurationTransformer getConfigTransformer() {
        return configTransformer;
    }

    public void setConfigTransformer(ConfigurationTransformer configTransformer) {
        this.configTransformer = configTransformer;
    }

}
