/*
 * Process-wide cache of loaded configuration files, grouped by category in a concurrent map of
 * concurrent sets. The dispatchers read through the IPPConfigurationFileSupplier methods. While a
 * category has no entry, a lookup asks a GenericPPConfigurationFileLoader, built on this factory,
 * to load that whole category. Once the entry exists, a lookup reloads only the matched file. The
 * IPPConfigurationFileLoaderContactor methods are the write side that adds, replaces and removes
 * cached entries.
 */
package com.ericsson.cms.profie.refactor.factory;

import com.ericsson.cms.profie.refactor.file.ConfigureFileCategory;
import com.ericsson.cms.profie.refactor.file.IConfigurationFile;
import com.ericsson.cms.profie.refactor.file.IPresetConfigurationFile;
import com.ericsson.cms.profie.refactor.file.PPConfigurationFile;
import com.ericsson.cms.profie.refactor.loader.GenericPPConfigurationFileLoader;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

public class PPConfigurationFileFactory implements IPPConfigurationFileLoaderContactor, IPPConfigurationFileSupplier  {
	private static final PPConfigurationFileFactory factory = new PPConfigurationFileFactory();
	
	public static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(PPConfigurationFileFactory.class));
	
	//Cached conf files per category, shared between threads.
	//Categories (Keys) of map must be the ones defined in ConfigureFileCategory, cannot be changed.
	private ConcurrentMap<ConfigureFileCategory, Set<PPConfigurationFile>> confFileMap = new ConcurrentHashMap<ConfigureFileCategory, Set<PPConfigurationFile>>();
	
	// Singleton, obtained through instance()
	private PPConfigurationFileFactory() {
	}

	/**
	 * Every caller shares this one eagerly created instance and its cache.
	 */
	public static PPConfigurationFileFactory instance() {
		return factory;
	}

	@Override
	public void addPPConfFile(PPConfigurationFile confFile) {
		if (confFile == null) {
			return;
		}
		ConfigureFileCategory category = confFile.getCategory();
		// Sets are concurrent sets shared across threads, as is the map itself.
		Set<PPConfigurationFile> confFileSet = confFileMap.get(category);
		if (confFileSet == null) {
			Set<PPConfigurationFile> newSet = Collections.newSetFromMap(new ConcurrentHashMap<PPConfigurationFile, Boolean>());
			confFileSet = confFileMap.putIfAbsent(category, newSet);
			if (confFileSet == null) {
				confFileSet = newSet;
			}
		}
		// Set.add does not replace an equal element, so an existing equal entry is removed first
		// to let the new object take its place.
		if (confFileSet.contains(confFile)) {
			//For updating purpose
			confFileSet.remove(confFile);
			
			LOGGER.debug("Updating conf file " + confFile.getFilePath());
		} else {
			LOGGER.debug("Adding conf file " + confFile.getFilePath());
		}
		
		if (confFileSet.add(confFile)) {
			// Re-registers the set if the category entry was removed after the set was fetched;
			// otherwise this has no effect.
			confFileMap.putIfAbsent(category, confFileSet);
			LOGGER.debug("Conf file " + confFile.getFilePath() + " successfully added/updated");
		}
	}
	
	@Override
	public void deletePPConfFile(PPConfigurationFile confFile) {
		if (confFile == null) {
			return;
		}
		ConfigureFileCategory category = confFile.getCategory();
		if (confFileMap.containsKey(category)) {
			confFileMap.get(category).remove(confFile);
			
			LOGGER.debug("Removed conf file " + confFile.getFilePath());
		}
	}
	
	@Override
	public void deleteAllPPConfFiles(ConfigureFileCategory category) {
		// A null category clears every category, not just one.
		if (category == null) {
			confFileMap.clear();
			return;
		}
		confFileMap.remove(category);
	}
	
	@Override
	public Set<PPConfigurationFile> getPPConfFileByCategory(ConfigureFileCategory category) {
		// Returns null for a category that has no entry.
		return confFileMap.get(category);
	}
	
	@Override
	public IConfigurationFile getPPConfigurationFile(ConfigureFileCategory category, String confFileName) {
		// isReload is false when this call has just loaded the whole category, so the matched file
		// is not loaded a second time.
		boolean isReload = true;
		if (!confFileMap.containsKey(category)) {
			refreshConfFiles(category);
			isReload = false;
		}
		// Still absent after the refresh, so the lookup returns null.
		if (!confFileMap.containsKey(category)) {
			LOGGER.warn("Configuration file " + confFileName + " is not found under directory " + category.getRootDir());
			return null;
		}

		PPConfigurationFile matchedConfFile = null;
		Set<PPConfigurationFile> confFiles = confFileMap.get(category);
		for (PPConfigurationFile confFile : confFiles) {
			// Matches on the base name without directory or extension, e.g. a request name of
			// prefs matches a file named prefs.xml.
			if (confFileName.equals(FilenameUtils.getBaseName(confFile.getConfigFileName()))) {
				matchedConfFile = confFile;
				break;
			}
		}
		if (matchedConfFile != null && isReload) {
			// Replaces the cached object with whatever loadConfFile returns for it.
			matchedConfFile = refreshConfFile(matchedConfFile);
		}
		if (matchedConfFile != null) {
			LOGGER.debug("Configuraion file " + confFileName + " is found under directory " + category.getRootDir());
			return (IConfigurationFile) matchedConfFile;
		} else {
			LOGGER.warn("Configuration file " + confFileName + " is not found under directory " + category.getRootDir());
			return null;
		}
	}

	@Override
	public IPresetConfigurationFile getPPConfigurationFile(String profileName) {
		ConfigureFileCategory category = ConfigureFileCategory.PP_PRESET_CONF_FILE;
		boolean isReload = true;
		if (!confFileMap.containsKey(category)) {
			refreshConfFiles(category);
			isReload = false;
		}
		if (!confFileMap.containsKey(category)) {
			LOGGER.warn("There is no Configuration files under directory " + category.getRootDir());
			return null;
		}

		PPConfigurationFile matchedConfFile = null;
		Set<PPConfigurationFile> confFiles = confFileMap.get(category);
		// Every file in the preset category is cast to IPresetConfigurationFile; the first one
		// whose contains check accepts the profile wins.
		for (PPConfigurationFile confFile : confFiles) {
			IPresetConfigurationFile presetConfFile = (IPresetConfigurationFile) confFile;
			if (presetConfFile.contains(profileName)) {
				matchedConfFile = confFile;
				break;
			}
		}
		if (matchedConfFile != null && isReload) {
			//If already cached, reload the matched conf file to pick up changes.
			matchedConfFile = refreshConfFile(matchedConfFile);
		}
		if (matchedConfFile != null) {
			LOGGER.debug(profileName + " is defined in configuration file " + matchedConfFile.getFilePath());
			return (IPresetConfigurationFile) matchedConfFile;
		} else {
			LOGGER.warn(profileName + " is not defined");
			return null;
		}
	}
	
	
	/**
	 * Builds a fresh loader bound to this factory on every refresh; it is protected so a subclass
	 * can supply another loader.
	 */
	protected GenericPPConfigurationFileLoader getLoader() {
		return new GenericPPConfigurationFileLoader(this);
	}
	
	private void refreshConfFiles(ConfigureFileCategory category) {
		getLoader().loadConfFiles(category);
	}
	
	private PPConfigurationFile refreshConfFile(PPConfigurationFile confFile) {
		return getLoader().loadConfFile(confFile);
	}
	
}
