package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.service.IConfigurationManager;
import com.ericsson.cms.epgmgmt.util.ConfigurationServiceUtil;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Implementation of {@link IConfigurationManager}
 * 
 */
public class ConfigurationManager implements IConfigurationManager {

    private ConfigurationServiceUtil configurationServiceUtil;

    /**
     * {@inheritDoc}
     */
    @Override
    public String getConfigStringValue(String key) {
        return configurationServiceUtil.get(key);
    }
    
    /**
     * Gets integer value of a configuration.
     * 
     * @param key key name of configuration
     * @return value of configuration
     */
    public int getConfigIntValue(String key){
        return configurationServiceUtil.getInt(key);
    }
    
    @Autowired
    public void setConfigurationServiceUtil(ConfigurationServiceUtil configurationServiceUtil) {
        this.configurationServiceUtil = configurationServiceUtil;
    }
}
