package com.ericsson.cms.prepack.common.profile.util;

import com.ericsson.cms.prepack.common.profile.entity.ContentProcessingProfile;
import com.ericsson.cms.prepack.common.profile.entity.DeviceProfile;
import com.ericsson.cms.prepack.common.profile.entity.PrepackProfile;
import com.ericsson.cms.prepack.common.profile.entity.ProfileCategory;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 *
 * Utility class to load profile xml file to formatted data structures
 *
 */
public class PrepackProfilesLoader {

    //Path of the root directory for all platform profiles
    private static final String PREPACK_PROFILE_ROOT_DIR = "/opt/sysavio/cms/workflow/preferences/profiles";

    //Path of the root directory for schema definition files
    private static final String PREPACK_PROFILE_SCHEMA_DIR = "/opt/sysavio/cms/workflow/plugins/subsystems/profile-loader/schemas";


    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(PrepackProfilesLoader.class));

    private PrepackProfilesLoader() {
    }

    /**
     * Method to load all profile files into profile factory
     */
    public static void loadProfiles() {
        Set<String> fileList = getProfileFiles();            // files to load
        // This is the live key set of the map, so it is copied into fileList before loadProfile
        // changes the map.
        Set<String> curFileSet = PrepackProfileFactory.newInstance().getProfileFileMap().keySet();            // cur loaded files
        // Files already loaded are included so that files removed from disk are detected and
        // dropped.
        fileList.addAll(curFileSet);
        for (String filePath : fileList) {
            loadProfile(filePath);
        }
    }

    /**
     * Method to load one profile file
     * @param filePath the file path
     */
    public static void loadProfile(String filePath) {
        // check if profileFile exist in profileFactory
        if (PrepackProfileFactory.newInstance().getProfileByFile(filePath) != null) {
            // Delete exsiting profileFile in profileFactory if file doesn't exists in workflow
            if (!new File(filePath).exists()) {
                // The file is gone from disk, so all names it owned are unregistered.
                PrepackProfileFactory.newInstance().deleteProfileFile(filePath);
            } else {
                // Reload if the file in workflow is newer than the one in profileFactory
                Long lastModifiedTime = PrepackProfileFactory.newInstance().getProfileByFile(filePath).getLastModifiedTime();
                // Reloads only on a strictly newer timestamp; an unchanged or older file keeps the
                // cached document.
                if (new File(filePath).lastModified() > lastModifiedTime) {
                    // A profile that fails to parse or validate comes back null, and
                    // updateProfileFile then leaves the old entry in place.
                    PrepackProfile profileFile = buildPrepackProfile(filePath);
                    PrepackProfileFactory.newInstance().updateProfileFile(profileFile);
                }
            }

        } else {
            // Add profileFile to profileFactory if it is a new  profileFile added in workflow
            PrepackProfile profileFile = buildPrepackProfile(filePath);
            PrepackProfileFactory.newInstance().addProfileFile(profileFile);
        }
    }

    /**
     *
     * Get profile directory
     *
     */
    public static String getProfileDirectory() {
        // the product folder setting (com.sysavio.cms.product.dir) stands for /opt/sysavio/cms
        String productDir = System.getProperty("com.sysavio.cms.product.dir");
        return productDir != null ? productDir + "/workflow/preferences/profiles" : PREPACK_PROFILE_ROOT_DIR;
    }

    public static String getProfileSchemaDirectory() {
        String productDir = System.getProperty("com.sysavio.cms.product.dir");
        return productDir != null ? productDir + "/workflow/plugins/subsystems/profile-loader/schemas" : PREPACK_PROFILE_SCHEMA_DIR;
    }

    /**
     * return a list of all profile files as strings
     * @return a set containing profile files
     */
    private static Set<String> getProfileFiles() {
        String[] fileList = new File(PrepackProfilesLoader.getProfileDirectory()).list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Only .xml files directly in the root directory are accepted, matched without
                // regard to case.
                return (PrepackProfilesLoader.getProfileDirectory().equals(dir.getAbsolutePath()) && name.toLowerCase().endsWith(".xml"));
            }
        });

        // A TreeSet gives a sorted load order, which decides which file wins a duplicate profile
        // name.
        Set<String> profileFileList = new TreeSet<>();            // file list
        // If the directory is missing or unreadable, list returns null and the set stays empty.
        if (fileList != null) {
            for (String file: fileList) {
                profileFileList.add(getProfileDirectory() + File.separator + file);
            }
        }
        return profileFileList;
    }

    /**
     * Build profile file according to profile path
     * @param filePath the file to build profile
     * @return the profile built
     */
    private static PrepackProfile buildPrepackProfile(String filePath) {
        PrepackProfile prepackProfileFile = null;

        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        try {
            // Do not resolve external entities
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder = builderFactory.newDocumentBuilder();
            Document doc = builder.parse(new File(filePath));
            // The file is parsed and then validated separately, so it is read twice.
            ProfileCategory category = validateXML(filePath);

            if (category == ProfileCategory.CONTENT_PROCESSING_PROFILE) {
                prepackProfileFile = new ContentProcessingProfile();
            } else if (category == ProfileCategory.DEVICE_PROFILE) {
                prepackProfileFile = new DeviceProfile();
            } else {
                // Invalid files give null, with no document attached.
                return prepackProfileFile;
            }
            prepackProfileFile.setProfile(doc);
            prepackProfileFile.setProfilePath(filePath);
            prepackProfileFile.setLastModifiedTime(new File(filePath).lastModified());
        } catch (ParserConfigurationException | SAXException | IOException exception) {
            // A parse failure also gives null.
            LOGGER.error("Fail to parse profile: " + filePath, exception);
        }
        return prepackProfileFile;
    }

    /**
     * validate xml
     * @param xmlFile the xml file to validate
     * @return the profile category
     */
    private static ProfileCategory validateXML(String xmlFile) {
        ProfileCategory category = ProfileCategory.INVALID_PROFILE;
        SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
        String cpSchemaFile = PrepackProfilesLoader.getProfileSchemaDirectory() + File.separator + "content_processing_profile.xsd";
        try {
            Schema contentProcessingSchema = schemaFactory.newSchema(new StreamSource(new File(cpSchemaFile)));
            Validator cpValidator = contentProcessingSchema.newValidator();
            // An empty value blocks every protocol for external DTD access during validation.
            cpValidator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            cpValidator.validate(new StreamSource(new File(xmlFile)));
            category = ProfileCategory.CONTENT_PROCESSING_PROFILE;
        } catch (SAXException | IOException e) {
            // A missing or unreadable schema file also lands here and counts as a failed
            // validation.
            LOGGER.warn(xmlFile + " validation failed, " + e.getMessage());
        }
        // The content processing schema is tried first; a file valid for both schemas is always
        // treated as content processing.
        if (category != ProfileCategory.INVALID_PROFILE) {
            return category;
        }
        String deviceSchemaFile = PrepackProfilesLoader.getProfileSchemaDirectory() + File.separator + "device_profile.xsd";
        try {
            Schema deviceSchema = schemaFactory.newSchema(new StreamSource(new File(deviceSchemaFile)));
            Validator deviceValidator = deviceSchema.newValidator();
            deviceValidator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            deviceValidator.validate(new StreamSource(new File(xmlFile)));
            category = ProfileCategory.DEVICE_PROFILE;
        } catch (SAXException | IOException e) {
            LOGGER.warn(xmlFile + " validation failed, " + e.getMessage());
        }
        return category;
    }
}
