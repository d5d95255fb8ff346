package com.ericsson.cms.categorymgmt.server.util;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.infoprovider.IServerInfoProvider;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.util.PropertyFileReader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Supplies server info as the key/value pairs read from ui.properties.
 */
public class UIPropertyReader implements IServerInfoProvider {

    private static String CONFIG_DIR = "categoryMgmt";
    private static String CONFIG_FILE_NAME = "ui.properties";

    private static final Logger logger = Logger.getLogger(UIPropertyReader.class);

    @Override
    public Map<String, String> getInfo() {
        // Starts empty so a failed load returns an empty map, never null.
        Map<String, String> infoMap = new HashMap<String, String>();
        File uiConfig = null;
        try {
            IConfigurationService configReaderService = InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
            uiConfig = configReaderService.getFile(CONFIG_DIR, CONFIG_FILE_NAME);
            // Replaces the empty default only when the read succeeds; a failure here leaves
            // infoMap as the empty map.
            infoMap = PropertyFileReader.readProperties(uiConfig);
        } catch (Exception e) {
            logger.error(e.getMessage());
            // uiConfig is still null if the configuration service lookup failed
            logger.error("Unable to load properties from "
                    + (uiConfig != null ? uiConfig.getAbsolutePath() : CONFIG_DIR + "/" + CONFIG_FILE_NAME));
        }
        return infoMap;
    }
}
