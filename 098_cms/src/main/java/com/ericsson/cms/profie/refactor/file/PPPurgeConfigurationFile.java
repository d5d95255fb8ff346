package com.ericsson.cms.profie.refactor.file;

/**
 * A purge preference file, read by xpath like any generic preference file.
 */
public class PPPurgeConfigurationFile extends PPGenericConfigurationFile
{
	public PPPurgeConfigurationFile()
	{
		super(ConfigureFileCategory.PP_PURGE_CONF_FILE);
	}
}
