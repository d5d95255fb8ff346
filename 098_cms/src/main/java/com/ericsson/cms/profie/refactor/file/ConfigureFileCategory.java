package com.ericsson.cms.profie.refactor.file;

/**
 * The kinds of workflow preference (profile) files: the folder under the preferences folder that
 * holds them, and whether its subfolders are read too.
 */
public enum ConfigureFileCategory
{
	PP_PRESET_CONF_FILE("profiles", false),
	PP_INGESTION_CONF_FILE("ingestion", true),
	PP_DISTRIBUTION_CONF_FILE("distribution", true),
	PP_TOBE_REMOVED_CUSTOM_FIELD_CONF_FILE("custom-fields", false),
	PP_SITE_SYNC_CONF_FILE("site-sync", false),
	PP_PURGE_CONF_FILE("purge", false),
	PP_SYSTEM_CONF_FILE("system", false),
	PP_GENERIC_CONF_FILE("generic", true);

	private final String rootDir;
	private final boolean scanSubDir;

	ConfigureFileCategory(String rootDir, boolean scanSubDir)
	{
		this.rootDir = rootDir;
		this.scanSubDir = scanSubDir;
	}

	public String getRootDir()
	{
		return rootDir;
	}

	public boolean getScanSubDir()
	{
		return scanSubDir;
	}
}
