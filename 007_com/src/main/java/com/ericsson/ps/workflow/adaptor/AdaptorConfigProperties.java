/*
 * Loads a properties file from a filesystem path once, at construction, and then answers key
 * lookups from the loaded values. Because the constructor calls initialize straight away, a file
 * that cannot be opened or parsed makes construction itself fail with a PSAdaptorRuntimeException.
 */
package com.ericsson.ps.workflow.adaptor;

import com.ericsson.ps.workflow.adaptor.command.PSAdaptorRuntimeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * This class initializes the properties files.
 * 
 */
class AdaptorConfigProperties {
	private static final Logger logger = Logger
			.getLogger(AdaptorConfigProperties.class);

	private String propertyFilePath = null;
	private Properties configProperties;

	AdaptorConfigProperties(String propertyFilePath) {
		this.propertyFilePath = propertyFilePath;
		initialize();
	}

	String getPropertyFilePath() {
		return propertyFilePath;
	}

	private void initialize() {
		logger.info("inside Initalise(String configFilePath)");
		InputStream is = null;
		try {
			is = new FileInputStream(new File(propertyFilePath));
			if (null != is) {
				configProperties = new Properties();
				configProperties.load(is);
			}

		} catch (Exception e) {
			logger.error("exception in initializing properties file:"
					+ propertyFilePath, e);
			// Wrapping in an unchecked exception lets the failure escape the constructor, so
			// AbstractPSAdaptor.init aborts instead of running with no properties.
			throw new PSAdaptorRuntimeException(e);
		} finally {
			// The stream is closed whether loading succeeded or failed, and a close error is
			// swallowed so it cannot replace the load result or exception.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// ignore close failure
				}
			}
		}
	}

	/**
	 * Get a property value of given key. If no value to a key, null is
	 * returned.
	 * 
	 * 
	 * @param key
	 * @return
	 */
	public String getProperty(String key) {
		if (configProperties != null) {
			@SuppressWarnings("unchecked")
			String value = (String) configProperties.get(key);
			return value;
		} else
			return null;
	}
}
