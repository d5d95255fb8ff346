/*
 * Reads integer settings from the configuration service's properties under
 * com.ericsson.cms.sites.ui, with a named accessor for the distribution dependency timeout.
 */
package com.ericsson.cms.sites.util;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Map;

/**
 * Sites specific configuration utility class that handles global configutions.
 */
public class SitesConfigurationUtil {

        public static final String DIST_DEPENDENCY_TIME_OUT = "site.distributiondependency.timeout";  
        
        /**
         * Injected once at class initialization and shared by every static call.
         */
        public final static IConfigurationService configService =
        		InjectionUtil.injectInstance(
        		"cms/ConfigurationService/local", IConfigurationService.class);

       /**
         * Fetch the distribution dependency timeout value from the sites configuration
         */
        public static int getDistributionDependencyTimeOut() {
                return getGlobalPropertyValue(DIST_DEPENDENCY_TIME_OUT);
        }
        
        public static int getGlobalPropertyValue(String propertyName) {
                
        	String path = "com.ericsson.cms.sites.ui";
            Map<String, String> props = configService.getProperties(path);            
            String propertyValue = props.get(propertyName);
            // The property must be present and hold a decimal integer; whitespace is trimmed
            // first, so " 30 " yields 30, while a missing key or non-numeric text throws.
            return Integer.parseInt(propertyValue.trim());
        }
}
