/*
 * Decides whether categories may be created automatically, reading a property stored under this
 * class's package name. The constructor writes the given service into a static field shared by
 * every instance, so each call uses the service passed most recently. Any failure while reading,
 * including a missing service, is logged and treated as allowed.
 */
package com.ericsson.cms.categorymgmt.util;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.neptune.configuration.service.IConfigurationService;

import org.apache.log4j.Logger;

public class CategoryConfigurationProvider {
    private static String ALLOW_AUTO_CATEGORY_CREATION = "allowAutoCategoryCreation";
    /** The configuration service. */
    private static IConfigurationService configurationService;

    /** The logger. */
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(CategoryConfigurationProvider.class));

    /** The settings path. */
    private static final String settingsPath = CategoryConfigurationProvider.class.getPackage().getName();

    /**
     * The constructor.
     * 
     * @param configService
     *            the configuration service
     */
    public CategoryConfigurationProvider(IConfigurationService configService) {
        configurationService = configService;
    }

    /**
     * Checks if to allow automatic category creation.
     * 
     * @return true, if allowed
     */
    public boolean allowAutoCategoryCreation() {
        try {
            String allowCatCreate = (String) configurationService.getProperties(settingsPath).get(ALLOW_AUTO_CATEGORY_CREATION);
            // allowed by default
            return !"FALSE".equalsIgnoreCase(allowCatCreate);
        }
        catch (Exception ex) {
            logger.error("Problem reading path setting " + settingsPath + ":" + ALLOW_AUTO_CATEGORY_CREATION
                    + ". Please make sure the configuration file exists with proper settings.", ex);
            return true;
        }
    }
}
