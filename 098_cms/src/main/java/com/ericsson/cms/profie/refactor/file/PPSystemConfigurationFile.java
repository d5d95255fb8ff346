package com.ericsson.cms.profie.refactor.file;

/**
 * A system preference file, read by xpath like any generic preference file.
 */
public class PPSystemConfigurationFile extends PPGenericConfigurationFile
{
	public PPSystemConfigurationFile()
	{
		super(ConfigureFileCategory.PP_SYSTEM_CONF_FILE);
	}
}
