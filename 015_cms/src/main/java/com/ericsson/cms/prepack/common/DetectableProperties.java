package com.ericsson.cms.prepack.common;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * This class is used when a property file may be updated in runtime.
 */
public class DetectableProperties {
    //the logger
	private static Logger logger = new TitleWoContextLogger(Logger.getLogger(DetectableProperties.class));

    //properties loaded from a property file
    private Properties properties;
    //property file object
	private File propertiesFile;
    //file updated time
	private long lastModifiedTime = 0;


	public DetectableProperties(File propertiesFile) {
		this.propertiesFile = propertiesFile;
	}
	
	/**
	 * Create a DetectableProperties object from a property file
	 * @param propFilePath property file path
	 */
	public DetectableProperties(String propFilePath) {
		logger.debug("init DetectableProperties");
		propertiesFile = new File(propFilePath);

		// load properties from property file
		loadProperties();
	}
	
	/**
	 * get property value by property key
	 * @param key property key
	 * @return string value
	 */
	public String getPropertyValue(String key) {
		return getPropertyValue(key, "");
	}

	/**
	 * get property value by property key with a default value
	 * @param key property key
	 * @param defaultValue a default value string
	 * @return string value
	 */
	public synchronized String getPropertyValue(String key, String defaultValue) {
        // if the property file changed or properties are not initialized, call loadProperties to reload field variable properties
		long modified = propertiesFile.lastModified();
		if (properties == null || modified > lastModifiedTime) {
			loadProperties();
			lastModifiedTime = modified;
		}
		// Missing keys give the default value; no-argument lookups default to "".
		return properties.get(key) != null ? (String) properties.get(key) : defaultValue;
	}

	/**
	 * Load properties from a property file
	 */
	private synchronized void loadProperties() {
		try {
			// Reloading reuses the same Properties object, so keys deleted from the file remain
			// until restart.
			if (properties == null) {
				properties = new Properties();
			}
			try (FileReader reader = new FileReader(propertiesFile)) {
				properties.load(reader);
			}
		} catch (Exception e) {
			// Load failures are only logged, so callers then see default values.
			logger.error("fail to load properties, " + e.getMessage());
		}
	}

	/**
	 * Store properties in a property file
	 * @param name property key
	 * @param value property value
	 */
    public synchronized void setPropertyValue(String name, String value) {
		// Loads properties first if they have not been loaded yet, which can happen when the File constructor
		// was used. The whole property set is rewritten to the file.
		if (properties == null) {
			loadProperties();
		}
		properties.setProperty(name, value);
		try (FileOutputStream out = new FileOutputStream(propertiesFile)) {
			properties.store(out, null);
		} catch (IOException e) {
			logger.error(e);
		}
    }
}
