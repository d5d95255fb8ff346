package com.ericsson.cms.prepack.common.profile.util;

import com.ericsson.cms.prepack.common.profile.entity.PrepackProfile;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 *
 * This class is used to retrieve profile. It applies singleton pattern.
 *
 */
public class PrepackProfileFactory {

    /**
     * One shared instance; newInstance always returns it, so both maps are shared by all callers.
     */
    private static final PrepackProfileFactory ProfileFactory = new PrepackProfileFactory();
    private static Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(PrepackProfileFactory.class));

    /**
     * Maps profile name to the profile object of the file defining it; several names may share one
     * object.
     */
    private Map<String, PrepackProfile> profileList;
    /**
     * Maps file path to its profile object, one entry per loaded file.
     */
    private Map<String, PrepackProfile> profileFileMap;            // key by file

    private PrepackProfileFactory() {
        profileList = new HashMap<>();
        profileFileMap = new HashMap<>();
    }

    /**
     * Get instance of PrepackProfileFactory
     * @return the PrepackProfileFactory instance
     */
    public static PrepackProfileFactory newInstance() {
        return ProfileFactory;
    }

    /**
     * Get the profile with the given name, reloading profile files if needed.
     * @param name the profile name.
     * @return the profile
     */
    public synchronized PrepackProfile getProfile(String name) {
        //Reload the profile file if it is found to be changed
        PrepackProfile profileFile = getProfilesByName(name);
        if (profileFile != null) {
            // Reloads only that one file if it changed on disk or was deleted; the name may then
            // be gone, so it is checked again.
            refreshProfiles(profileFile.getProfilePath());
            profileFile = getProfilesByName(name);
            if (profileFile != null) {
                return profileFile;
            }
        }
        // A full rescan picks up new files; the result is null if the name is still unknown.
        loadProfiles();
        return getProfilesByName(name);
    }

    /**
     * Get all profiles for specific profile path
     * @param filePath profile path
     * @return profile objects
     */
    public PrepackProfile getProfileByFile(String filePath) {
        return getProfilesByPath(filePath);
    }

    /**
     * Add a profile to file list.
     * @param profileFile
     *            profile to add
     */
    public synchronized void addProfileFile(PrepackProfile profileFile) {
        if (profileFile == null) {
            //Skip if null;
            return;
        }
        //Add corresponding profile to profileFileMap map by path
        addProfilesByPath(profileFile);

        //Get profileName list from profile doc
        List<String> profileNameList = profileFile.getAllProfiles();

        for (String profileName : profileNameList) {
            //Check for profiles already defined in another file
            if (getProfileList().containsKey(profileName)) {
                String curProfileFilePath = getProfilesByName(profileName).getProfilePath();

                /*
                 * Check if file path already present or not
                 */
                if (!curProfileFilePath.equals(profileFile.getProfilePath())) {
                    LOGGER.error("duplicated profile " + profileName + " found at file: " + profileFile.getProfilePath()
                            + ", already defined in file: " + curProfileFilePath);
                    continue;
                }
            }
            LOGGER.debug("Adding profile: " + profileName);

            //Add corresponding profile to profileList map by name
            addProfilesByName(profileName, profileFile);
        }

    }

    /**
     * Delete profile from profile map according to profileFile name
     * @param profileFile
     *            profile file to delete
     */
    public synchronized void deleteProfileFile(String profileFile) {
        // Check if profileFile exist
        if (getProfileFileMap().containsKey(profileFile)) {
            // Get profile name list from profileFileMap
            List<String> profileNameList = getProfilesByPath(profileFile).getAllProfiles();
            for (String profileName : profileNameList) {
                //Remove data from profileList if defined by this file
                if (getProfileList().containsKey(profileName) && getProfilesByName(profileName).getProfilePath().equals(profileFile)) {
                    LOGGER.debug("removing profile: " + profileName);
                    deleteProfilesByName(profileName);

                }
            }
            //remove data from profileFileMap by profileFile
            deleteProfilesByPath(profileFile);
        }
    }

    /**
     * Update profileFile name and corresponding perferences
     * @param profileFile
     *            profile to update
     */
    public synchronized void updateProfileFile(PrepackProfile profileFile) {
        if (profileFile != null) {
            // delete old profileFile from profileList and profileFileMap
            deleteProfileFile(profileFile.getProfilePath());
            // add new profileFile to both profileList and profileFileMap
            addProfileFile(profileFile);
        }
    }

    /**
     * Get profileList
     * @return profileList
     */
    public synchronized Map<String, PrepackProfile> getProfileList() {
        // Callers such as loadProfiles iterate the returned key set while loadProfile may modify
        // the map.
        return profileList;
    }

    /**
     * Get profileFileMap
     * @return profileFileMap
     */
    public synchronized Map<String, PrepackProfile> getProfileFileMap() {
        return profileFileMap;
    }

    /**
     * refresh the profile based on profile file path
     * @param profileFile the profile file path
     */
    private void refreshProfiles(String profileFile) {
        PrepackProfilesLoader.loadProfile(profileFile);
    }

    /**
     * load all profile files
     */
    private void loadProfiles() {
        PrepackProfilesLoader.loadProfiles();
    }

    /**
     * Get profile files according profile name
     * @param profileName
     *            profile name to search for
     * @return profileFile
     */
    private synchronized PrepackProfile getProfilesByName(String profileName) {
        return profileList.get(profileName);
    }

    /**
     * Add profile in profileList by profile name
     * @param profileName
     *            profile name
     * @param profiles
     *            profile to add
     */
    private synchronized void addProfilesByName(String profileName, PrepackProfile profiles) {
        profileList.put(profileName, profiles);
    }

    /**
     * Delete profile in profileList according to profile name
     * @param profileName
     *            profile name to search for
     */
    private synchronized void deleteProfilesByName(String profileName) {
        profileList.remove(profileName);
    }

    /**
     * Get profiles according to profile path
     * @param filePath
     *            profile path
     * @return profile
     */
    private synchronized PrepackProfile getProfilesByPath(String filePath) {
        return profileFileMap.get(filePath);
    }

    /**
     * Add profile in profileFileMap keyed by its profile path
     * @param profiles
     *            profile to add
     */
    private synchronized void addProfilesByPath(PrepackProfile profiles) {
        profileFileMap.put(profiles.getProfilePath(), profiles);
    }

    /**
     * Delete profiles in profileFileMap according to profile path
     * @param filePath
     *            file path for the profiles
     */
    private synchronized void deleteProfilesByPath(String filePath) {
        profileFileMap.remove(filePath);
    }

}
