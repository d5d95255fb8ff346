package com.ericsson.cms.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Reads one properties file from the class path (its name as given, at the class path's root).
 * A missing or unreadable file leaves no properties: every key then reads as null.
 */
public class PropertyReader {

	private static final Logger logger = Logger.getLogger(PropertyReader.class);

	private final Properties properties = new Properties();

	public PropertyReader(String fileName) {
		String resource = fileName.startsWith("/") ? fileName : "/" + fileName;
		InputStream in = PropertyReader.class.getResourceAsStream(resource);
		if (in == null) {
			logger.warn("No properties file " + resource + " on the class path");
			return;
		}
		try {
			properties.load(in);
		} catch (IOException e) {
			logger.error("Cannot read properties file " + resource, e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				logger.debug("close failed", e);
			}
		}
	}

	/** The value of the key, or null when it is not set. */
	public String getPropertyValueByKey(String key) {
		return properties.getProperty(key);
	}
}
