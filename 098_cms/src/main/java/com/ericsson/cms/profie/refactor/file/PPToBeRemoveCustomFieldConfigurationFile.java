package com.ericsson.cms.profie.refactor.file;

/**
 * A custom fields to be removed preference file, read by xpath like any generic preference file.
 */
public class PPToBeRemoveCustomFieldConfigurationFile extends PPGenericConfigurationFile
{
	public PPToBeRemoveCustomFieldConfigurationFile()
	{
		super(ConfigureFileCategory.PP_TOBE_REMOVED_CUSTOM_FIELD_CONF_FILE);
	}
}
