/*
 * Merges a set of configuration files by first settling on one configuration type for all of them
 * and then running the ConfigMergeAction registered for that type. The type comes straight from
 * the criteria only when a specific type is given and checking is skipped. Otherwise the decider
 * classifies each file, all files must share one type, and that type must equal the requested type
 * if one was given. With no decider the requested type passes through unchecked. The decider and
 * the action map are both set through setters, and the map must be set before any merge.
 */
package com.ericsson.cms.prepack.configmigration.configmerger;

import com.ericsson.cms.prepack.configmigration.ConfigMigrationCriteria;
import com.ericsson.cms.prepack.configmigration.IConfigFileMigrator;
import com.ericsson.cms.prepack.configmigration.configtype.IConfigTypeDecider;
import com.ericsson.cms.prepack.configmigration.exception.ConfigDecideException;
import com.ericsson.cms.prepack.configmigration.exception.ConfigMergeException;
import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;
import com.ericsson.cms.prepack.configmigration.po.ConfigurationType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ConfigFileMerger implements IConfigFileMigrator {

    private static final Logger LOGGER = Logger.getLogger(ConfigFileMerger.class);

    private IConfigTypeDecider configTypeDecider;

    private Map<ConfigurationType, ConfigMergeAction> configMergeActionMap;

    @Override
    public void migrate(ConfigMigrationCriteria migrationCriteria) throws ConfigMigrationException {
        mergeFiles(migrationCriteria);
    }

    public void mergeFiles(ConfigMigrationCriteria migrationCriteria) throws ConfigMigrationException {
        ConfigurationType uniqueConfigType = migrationCriteria.getSpecificConfigType();
        // Trace: specified=true and skip=true uses the given type as is. Specified=false, or
        // skip=false, runs the per-file check.
        if (!migrationCriteria.isConfigTypeSpecified() || !migrationCriteria.isSkipConfigTypeChecking()) {
            try {
                // Any failure here is wrapped in ConfigMigrationException. That includes mixed
                // types, a mismatch with the requested type, a decider error, and an empty file
                // list.
                uniqueConfigType = getUniqueConfigTypeForFiles(migrationCriteria.getAllFiles(),
                        migrationCriteria.getSpecificConfigType());
            } catch (Exception e) {
                throw new ConfigMigrationException("Error getting unique config type for all Files", e);
            }
        }
        mergeFiles(migrationCriteria.getAllFiles(), migrationCriteria.getOutputFilePath(), uniqueConfigType);
    }

    protected void mergeFiles(List<File> files, String outputFilePath, ConfigurationType configType)
            throws ConfigMigrationException {
        // The merge action is picked per config type. A null type with no decider is reported
        // as "null" in the message below.
        ConfigMergeAction configMergeAction = configMergeActionMap.get(configType);
        // Reached when the map has no entry for the resolved type, so an unregistered type stops
        // the merge before any file is touched.
        if (configMergeAction == null) {
            throw new ConfigMigrationException("Can not locate Config Merger for config type: "
                    + (configType == null ? null : configType.getConfigTypeName()));
        }
        try {
            configMergeAction.doMergeAction(files, outputFilePath);
        } catch (ConfigMergeException e) {
            throw new ConfigMigrationException("Error merging files", e);
        }

    }

    private ConfigurationType getUniqueConfigTypeForFiles(List<File> files, ConfigurationType configType)
            throws ConfigDecideException, ConfigMergeException {

        // The requested type, which may be null, is returned unvalidated, so the action lookup
        // alone decides whether the merge can go ahead.
        if (configTypeDecider == null) {
            LOGGER.info("Config Type Decider is not configured, skip to check config types for files");
            return configType;
        }

        // Groups files by their decided type, so the number of keys equals the number of distinct
        // types among the inputs.
        Map<ConfigurationType, List<File>> configTypeToFileMap = new HashMap<ConfigurationType, List<File>>();
        for (File fromFile : files) {
            ConfigurationType currentFileConfigType = configTypeDecider.decideConfigType(fromFile);
            if (!configTypeToFileMap.containsKey(currentFileConfigType)) {
                configTypeToFileMap.put(currentFileConfigType, new ArrayList<File>());
            }
            configTypeToFileMap.get(currentFileConfigType).add(fromFile);
        }

        // Example: files typed A, A and B give two keys, so the merge is refused and every type is
        // logged with its files.
        if (configTypeToFileMap.size() > 1) {
            LOGGER.error("Not all files are with same configuration type.");
            printConfigTypesForAllFiles(configTypeToFileMap);
            throw new ConfigMergeException("Not all files are with same configuration type.");
        }

        ConfigurationType uniqueConfigType = getUniqueConfigType(configTypeToFileMap);
        // A null requested type accepts whatever single type the files share. Example: files all
        // of type A with requested type B are rejected.
        if (configType != null && !configType.equals(uniqueConfigType)) {
            LOGGER.error("File Config Type does not match config type specified.");
            printConfigTypesForAllFiles(configTypeToFileMap);
            throw new ConfigMergeException("File Config Type does not match config type specified.");
        }

        return uniqueConfigType;
    }

    /**
     * Diagnostic dump used only on the two error paths, listing each type name followed by the
     * files decided as that type.
     */
    private void printConfigTypesForAllFiles(Map<ConfigurationType, List<File>> configTypeToFileMap) {
        for (Map.Entry<ConfigurationType, List<File>> entry : configTypeToFileMap.entrySet()) {
            LOGGER.info("--Config Type: " + entry.getKey().getConfigTypeName());
            for (File eachFile : entry.getValue()) {
                LOGGER.info("-------File: " + eachFile);
            }
        }
    }

    /**
     * Valid only after the size check, which leaves at most one key. With no files the map is
     * empty and next() throws NoSuchElementException, which the caller wraps.
     */
    private ConfigurationType getUniqueConfigType(Map<ConfigurationType, List<File>> configTypeToFileMap) {
        return configTypeToFileMap.keySet().iterator().next();
    }

    public IConfigTypeDecider getConfigTypeDecider() {
        return configTypeDecider;
    }

    public void setConfigTypeDecider(IConfigTypeDecider configTypeDecider) {
        this.configTypeDecider = configTypeDecider;
    }

    public Map<ConfigurationType, ConfigMergeAction> getConfigMergeActionMap() {
        return configMergeActionMap;
    }

    public void setConfigMergeActionMap(Map<ConfigurationType, ConfigMergeAction> configMergeActionMap) {
        this.configMergeActionMap = configMergeActionMap;
    }

}
