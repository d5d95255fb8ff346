/*
 * Reads the Active Directory settings file, ActiveDirectory.properties, from the directory given
 * by UserConfigurationFactory, and defines the property keys that the AD classes look up.
 */
package com.ericsson.neptune.usermgmt.ad;

import com.sysavio.neptune.usermgmt.external.UserConfigurationFactory;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * class responsible for parsing properties file
 *
 *
 */
public class AdPropertiesReader {
    public static final String CONFIG_FILE_NAME = "ActiveDirectory.properties";
    public static final String PROP_AD_URL = "ad.url";
    public static final String PROP_AD_DOMAIN = "ad.defaultDomain";
    public static final String PROP_AD_USERNAME = "ad.username";
    public static final String PROP_AD_PASSWORD = "ad.password";
    public static final String PROP_AD_BASE_DN = "ad.search.baseDN";
    public static final String PROP_AD_SEARCH_FILTER = "ad.search.filter";
    public static final String PROP_AD_USER_DN = "ad.user.dn";
    public static final String PROP_AD_USER_USERNAME = "ad.user.username";
     
    private static Logger logger = Logger.getLogger(AdPropertiesReader.class);
    /**
     * A new File is built on each call; AdPropertiesCache compares its lastModified with the last
     * load time to decide whether to reload.
     */
    public File getConfigFile() {
        return new File(UserConfigurationFactory.getNeptuneConfigurationDirectory(), CONFIG_FILE_NAME);
    }

    /**
     * Returns a fresh Properties on each call; a read failure is only logged, and the keys loaded
     * before it are returned, none if the file could not be opened.
     */
    public Properties getProperties() {
        File configFile = getConfigFile();
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(configFile)) {
            properties.load(in);
        } catch (Exception e) {
            logger.error("Could not load " + configFile, e);
        }

        return properties;
    }
}
