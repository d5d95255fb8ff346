/*
 * Keeps the shared PrepackProfileFactory in step with the XML profile files on disk. loadProfiles
 * merges the files now in the profile directory with the paths the factory already holds and
 * passes each path to loadProfile. loadProfile drops entries whose file is gone, rebuilds entries
 * whose timestamp is newer, and adds unknown files. Building a profile parses the file into a DOM,
 * then validates it against the content-processing schema and then the device schema; the result
 * picks the PrepackProfile subclass that wraps the document. Parse, I/O or schema failures are
 * logged and yield null, which the factory's add and update methods ignore.
 */
package com.ericsson.cms.profile.loader;

import com.ericsson.cms.profile.model.ContentProcessingProfile;
import com.ericsson.cms.profile.model.DeviceProfile;
import com.ericsson.cms.profile.model.PrepackProfile;
import com.ericsson.cms.profile.model.PrepackProfileFactory;
import com.ericsson.cms.profile.model.ProfileCategory;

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

public class PrepackProfilesLoader {
	private static final String PREPACK_PROFILE_ROOT_DIR = "/opt/sysavio/cms/workflow/preferences/profiles";
	private static final String PREPACK_PROFILE_SCHEMA_DIR = "/opt/sysavio/cms/workflow/plugins/subsystems/profile-loader/schemas";
	private static final Logger LOGGER = Logger.getLogger(PrepackProfilesLoader.class);

	/**
	 * Every member is static, and the private constructor stops callers from creating instances.
	 */
	private PrepackProfilesLoader() {
	}

	/**
	 * Load all profile files and update the profile maps in PrepackProfileFactory
	 */
	public static void loadProfiles() {
		Set<String> fileList = getProfileFiles();
		// Paths the factory already holds are merged in so that files deleted from disk still
		// reach loadProfile and get removed; the TreeSet drops duplicate paths and loads them in
		// alphabetical order.
		Set<String> curFileSet = PrepackProfileFactory.newInstance().getProfileFileMap().keySet();
		fileList.addAll(curFileSet);
		for(String filePath : fileList) {
			loadProfile(filePath);
		}
	}
	
	/**
	 * Load a profile file, and update in PrepackProfileFactory
	 */
	public static void loadProfile(String filePath) {
		// A file counts as known only when the factory holds an entry under this exact path
		// string.
		if (PrepackProfileFactory.newInstance().getProfileByFile(filePath) != null) {
			if (!new File(filePath).exists()) {
				PrepackProfileFactory.newInstance().deleteProfileFile(filePath);
			} else {
				Long lastModifiedTime = PrepackProfileFactory.newInstance().getProfileByFile(filePath).getLastModifiedTime();
				// The file is reloaded only when its disk timestamp is strictly newer than the
				// stored one. Example: with 1000 stored and 2000 on disk the file is rebuilt, but
				// with 1000 on disk the cached document stays.
				if (new File(filePath).lastModified() > lastModifiedTime) {
					//Delete old and add new profile
					PrepackProfile profileFile = buildPrepackProfile(filePath);
					// If the rebuild fails, buildPrepackProfile returns null and updateProfileFile
					// leaves the old entry in place.
					PrepackProfileFactory.newInstance().updateProfileFile(profileFile);
				}
			}
		} else {
			// An unknown path is built and added; a null result is dropped by addProfileFile, so
			// that file is tried again on every later scan.
			PrepackProfile profileFile = buildPrepackProfile(filePath);
			PrepackProfileFactory.newInstance().addProfileFile(profileFile);
		}
	}

	/**
	 * Get profile directory
	 */
	public static String getProfileDirectory() {
		return PREPACK_PROFILE_ROOT_DIR;
	}

	/**
	 * Get profile schema directory
	 */
	public static String getProfileSchemaDirectory() {
		return PREPACK_PROFILE_SCHEMA_DIR;
	}

	/**
	 * Get all profile file list
	 */
	private static Set<String> getProfileFiles() {
		String fileList[] = new File(getProfileDirectory()).list(new FilenameFilter() {
	    	public boolean accept(File dir, String name) {
	    		// Only names ending in .xml, compared case-insensitively, are accepted, and only
	    		// when the listed directory's absolute path equals the configured root string.
	    		if (getProfileDirectory().equals(dir.getAbsolutePath()) && name.toLowerCase().endsWith(".xml")) {
	    			return true;
	    		}
	    		return false;
	    	}
	    });
		Set<String> profileFileList = new TreeSet<String>();
		// File.list returns null when the directory is missing or cannot be read, and the result
		// is then an empty set.
		if (fileList != null) {
			for(String file : fileList) {
				// Full paths are stored so that they match the keys the factory uses for its file
				// map.
				profileFileList.add(getProfileDirectory() + File.separator + file);
			}
		}
		return profileFileList;
	}

	/**
	 * Build PrepackProfile object from a profile file
	 * @return PrepackProfile: could be DeviceProfile or ContentProcessingProfile
	 */
	private static PrepackProfile buildPrepackProfile(String filePath) {
		PrepackProfile prepackProfileFile = null;
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		try {
			//Do not resolve external entities
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setExpandEntityReferences(false);
			builder = builderFactory.newDocumentBuilder();
			// The document is parsed before validation, so a malformed file fails here with a
			// SAXException and is never classified.
			Document doc = builder.parse(new File(filePath));
			
			// Validation reads the file from disk again, separately from the DOM parsed above.
			ProfileCategory category = validateXML(filePath);
			if (category == ProfileCategory.CONTENT_PROCESSING_PROFILE) {
				prepackProfileFile = new ContentProcessingProfile();
			} else if (category == ProfileCategory.DEVICE_PROFILE) {
				prepackProfileFile = new DeviceProfile();
			} else {
				//Not a valid profile file
				return prepackProfileFile;
			}
			prepackProfileFile.setProfile(doc);
			prepackProfileFile.setProfilePath(filePath);
			// This timestamp is the baseline that loadProfile compares later disk timestamps
			// against.
			prepackProfileFile.setLastModifiedTime(new File(filePath).lastModified());
		} catch (ParserConfigurationException e) {
			LOGGER.error("Fail to parse profile: " + filePath, e);
		} catch (SAXException e) {
			LOGGER.error("Fail to parse profile: " + filePath, e);
		} catch (IOException e) {
			LOGGER.error("Fail to parse profile: " + filePath, e);
		}
        return prepackProfileFile;
	}

	/**
	 * Validate a file
	 * @return ProfileCategory: Invalid, ContentProcessingProfile, Or DeviceProfile
	 */
	private static ProfileCategory validateXML(String xmlFile){
		// The category starts as INVALID_PROFILE, so a file that matches neither schema is
		// reported as invalid.
		ProfileCategory category = ProfileCategory.INVALID_PROFILE;
		//Validate against content_processing_profile.xsd
		SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		String cpSchemaFile = getProfileSchemaDirectory() + File.separator + "content_processing_profile.xsd";
		try {
			// The schema is compiled again on every call; a missing schema file raises an
			// exception and counts as a failed match.
			Schema contentProcessingSchema = schemaFactory.newSchema(new StreamSource(new File(cpSchemaFile)));
			Validator cpValidator = contentProcessingSchema.newValidator(); 
			cpValidator.validate(new StreamSource(new File(xmlFile)));
			category = ProfileCategory.CONTENT_PROCESSING_PROFILE;
		} catch (SAXException e) {
			LOGGER.warn(xmlFile + " validation failed, " + e.getMessage());
		} catch (IOException e) {
			LOGGER.warn(xmlFile + " validation failed, " + e.getMessage());
		}
		
		// A file that matches the content-processing schema is never checked against the device
		// schema, so content processing wins when both would match.
		if (category != ProfileCategory.INVALID_PROFILE) {
			return category;
		}
		
		//Validate against device_profile.xsd
		String deviceSchemaFile = getProfileSchemaDirectory() + File.separator + "device_profile.xsd";
		try {
			Schema deviceSchema = schemaFactory.newSchema(new StreamSource(new File(deviceSchemaFile)));
			Validator deviceValidator = deviceSchema.newValidator(); 
			deviceValidator.validate(new StreamSource(new File(xmlFile)));
			category = ProfileCategory.DEVICE_PROFILE;
		} catch (SAXException e) {
			LOGGER.warn(xmlFile + " validation failed, " + e.getMessage());
		} catch (IOException e) {
			LOGGER.warn(xmlFile + " validation failed, " + e.getMessage());
		}
		return category;
	}

	
}
