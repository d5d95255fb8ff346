/*
 * Read-side lookup contract: find a configuration file by category and base name, or find the
 * preset file that defines a given profile name.
 */
package com.ericsson.cms.profie.refactor.factory;

import com.ericsson.cms.profie.refactor.file.ConfigureFileCategory;
import com.ericsson.cms.profie.refactor.file.IConfigurationFile;
import com.ericsson.cms.profie.refactor.file.IPresetConfigurationFile;

public interface IPPConfigurationFileSupplier {
	public IConfigurationFile getPPConfigurationFile(ConfigureFileCategory category, String confFileName);
	
	public IPresetConfigurationFile getPPConfigurationFile(String profileName);
}
