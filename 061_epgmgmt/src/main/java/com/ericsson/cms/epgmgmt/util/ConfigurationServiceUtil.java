/*
 * Reads single settings from the configuration service on demand, with the service supplied by
 * Spring through the autowired setter. Each get call fetches the whole property map for the
 * configuration key afresh and picks one entry; nothing is cached between calls.
 */
package com.ericsson.cms.epgmgmt.util;

import com.sysavio.neptune.configuration.service.IConfigurationService;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class ConfigurationServiceUtil {
	public static final String UI_CONFIGURATION_PROPERTIES_SETTING_PATH = "com.ericsson.cms.epgmgmt.configuration";

	private static Logger logger = Logger.getLogger(ConfigurationServiceUtil.class);
	private IConfigurationService configurationService;

	/**
	 * Method getInt.
	 * 
	 * @param key
	 *            String
	 * @return int
	 */
	public int getInt(String key) {

		String value = get(key);
		if (StringUtils.isBlank(value)) {
			// A missing key and a failed lookup both arrive here as null; a non-blank, non-numeric
			// value instead makes parseInt throw NumberFormatException.
			throw new IllegalArgumentException("Setting is empty for Int type.");
		}

		return Integer.parseInt(value);
	}

	/**
	 * Method get.
	 * 
	 * @param key
	 *            String
	 * @return String
	 */
	public String get(String key) {
		Map<String, String> configPublisherProperties = new HashMap<String, String>();
		configPublisherProperties = getConfigProperties(UI_CONFIGURATION_PROPERTIES_SETTING_PATH);
		return configPublisherProperties.get(key);
	}

	private Map<String, String> getConfigProperties(String configServerProperties) {
		try {
			return configurationService.getProperties(configServerProperties);
		} catch (Exception e) {
			logger.error(e.getMessage());
			logger.error("Error in retrieving EPG manager properties");

		}
		// Lookup errors are logged and turned into an empty map, so get reports the key as absent
		// rather than failing.
		return new HashMap<String, String>();
	}

	/**
	 * Method setConfigurationService.
	 * 
	 * @param configurationService
	 *            IConfigurationService
	 */
	@Autowired
	public void setConfigurationService(IConfigurationService configurationService) {
		this.configurationService = configurationService;
	}

}
