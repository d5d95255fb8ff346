/*
 * Supplies the CMS identity UUID. It is read once, in the constructor, from the settings group of
 * the configuration service. A fixed default replaces it when the lookup throws or returns no
 * "uuid" entry.
 */
package com.ericsson.cms.cis;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class CISProperties extends Properties {
    private static final long serialVersionUID = -2440412148987996833L;
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(CISProperties.class));
    private static final String SETTINGS_GROUP = "com.ericsson.cms.cis.settings";
    private static final String IDENTITY_PROPERTY = "uuid";
    private static final String NEPTUNE_CONF_NAME = "cms/ConfigurationService/local";
    private static final String DEFAULT_UUID_STR = "067e6162-3b6f-4ae2-a171-2470b63dff00";
    /**
     * Never null after construction, because loadProperties always ends with either the configured
     * value or the default.
     */
    private String uuid;

    public CISProperties() {
        loadProperties();
    }

    public String getUuid() {
        return uuid;
    }

    private void loadProperties() {
        uuid = null;
        try {
            // Any exception here is logged and swallowed. A null settings map, for example, throws
            // at settings.get and is caught. The finally block then applies the default, so
            // construction does not fail on configuration errors.
            Map<String, String> settings = getSettingsService().getProperties(SETTINGS_GROUP);
            uuid = settings.get(IDENTITY_PROPERTY);
            logger.debug("Loaded properties: " + IDENTITY_PROPERTY + uuid);
        } catch (Exception ex) {
            logger.error("Cannot load properties " + ex, ex);
        } finally {
            if (uuid == null) {
                uuid = DEFAULT_UUID_STR;
                logger.debug("Loaded default value for " + IDENTITY_PROPERTY + uuid);
            }
        }
    }

    /**
     * Looked up again through InjectionUtil on every call; as a public method it can be overridden
     * to supply another service.
     */
    public IConfigurationService getSettingsService() {
        return InjectionUtil
                .injectInstance(NEPTUNE_CONF_NAME, IConfigurationService.class);
    }
}
