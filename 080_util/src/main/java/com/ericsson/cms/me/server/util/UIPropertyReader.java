package com.ericsson.cms.me.server.util;

import com.sysavio.neptune.util.PropertyFileReader;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.infoprovider.IServerInfoProvider;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 
 * This Class get the content of ui.properties file.
 */
public class UIPropertyReader implements IServerInfoProvider {
	private static String CONFIG_DIR = "metadataEnhancement";
	private static String CONFIG_FILE_NAME = "ui.properties";

	private static final Logger logger = Logger.getLogger(UIPropertyReader.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sysavio.neptune.infoprovider.IServerInfoProvider#getInfo() This
	 * function returns the properties from ui.properties file
	 */
	public Map<String, String> getInfo() {
		// Stays empty if the lookup or the read throws, so a failure returns an empty map instead
		// of propagating.
		Map<String, String> infoMap = new HashMap<String, String>();

		// Declared outside the try so the catch block can log the resolved path when only the read
		// failed.
		File uiConfig = null;
		try {
			IConfigurationService configReaderService = InjectionUtil.injectInstance(
					"cms/ConfigurationService/local", IConfigurationService.class);
			// Resolves ui.properties inside the metadataEnhancement configuration directory.
			uiConfig = configReaderService.getFile(CONFIG_DIR, CONFIG_FILE_NAME);
			// read properties from a file-based config service
			infoMap = PropertyFileReader.readProperties(uiConfig);
		} catch (Exception e) {
			logger.error(e.getMessage());
			// the file may not have been resolved when the lookup itself failed
			String location = uiConfig != null ? uiConfig.getAbsolutePath() : CONFIG_DIR + "/" + CONFIG_FILE_NAME;
			logger.error("Unable to load properties from " + location);
		}

		return infoMap;
	}

}
