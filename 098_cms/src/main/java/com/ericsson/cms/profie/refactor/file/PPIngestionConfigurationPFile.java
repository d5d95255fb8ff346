package com.ericsson.cms.profie.refactor.file;

/**
 * A ingestion preference file, read by xpath like any generic preference file.
 */
public class PPIngestionConfigurationPFile extends PPGenericConfigurationFile
{
	public PPIngestionConfigurationPFile()
	{
		super(ConfigureFileCategory.PP_INGESTION_CONF_FILE);
	}
}
