/*
 * Holds the module's settings in one static Properties set loaded from the configuration service,
 * and derives working folder paths from them. init must run before any getPropertyValue call,
 * which otherwise throws IllegalStateException. init copies every entry of the service's map for
 * the configuration key into a fresh Properties. The folder helpers read the workfolder setting
 * and append provider, task or fixed sub-folder names with the platform separator.
 */
package com.ericsson.cms.epgmgmt.util;

import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ConfigProperties {

	private static final String CONFIG_KEY_WORKFOLDER = "workfolder";
	private static Properties configPropertyFile;
	private static final String CAMEL_PROPERTIES_SETTING = "com.ericsson.cms.epgmgmt.configuration";

	public static final String FTP_TMP_FOLDER = "ftptmpforprovider";

	private static final Log logger = LogFactory.getLog(ConfigProperties.class);

	/**
	 * Returns the value with surrounding whitespace trimmed, or null when the key is absent, since
	 * StringUtils.trim passes null through.
	 */
	public static String getPropertyValue(String key) {
		if (configPropertyFile == null) {
			throw new IllegalStateException(" ConfigProperties not intialized yet");
		}
		return StringUtils.trim(configPropertyFile.getProperty(key));
	}

	/**
	 * Unlike the one-argument form, the value is returned untrimmed; the default applies only when
	 * the key is absent.
	 */
	public static String getPropertyValue(String key, String defaultValue) {
		if (configPropertyFile == null) {
			throw new IllegalStateException(" ConfigProperties not intialized yet");
		}
		return configPropertyFile.getProperty(key, defaultValue);
	}

	public static void init() {

		try {
			// A fresh, empty set is assigned before the lookup, so when the service returns a null
			// or empty map the getters stop throwing and simply report absent keys.
			configPropertyFile = new Properties();
			Map<String, String> configCamelProperties = new HashMap<String, String>();

			IConfigurationService configService = InjectionUtil
					.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
			configCamelProperties = configService.getProperties(CAMEL_PROPERTIES_SETTING);

			if ((configCamelProperties != null) && (configCamelProperties.size() != 0)) {
				logger.info("Load setting for EPG:\n" + getDebugString());
				// This call resolves to the private Map overload, which copies entries into the
				// set created above rather than replacing it.
				setConfigPropertyFile(configCamelProperties);
			} else {
				logger.error(
						"Cannot Load setting for EPG by com.ericsson.cms.epgmgmt.configuration,it mabye caused by wrong setting or License file. ");
				logger.info("debug:\n" + configService.getAllSettingDefinitionsAsJSON());
			}
		} catch (Exception e) {
			logger.error("Error in retrieving EPG manager properties", e);
			throw new IllegalStateException("Error in retrieving EPG manager properties");
		}
	}

	public static Properties getConfigPropertyFile() {
		return configPropertyFile;
	}

	public static void setConfigPropertyFile(Properties configPropertyFile) {
		ConfigProperties.configPropertyFile = configPropertyFile;
	}

	public static String getWorkFolderForProvider(Provider p) {
		// With no workfolder setting the root is "/tmp", so provider id 7 gives "/tmp/7" with a
		// Unix separator.
		return getPropertyValue(CONFIG_KEY_WORKFOLDER, "/tmp") + File.separator + p.getId();
	}

	public static String getWorkFolderForIngestTask(Task task) {
		// Nests the task under its partner: partner 3 and task 12 give "<workfolder>/3/12".
		return getPropertyValue(CONFIG_KEY_WORKFOLDER, "/tmp") + File.separator + task.getPartner().getId()
				+ File.separator + task.getId();
	}

	public static String getFtpTempFolderForProvider() {
		String tempFolder = getPropertyValue(CONFIG_KEY_WORKFOLDER);

		if (tempFolder == null) {
			logger.error(
					"Temp folder not specified for FTP consumer. This will cause reading the whole input file in memory!");
			return null;
		}

		return tempFolder + File.separator + ConfigProperties.FTP_TMP_FOLDER;
	}

	public static String getFtpTempFolderFromDatabase() {
		return getPropertyValue(CONFIG_KEY_WORKFOLDER) + System.getProperty("file.separator") + "ftpfromdatabase";
	}

	private static void setConfigPropertyFile(Map<String, String> camelMapProps) {
		for (Map.Entry<String, String> properties : camelMapProps.entrySet()) {
			configPropertyFile.setProperty(properties.getKey(), properties.getValue());
		}
	}

	/**
	 * Lists one tab-indented "[key] value" line per entry; returns null before init.
	 */
	public static String getDebugString() {
		if (getConfigPropertyFile() == null) {
			return null;
		}

		StringBuilder sb = new StringBuilder(200);

		for (Map.Entry<Object, Object> entry : getConfigPropertyFile().entrySet()) {
			sb.append("\t[" + entry.getKey() + "] " + entry.getValue() + "\n");
		}
		return sb.toString();
	}

	public static String getExportedETVFileName() {
		return getFtpTempFolderFromDatabase() + System.getProperty("file.separator") + "GuideDataOut.xml";
	}

}
