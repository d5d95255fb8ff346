package com.ericsson.cms.scheduling.ui.server.util;

import com.ericsson.cms.scheduler.authorization.ISchedulerLicenseManager;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.infoprovider.IServerInfoProvider;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.util.PropertyFileReader;

import java.io.File;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class is responsible for reading the UI properties 
 * file and providing them as server information.
 */
public class UIPropertyReader implements IServerInfoProvider {
	
	/** The configuration directory to read from */
	private static final String CONFIG_DIR = "scheduler";
	
	/** The configuration file to read */
	private static final String CONFIG_FILE_NAME = "ui.properties";
	
	/** The configuration property that controls how many hours to show in Executions list. */
	private static final String CONF_EXECUTIONS_NUMHOURS = "scheduler.executions.numHours";
	
	/** The default number of hours to show in the Executions list. */
	private static final int DEFAULT_EXECUTIONS_NUMHOURS = 72;

	/** The property name for Scheduler License. */
	private static final String SCHEDULER_LICENSE_KEY = "SchedulerLicense";
	
	/** The property name for PMM License. */
	private static final String PMM_LICENSE_KEY = "PMMLicense";
	
	/** The Scheduler License Service manages the Scheduler license information. */
	private ISchedulerLicenseManager schedulerLicenseManager = InjectionUtil.injectInstance("cms/SchedulerLicenseManager/local", ISchedulerLicenseManager.class);

	/** The License Service manages license information. Used to get the "PMMLicense" property */
	private static ILicenseManager licenseManager = InjectionUtil.injectInstance("cms/LicenseManager/local", ILicenseManager.class);
	
	/** The logger. */
	private Logger logger = Logger.getLogger(UIPropertyReader.class);
		
	/**
	 * Read the configuration file.
	 * @return The configuration properties are returned in a map.
	 */
	public Map<String,String> getInfo() {
		// The configuration service is looked up again on every call, and the file is reread each
		// time.
		final IConfigurationService configReaderService = InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
		final File uiConfig = configReaderService.getFile(CONFIG_DIR, CONFIG_FILE_NAME);
		final Map<String,String> info = PropertyFileReader.readProperties(uiConfig);
		
		// Set the license information in the property map.
		info.put(SCHEDULER_LICENSE_KEY, getSchedulerLicenseInfo());
		// The license entries overwrite any keys of the same name read from the properties file.
		info.put(PMM_LICENSE_KEY, getPMMLicenseInfo());
		
		// Validate the executions.numHours property.
		this.validateNumHoursProperty(info);
		
		return info;
	}
	
	/**
	 * Obtains scheduler license information from the scheduler license manager.
	 * @return Scheduler license as a boolean represented as a String.
	 */
	private String getSchedulerLicenseInfo() {
		String isLicensed = null;
		
		try {
			// A license read error yields "false"; an unlicensed result also yields "false", so
			// the two cannot be told apart in the map.
			isLicensed = String.valueOf(this.schedulerLicenseManager.isLicensed());
		}
		catch (InvalidLicenseException e) {
			isLicensed = String.valueOf(Boolean.FALSE);
			logger.error("Error reading scheduler license : " + e, e);
		}
		
		return isLicensed;
	}

	
	/**
	 * Obtains PMM license information from the license manager.
	 * @return PMM license property represented as a String.
	 */
	private String getPMMLicenseInfo() {
		String isLicensed = null;
		
		try {
			// String.valueOf turns a null property into the text "null", not into a missing entry.
			isLicensed = String.valueOf(UIPropertyReader.licenseManager.getProperty(PMM_LICENSE_KEY));
		}
		catch (InvalidLicenseException e) {
			// The fallback is the text "false", while a successful read returns the raw property
			// value, which may be any string.
			isLicensed = String.valueOf(Boolean.FALSE);
			logger.error("Error reading PMM license : " + e, e);
		}
		
		return isLicensed;		
	}
	
	/**
	 * Validates the property that specifies how many hours to show in Executions list.
	 * @param info The map containing all the read property data.
	 */
	private void validateNumHoursProperty(final Map<String,String> info) {
		String numHoursStr = info.get(CONF_EXECUTIONS_NUMHOURS);

		int numHours = DEFAULT_EXECUTIONS_NUMHOURS;
		
		// A missing key falls through to the default, so the map always ends up with a value for
		// this key.
		if (numHoursStr != null) {
			numHoursStr = numHoursStr.trim();			
			try {
				// Only the trimmed text is parsed: " 48 " gives 48, while "48h" or "4.5" fall back
				// to 72. Zero and negative numbers pass unchanged.
				numHours = Integer.parseInt(numHoursStr);
			}
			catch (Exception e) {
				this.logger.warn("Invalid executions list - number of hours configuration: [" + numHoursStr + "]. Using default value: [" + DEFAULT_EXECUTIONS_NUMHOURS + "]");
			}
		}
		
		// The normalized value replaces the raw entry, so readers of the map get an integer
		// string.
		info.put(CONF_EXECUTIONS_NUMHOURS, String.valueOf(numHours));
	}
}
