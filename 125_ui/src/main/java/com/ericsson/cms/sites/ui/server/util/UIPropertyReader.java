/*
 * Exposes the sites UI configuration as server info by passing the configuration service's
 * property map for the sites UI namespace straight through.
 */
package com.ericsson.cms.sites.ui.server.util;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.infoprovider.IServerInfoProvider;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Map;

/**
 * Provides the sites UI configuration properties as server info
 */
public class UIPropertyReader implements IServerInfoProvider
{
    private static final String                SITES_UI             = "com.ericsson.cms.sites.ui";
    private              IConfigurationService configurationService = InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);

    /**
     * Reads and returns UI Properties
     */
    public Map<String, String> getInfo()
    {
        // Each call queries the service again, because this class holds no copy of the map.
        return configurationService.getProperties(SITES_UI);
    }
}
