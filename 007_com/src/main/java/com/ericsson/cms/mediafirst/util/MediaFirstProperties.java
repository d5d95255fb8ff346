package com.ericsson.cms.mediafirst.util;

import com.ericsson.cms.prepack.common.ResourceConfigurationReader;
import com.ericsson.cms.prepack.common.util.ObjectLoadingException;

import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * The MediaFirstProperties class is to manage MediaFirstProperties configuration properties
 * file.
 */
public class MediaFirstProperties {

	/**
	 * 	 Log appender for logging
	 */
	private static final Logger logger = Logger.getLogger(MediaFirstProperties.class);
	
	// MediaFirst Certification
	public static final String MF_CERT_ACTIVE_SITE = "mediafirst.certification.active.site";
	public static final String MF_CERT_KEY_FILE = "mediafirst.certification.key.file";
	public static final String MF_CERT_KEY_FILE_PASSWORD = "mediafirst.certification.key.file.password";
	
	public static final String MF_QUERY_TITLE_STATUS_TIMEOUT = "mediafirst.query.title.status.timeout.seconds";
	public static final String MF_QUERY_TITLE_STATUS_STARTTIME_OFFSET = "mediafirst.query.title.status.starttime.offset.seconds";
	public static final String MF_TOKEN_REFRESH_TIME_OFFSET = "mediafirst.token.refresh.time.offset.seconds";
	
	// upload agent properties
	public static final String MF_UPLOAD_AGENT_DETAILED_FAILURE_LOG_LINE_NUM = "mediafirst.upload.agent.detailed.failure.log.line.num";
	
	/**
	 * 	 Folder path of the properties files
	 */
	private static final String PROPERTIES_FOLDER = "/properties/";

	/**
	 * 	 Name of the default properties file
	 */
	private static final String DEFAULT_PROPERTIES_FILE = "MediaFirst.properties";

	/**
	 * 	 The resourceConfigurationReader loaded from the configuration properties
	 * file.
	 */
	private static ResourceConfigurationReader resourceConfigurationReader = null;

	/**
	 * This method is used to get properties from configuration properties.
	 * @param resourceName
	 * @param propName
	 * @return Properties.
	 * @throws ObjectLoadingException
	 */
	public static String getStringProperty(String resourceName, String propName) 
			throws ObjectLoadingException {

		// Loaded lazily on first use, without synchronization.
		if (resourceConfigurationReader == null) {
			loadProperties();
		}

		// A null resource name is replaced so the reader gets a non-null key.
		if (resourceName == null) {
			resourceName = "";
		}

		return resourceConfigurationReader.getResourceProperty(resourceName,
				propName);
	}
	
	public static long getLongProperty(String resourceName, String propName) {
		try {
			String strVal	 = getStringProperty(resourceName, propName);
			// A non-numeric value throws NumberFormatException, which is not caught here.
			return Long.parseLong(strVal);
		} catch (ObjectLoadingException e) {
			logger.error(String.format("Fail to parse property '%s' as an integer", propName), e);
		}
		
		// Returned when the properties cannot be loaded, so callers get 0 as an offset or line
		// number.
		return 0;
	}

	private static void loadProperties() {
		// Resolves the folder from the classpath as a file path, so it needs the folder to exist
		// as a directory on disk.
		String propFolderPath = MediaFirstProperties.class.getResource(PROPERTIES_FOLDER).getFile();
		resourceConfigurationReader = new ResourceConfigurationReader(propFolderPath,
				DEFAULT_PROPERTIES_FILE);
	}

	public static InputStream getResourceAsStream(String resource) {
		return MediaFirstProperties.class.getResourceAsStream(PROPERTIES_FOLDER
				+ resource);
	}

}
