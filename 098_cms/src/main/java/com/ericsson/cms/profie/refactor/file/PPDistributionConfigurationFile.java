package com.ericsson.cms.profie.refactor.file;

/**
 * A distribution preference file, read by xpath like any generic preference file.
 */
public class PPDistributionConfigurationFile extends PPGenericConfigurationFile
{
	public PPDistributionConfigurationFile()
	{
		super(ConfigureFileCategory.PP_DISTRIBUTION_CONF_FILE);
	}
}
