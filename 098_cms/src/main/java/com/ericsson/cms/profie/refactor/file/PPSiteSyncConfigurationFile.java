package com.ericsson.cms.profie.refactor.file;

/**
 * A site sync preference file, read by xpath like any generic preference file.
 */
public class PPSiteSyncConfigurationFile extends PPGenericConfigurationFile
{
	public PPSiteSyncConfigurationFile()
	{
		super(ConfigureFileCategory.PP_SITE_SYNC_CONF_FILE);
	}
}
