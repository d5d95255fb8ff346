package com.ericsson.cms.profie.refactor.file;

import java.util.List;

/**
 * A preference file read by xpath.
 */
public interface IConfigurationFile
{
	/** The values at the xpath joined with ", ", or "". */
	String getPreference(String xpath);

	List<String> getPreferences(List<String> xpaths);
}
