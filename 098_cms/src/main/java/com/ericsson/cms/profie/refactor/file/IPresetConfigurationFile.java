package com.ericsson.cms.profie.refactor.file;

import java.util.List;
import java.util.Set;

/**
 * A file of preset profiles (/Profiles/Profile[@name]): preferences are read per profile, falling
 * back to the global settings a profile refers to.
 */
public interface IPresetConfigurationFile
{
	String getPreference(String profileName, String xpath);

	List<String> getPreferences(String profileName, List<String> xpaths);

	Set<String> getAllPresetProfile();

	boolean contains(String profile);
}
