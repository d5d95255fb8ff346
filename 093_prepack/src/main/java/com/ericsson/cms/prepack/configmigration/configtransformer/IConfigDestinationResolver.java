/*
 * Maps a source file and a target configuration type to an output path or directory.
 */
package com.ericsson.cms.prepack.configmigration.configtransformer;

import com.ericsson.cms.prepack.configmigration.po.ConfigurationType;

import java.io.File;

public interface IConfigDestinationResolver {

	String resolveDestination(File originFile, ConfigurationType toConfigType);
	
	String getDestinationForConfigType(ConfigurationType configType);

}
