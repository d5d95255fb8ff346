/*
 * Holds the PMM settings group from the configuration service as a single Properties object,
 * filled once on first use and not refreshed afterwards.
 */
package com.sysavio.watchpoint.pmm.util;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class PMMProperties extends Properties {
	private static final long serialVersionUID = -8189933609849022702L;

    private static PMMProperties _instance = null;
    
    private static String PMM_SETTINGS_GROUP = "com.ericsson.cms.pmm.pmm";
    
    /**
     * Resolved when the class is initialised, so the configuration service must be injectable
     * before the class is first used.
     */
    private static IConfigurationService configurationService = 
    	InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
    
    private static final Logger logger = Logger.getLogger (PMMProperties.class);

    private PMMProperties() {
    	
    }
    
    public static synchronized PMMProperties getInstance() {
        if (_instance == null) {
            _instance = new PMMProperties();
            // Read only inside the null check, so later changes to the group are not seen by this
            // instance.
            Map <String, String> pmmSettings = configurationService.getProperties(PMM_SETTINGS_GROUP);
            _instance.putAll(pmmSettings);
            
            logger.debug("PMM settings="+pmmSettings.toString());
        }
        return _instance;
    }
}
