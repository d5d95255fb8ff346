/*
 * Holds one process-wide Properties object, loaded from the epgmgmt/config.properties file that a
 * configuration service obtained through InjectionUtil locates. init must run before either
 * getPropertyValue overload, because both throw while nothing is loaded; after that, reads go
 * straight to the shared Properties. setConfigPropertyFile lets callers replace or clear the
 * loaded set.
 */
package com.ericsson.cms.epgmgmt.util;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility class for holding configuration properties, This is shared by all classes; wrappers for  values in the config.properties
 * 
 */
public final class ConfigProperties {

    /**
     * Null until init or setConfigPropertyFile assigns it; null is the "not initialised" state
     * that both getters check for.
     */
    private static Properties configPropertyFile;

    private static final String CONFIG_PROPERY_DIR_NAME = "epgmgmt";
    private static final String CONFIG_PROPERY_FILE_NAME = "config.properties";

    private static final Log logger = LogFactory.getLog(ConfigProperties.class);

    /** Get the property */
    public static String getPropertyValue(String key) {
        if (configPropertyFile == null) {
            throw new RuntimeException(" ConfigProperties not intialized yet");
        }

        String value = configPropertyFile.getProperty(key);
        if (value != null) {
            // Only this overload trims, so "  /tmp  " reads back as "/tmp"; the two-argument form
            // returns the raw text.
            value = value.trim();
        }
        return value;
    }

    public static String getPropertyValue(String key, String defaultValue) {
        if (configPropertyFile == null) {
            throw new RuntimeException(" ConfigProperties not intialized yet");
        }

        return configPropertyFile.getProperty(key, defaultValue);
    }

    /**
     * Load the config.properties,if not already loaded
     */
    public static void init() {
        try {
            // Once a set is held, repeat calls return at once, so the file is read at most once
            // unless the field is reset to null.
            if (configPropertyFile != null) {
                return;
            }
            IConfigurationService configService = (IConfigurationService) InjectionUtil.injectInstance(
                    "cms/ConfigurationService/local", IConfigurationService.class);
            // The field is assigned before loading, so if reading fails it stays an empty,
            // non-null set. Later init calls then return early, and lookups yield null or the
            // default instead of throwing.
            configPropertyFile = new Properties();
            FileInputStream in = new FileInputStream(configService.getFile(CONFIG_PROPERY_DIR_NAME,
                    CONFIG_PROPERY_FILE_NAME));
            try {
                configPropertyFile.load(in);
            } finally {
                // The stream is closed even when load fails.
                in.close();
            }
        } catch (IOException e) {
            // A missing file surfaces here as an IOException and is only logged, not rethrown;
            // other exceptions from the service lookup are not caught.
            logger.fatal("Could not load the " + CONFIG_PROPERY_DIR_NAME + File.separator + CONFIG_PROPERY_FILE_NAME
                    + " file", e);
        }
    }

    /**
     * @return the configPropertyFile
     */
    public static Properties getConfigPropertyFile() {
        return configPropertyFile;
    }

    /**
     * @param configPropertyFile
     *            the configPropertyFile to set
     */
    public static void setConfigPropertyFile(Properties configPropertyFile) {
        ConfigProperties.configPropertyFile = configPropertyFile;
    }

}
