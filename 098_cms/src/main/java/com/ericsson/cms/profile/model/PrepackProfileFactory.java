/*
 * Holds the single in-memory registry of prepack profiles, indexed by profile name and by source
 * file path, with both maps pointing at the same PrepackProfile objects. Adding a file registers
 * its path, then claims each name it defines unless another file already owns that name. Deleting
 * a file releases only the names it owns, and updating is a delete followed by an add. getProfile
 * reloads the owning file before answering and rescans the whole directory when a name is unknown,
 * so lookups pick up changes on disk.
 */
package com.ericsson.cms.profile.model;

import com.ericsson.cms.profile.loader.PrepackProfilesLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/*
 * PrepackProfileFactory contains ProfileMap and ProfileFileMap
 * ProfileMap select profiles by profile names (key is profile name, value is prepack profile)
 * ProfileFileMap select profiles by profile file path (key is file path, value is prepack profile)
 */
public class PrepackProfileFactory {
	/**
	 * Created eagerly as the sole instance; newInstance hands back this object rather than
	 * building a new one.
	 */
	private static final PrepackProfileFactory ProfileFactory = new PrepackProfileFactory();
	private static Logger LOGGER = Logger.getLogger(PrepackProfileFactory.class);
	/**
	 * Keyed by profile name; each name maps to the first loaded file that claimed it.
	 */
	private Map<String, PrepackProfile> profileList;
	/**
	 * Keyed by the full path the loader builds; each value is the same object stored under each
	 * name it owns.
	 */
	private Map<String, PrepackProfile> profileFileMap;

	private PrepackProfileFactory() {
		profileList = new HashMap<String, PrepackProfile>();
		profileFileMap = new HashMap<String, PrepackProfile>();
	}

	public static PrepackProfileFactory newInstance() {
		return ProfileFactory;
	}

	public synchronized PrepackProfile getProfile(String name) {
		PrepackProfile profileFile = getProfilesByName(name);
		if (profileFile != null) {
			// Reloading the owning file can drop or replace this name, so it is looked up again
			// afterwards.
			refreshProfiles(profileFile.getProfilePath());
			profileFile = getProfilesByName(name);
			if (profileFile != null) {
				return profileFile;
			}
		} 
		// Reached when the name is unknown or disappeared in the reload; a full rescan may pick up
		// a new or changed file that defines it, and otherwise null is returned.
		loadProfiles();
		return getProfilesByName(name);
	}
	
	public PrepackProfile getProfileByFile(String filePath) {
		return getProfilesByPath(filePath);
	}
	
	/**
	 * Add a new profile file to the profile maps
	 */
	public synchronized void addProfileFile(PrepackProfile profileFile){
		if (profileFile == null) {
			return;
		}
		//Add a new entry into profileFileMap
		addProfilesByPath(profileFile);
		
		//Add or update entries in profileMap
		List<String> profileNameList = profileFile.getAllProfiles();
		for(String profileName : profileNameList) {
			if (getProfileList().containsKey(profileName)) {
				//Duplicated profile name
				String curProfileFilePath = getProfilesByName(profileName).getProfilePath();
				// When the same path claims its own name again, the mapping is simply refreshed; a
				// different file's claim is logged and skipped, so the first file loaded keeps the
				// name.
				if(!curProfileFilePath.equals(profileFile.getProfilePath())) {
					LOGGER.error("duplicated profile " + profileName + " found at file: " + profileFile.getProfilePath() + ", already defined in file: " + curProfileFilePath);
					continue;
				}
			} 
			LOGGER.debug("Adding profile: " + profileName);
			addProfilesByName(profileName, profileFile);
		}
	}
	
	public synchronized void deleteProfileFile(String profileFile) {
		if (getProfileFileMap().containsKey(profileFile)) {
			//Delete entries from profileMap
			List<String> profileNameList = getProfilesByPath(profileFile).getAllProfiles();
			for(String profileName : profileNameList) {
				if (getProfileList().containsKey(profileName) && 
						getProfilesByName(profileName).getProfilePath().equals(profileFile)) {
					LOGGER.debug("removing profile: " + profileName);
					deleteProfilesByName(profileName);
				}
			}
			
			//Delete entry from profileFileMap
			deleteProfilesByPath(profileFile);
		}
	}
	
	public synchronized void updateProfileFile(PrepackProfile profileFile) {
		if (profileFile != null) {
			// Delete runs first so that names the new version no longer defines are released
			// before the new names are claimed.
			deleteProfileFile(profileFile.getProfilePath());
			addProfileFile(profileFile);
		}
	}
	
	/**
	 * Returns the internal map itself rather than a copy, so callers see later additions and
	 * removals.
	 */
	public synchronized Map<String, PrepackProfile> getProfileList() {
		return profileList;
	}
	
	/**
	 * The loader copies this map's key set into its scan set, so that paths whose files are gone
	 * from disk are visited again.
	 */
	public synchronized Map<String, PrepackProfile> getProfileFileMap() {
		return profileFileMap;
	}
	
	private void refreshProfiles(String profileFile) {
		// The loader calls back into this factory to add, update or delete the entry for this
		// path.
		PrepackProfilesLoader.loadProfile(profileFile);
	}
	
	private void loadProfiles() {
		PrepackProfilesLoader.loadProfiles();
	}
	
	private synchronized PrepackProfile getProfilesByName(String profileName) {
		return profileList.get(profileName);
	}
	
	private synchronized void addProfilesByName(String profileName, PrepackProfile profiles) {
		profileList.put(profileName, profiles);
	}
	
	private synchronized void deleteProfilesByName(String profileName) {
		profileList.remove(profileName);
	}
	
	private synchronized PrepackProfile getProfilesByPath(String filePath) {
		return profileFileMap.get(filePath);
	}
	
	private synchronized void addProfilesByPath(PrepackProfile profiles) {
		profileFileMap.put(profiles.getProfilePath(), profiles);
	}
	
	private synchronized void deleteProfilesByPath(String filePath) {
		profileFileMap.remove(filePath);
	}
}
