/*
 * Loads category.properties from the categoryMgmt folder of the configuration service once, in a
 * static initializer that runs when the class loads. The settings go into a static map shared by
 * every instance. allowAutoCategoryCreation reads its flag from that map. If loading fails, the
 * flag is forced to "true", so later edits to the file take effect only after the class is loaded
 * again.
 */
package com.ericsson.cms.categorymgmt.util;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.util.PropertyFileReader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Reads the category manager settings from the category configuration file.
 */
public class CategoryConfigurationProvider {
	private static String CATEGORY_CONFIG_FOLDER = "categoryMgmt";
	private static String CATEGORY_CONFIG_FILE = "category.properties";
	private static String ALLOW_AUTO_CATEGORY_CREATION = "allowAutoCategoryCreation"; 	
	private static IConfigurationService configurationService;
	private static final Logger logger = Logger.getLogger(CategoryConfigurationProvider.class);
	/**
	 * It starts as an empty map so the fallback put in the catch block has a target when loading
	 * fails before the map is reassigned.
	 */
	private static Map<String, String> categoryConfigParams = new HashMap<String, String>();
	
    static {
    	try {
    		configurationService = getConfigurationService();
    		
	    	File paramFile = configurationService.getFile(CATEGORY_CONFIG_FOLDER, CATEGORY_CONFIG_FILE);
			// The parsed properties replace the initial empty map.
			categoryConfigParams = PropertyFileReader.readProperties(paramFile);
			logger.debug(ALLOW_AUTO_CATEGORY_CREATION + ":" + categoryConfigParams.get(ALLOW_AUTO_CATEGORY_CREATION));
    	} catch (Exception ex) {
    		logger.error("Problem reading " + CATEGORY_CONFIG_FILE + " file in " + CATEGORY_CONFIG_FOLDER + " directory. " +
    				"Please make sure the configuration file exist with proper settings.");
    		// default auto public category creation is true.
    		categoryConfigParams.put(ALLOW_AUTO_CATEGORY_CREATION, "true");
    	}
    }

	public boolean allowAutoCategoryCreation() {
		try {
			String value = categoryConfigParams.get(ALLOW_AUTO_CATEGORY_CREATION);
			// Only a case-insensitive "false" disables creation. For example, "False" returns
			// false, while "off", "true" or a missing key (null) all return true.
			return !("FALSE".equalsIgnoreCase(value));
		} catch (Exception ex) {
			// An exception from the lookup also yields true, which matches the static
			// initializer's default.
			logger.error("Problem reading " + CATEGORY_CONFIG_FILE + " file in " + CATEGORY_CONFIG_FOLDER + " directory. " +
				"Please make sure the configuration file exist with proper settings.");
			// default auto public category creation is true.
			return true;
		}
	}

    private static IConfigurationService getConfigurationService() {
		String jndiName = "cms/ConfigurationService/local";
		return InjectionUtil.injectInstance(jndiName, IConfigurationService.class);
	}
}
