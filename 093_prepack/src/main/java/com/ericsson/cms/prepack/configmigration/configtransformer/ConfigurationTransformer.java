/*
 * Transforms one legacy file into every target configuration type registered for its source type.
 * The outer map is looked up by source type, and each inner entry pairs a target type with the
 * action that produces it. The destination resolver turns the legacy file and target type into the
 * output path. The input file is chosen once from the legacy file and all output paths, every
 * action reads that same file, and it is optionally discarded only after all actions finish.
 */
package com.ericsson.cms.prepack.configmigration.configtransformer;

import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;
import com.ericsson.cms.prepack.configmigration.filediscardstrategy.IFileDiscardStrategy;
import com.ericsson.cms.prepack.configmigration.po.ConfigurationType;
import com.ericsson.cms.prepack.configmigration.util.FileBackupHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConfigurationTransformer implements IConfigurationTransformer {

	private IConfigDestinationResolver configDestinationResolver;
	private Map<ConfigurationType, Map<ConfigurationType, ConfigurationTransformAction>> configurationTransformationsMap;
	private IFileDiscardStrategy fileDiscardStrategy;

	public void transform(ConfigurationType configType, File legacyFile) throws ConfigMigrationException {
		Map<ConfigurationType, ConfigurationTransformAction> configurationTransformations = getConfigurationTransformationsMap()
				.get(configType);
		// A source type with no registered transformations is an error, not a no-op.
		if (configurationTransformations == null) {
			throw new ConfigMigrationException("Can not locate Transformer for config type: " + configType.getConfigTypeName());
		}
		List<File> allOutputFiles  = getAllTransformOutputFiles(configurationTransformations, legacyFile);
		// Chosen once before the loop, so every action reads the same file whatever earlier
		// actions write.
		File actualFileToTransform = FileBackupHelper.getFileWithBackups(legacyFile,  allOutputFiles);
		for (Map.Entry<ConfigurationType, ConfigurationTransformAction> transformationEntry : configurationTransformations
				.entrySet()) {
			String transformToFilePath = getConfigDestinationResolver().resolveDestination(legacyFile,
					transformationEntry.getKey());
			transformationEntry.getValue().transform(actualFileToTransform, transformToFilePath);
		}
		// Reached only if every action succeeded, since any failure throws out of the loop first.
		if (getFileDiscardStrategy() != null) {
			getFileDiscardStrategy().discardFile(actualFileToTransform);
		}
	}

	/**
	 * Resolves one destination path per target type, in the inner map's key order; the resolver is
	 * called again for the same types in transform, so it must return the same paths both times.
	 */
	public List<File> getAllTransformOutputFiles(
			Map<ConfigurationType, ConfigurationTransformAction> configurationTransformations, File legacyFile) throws ConfigMigrationException {
		List<File> outputFiles = new ArrayList<File>();
		 for(ConfigurationType transformationToConfigType : configurationTransformations.keySet()){
			 outputFiles.add(new File(getConfigDestinationResolver().resolveDestination(legacyFile,
					transformationToConfigType)));
		 }
		return outputFiles;
	}

	public IConfigDestinationResolver getConfigDestinationResolver() {
		return configDestinationResolver;
	}

	public void setConfigDestinationResolver(IConfigDestinationResolver configDestinationResolver) {
		this.configDestinationResolver = configDestinationResolver;
	}

	public Map<ConfigurationType, Map<ConfigurationType, ConfigurationTransformAction>> getConfigurationTransformationsMap() {
		return configurationTransformationsMap;
	}

	public void setConfigurationTransformationsMap(
			Map<ConfigurationType, Map<ConfigurationType, ConfigurationTransformAction>> configurationTransformationsMap) {
		this.configurationTransformationsMap = configurationTransformationsMap;
	}

	public IFileDiscardStrategy getFileDiscardStrategy() {
		return fileDiscardStrategy;
	}

	public void setFileDiscardStrategy(IFileDiscardStrategy fileDiscardStrategy) {
		this.fileDiscardStrategy = fileDiscardStrategy;
	}

}
