package com.ericsson.cms.prepack.configmigration.configtransformer;

import com.ericsson.cms.prepack.configmigration.po.ConfigurationType;

import java.io.File;

/**
 * 
 * Implementation of IConfigDestinationResolver to resolve the destination as configuration file itself.
 * so that the transformation will be in place. 
 *
 */
public class OriginAsDestinationResolver implements IConfigDestinationResolver {

	/**
	 * The config type is ignored; every target resolves to the origin file, so all transforms
	 * overwrite it.
	 */
	@Override
	public String resolveDestination(File originFile, ConfigurationType toConfigType) {
		return originFile.getPath();
	}

	/**
	 * Callers must not expect a path from this resolver.
	 */
	@Override
	public String getDestinationForConfigType(ConfigurationType configType) {
		//We don't need this method in case of same destination 
		return null;
	}

}
