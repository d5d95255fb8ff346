/*
 * Reads configuration values from the MediaFirst.properties file in a properties folder on the
 * classpath. On the first lookup it creates one ResourceConfigurationReader, which every later
 * call reuses. getLongProperty builds on getStringProperty, and getResourceAsStream opens other
 * files from the same folder.
 */
package com.ericsson.cms.mediafirst.util;

import com.ericsson.cms.prepack.common.ResourceConfigurationReader;
import com.ericsson.cms.prepack.common.util.ObjectLoadingException;

import java.io.InputStream;

import org.apache.log4j.Logger;

public class MediaFirstProperties {
	private static final Logger logger = Logger.getLogger(MediaFirstProperties.class);
	
	/**
	 * Property keys that callers pass as propName to the getters below.
	 */
	public static final String MF_CERT_ACTIVE_SITE = "mediafirst.certification.active.site";
	public static final String MF_CERT_KEY_FILE = "mediafirst.certification.key.file";
	public static final String MF_CERT_KEY_FILE_PASSWORD = "mediafirst.certification.key.file.password";
	public static final String MF_QUERY_TITLE_STATUS_TIMEOUT = "mediafirst.query.title.status.timeout.seconds";
	public static final String MF_QUERY_TITLE_STATUS_STARTTIME_OFFSET = "mediafirst.query.title.status.starttime.offset.seconds";
	public static final String MF_TOKEN_REFRESH_TIME_OFFSET = "mediafirst.token.refresh.time.offset.seconds";
	public static final String MF_UPLOAD_AGENT_DETAILED_FAILURE_LOG_LINE_NUM = "mediafirst.upload.agent.detailed.failure.log.line.num";
	
	public static final String MF_OFFER_VALID_RESTRICTION_VALUE = "mediafirst.offer.valid.restriction.values";
	
	private static final String PROPERTIES_FOLDER = "/properties/";
	private static final String DEFAULT_PROPERTIES_FILE = "MediaFirst.properties";

	/**
	 * Stays null until the first lookup and is shared by every caller after that.
	 */
	private static ResourceConfigurationReader resourceConfigurationReader = null;

	/**
	 * This method returns String value of the property.
	 *
	 * @param resourceName
	 * @param propName
	 * @return propValue
	 */
	public static String getStringProperty(String resourceName, String propName) throws ObjectLoadingException{
		// The first lookup loads the reader, and later calls reuse it.
		if (resourceConfigurationReader == null) 
			loadProperties();
		// A null resource name is looked up as the empty string.
		if (resourceName == null) resourceName = "";
		return resourceConfigurationReader.getResourceProperty(resourceName, propName);
	}

	/**
	 * Returns 0 after logging when loading throws ObjectLoadingException; for example, a value
	 * "30" gives 30L, while a non-numeric or null value makes Long.parseLong throw a
	 * NumberFormatException, which is not caught here.
	 */
	public static long getLongProperty(String resourceName, String propName){
		String strVal;
		try {
			strVal = getStringProperty(resourceName, propName);
		} catch (ObjectLoadingException e) {
			logger.error(String.format("Fail to parse property '%s' as an integer", propName), e);
			return 0;
		}
		return Long.parseLong(strVal);
	}
	
	
	private static void loadProperties() {
		// Resolves the folder relative to the classpath root and uses its file-system path, so the
		// folder must exist as a classpath resource.
		String propFolderPath = MediaFirstProperties.class.getResource(PROPERTIES_FOLDER).getFile();
		resourceConfigurationReader = new ResourceConfigurationReader(propFolderPath, DEFAULT_PROPERTIES_FILE);
	}

	public static InputStream getResourceAsStream(String resource) {
		// The resource name is appended to the properties folder; Class.getResourceAsStream
		// returns null when no such resource exists.
		return MediaFirstProperties.class.getResourceAsStream(PROPERTIES_FOLDER + resource);
	}
}
