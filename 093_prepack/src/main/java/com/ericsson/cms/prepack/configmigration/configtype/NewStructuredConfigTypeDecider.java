/*
 * Classifies a file by where it lives: a file has a config type when its parent directory is the
 * same as the destination the resolver gives for that type. decideConfigType tries the injected
 * types in list order and returns the first match, or null when none match, including for an empty
 * list. Both the type list and the resolver must be set first.
 */
package com.ericsson.cms.prepack.configmigration.configtype;

import com.ericsson.cms.prepack.configmigration.configtransformer.IConfigDestinationResolver;
import com.ericsson.cms.prepack.configmigration.exception.ConfigDecideException;
import com.ericsson.cms.prepack.configmigration.po.ConfigurationType;
import com.ericsson.cms.prepack.configmigration.util.FileBackupHelper;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;

public class NewStructuredConfigTypeDecider implements IConfigTypeDecider {
	private static final Logger LOGGER = Logger
			.getLogger(NewStructuredConfigTypeDecider.class);
	
	private IConfigDestinationResolver configDestDesolver;
	
	private List<ConfigurationType> availableConfigTypes;
	
	@Override
	public ConfigurationType decideConfigType(File file)
			throws ConfigDecideException {
		for(ConfigurationType configType : availableConfigTypes){
			if(isConfigType(file, configType)){
				return configType;
			}
		}
		return null;
	}

	@Override
	public boolean isConfigType(File file, ConfigurationType configType)
			throws ConfigDecideException {
		try{
			return FileBackupHelper.isSameFile(file.getParentFile(),
					new File(getConfigDestDesolver().getDestinationForConfigType(configType)));
		}catch(Exception e){
			// any error means the file is not treated as this config type
			LOGGER.warn("Exception checking file is config type, for file: " + file);
			// Any exception, unchecked ones included, ends in false, and the log line carries only
			// the file, not the cause.
			return false;
		}
	}

	public List<ConfigurationType> getAvailableConfigTypes() {
		return availableConfigTypes;
	}

	public void setAvailableConfigTypes(
			List<ConfigurationType> availableConfigTypes) {
		this.availableConfigTypes = availableConfigTypes;
	}

	public IConfigDestinationResolver getConfigDestDesolver() {
		return configDestDesolver;
	}

	public void setConfigDestDesolver(IConfigDestinationResolver configDestDesolver) {
		this.configDestDesolver = configDestDesolver;
	}

}
