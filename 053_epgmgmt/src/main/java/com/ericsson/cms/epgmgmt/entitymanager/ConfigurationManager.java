/*
 * Reads configuration values from an injected IConfigurationService, turning any failure into a
 * logged warning and a fallback value, and serves a separate local map set through
 * setLocalConfiguration.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.config.IConfigurationService;
import com.ericsson.cms.epgmgmt.service.IConfigurationManager;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class ConfigurationManager implements IConfigurationManager {

    private static Logger logger = LoggerFactory.getLogger(ConfigurationManager.class);

    private Map<String,String> localConfiguration;

    private IConfigurationService configurationService;


    public String getConfigStringValue(String key) {
        try {
            return configurationService.get(key);
        } catch (Exception e) {
            logger.warn("get configuration fail", e);
            // Any exception, not only a missing key, yields null.
            return null;
        }
    }

    public int getConfigIntValue(String key) {
        try {
            return configurationService.getInt(key);
        } catch (Exception e) {
            logger.warn("get configuration fail", e);
            // A result of -1 on failure cannot be told apart from a stored value of -1.
            return -1;
        }
    }

    public void setLocalConfiguration(Map<String,String> properties){
        localConfiguration=properties;
    }

    public String getLocalConfigStringValue(String key) {
        // setLocalConfiguration must have been called first; otherwise this throws
        // NullPointerException on the null map.
        return localConfiguration.get(key);
    }


    @Autowired
    public void setConfigurationService(IConfigurationService configurationService) {
        this.configurationService = configurationService;
    }
}
