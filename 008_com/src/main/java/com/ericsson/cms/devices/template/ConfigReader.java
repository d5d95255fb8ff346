/*
 * Supplies distribution settings from a classpath properties file, and each getter falls back to a
 * fixed default. A synchronized getInstance hands out one shared instance. Every getter first
 * calls loadConfig, which loads the stream into the static Properties once and then drops the
 * stream, so later calls read the values already loaded. Any failure while loading or parsing is
 * logged at debug level, and the getter then returns its default.
 */
package com.ericsson.cms.devices.template;

import com.ericsson.cms.sites.core.entities.DistributionOption;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ConfigReader {

    /**
     * The leading slash makes getResourceAsStream resolve from the classpath root. A missing
     * resource gives a null stream, so loadConfig loads nothing and every getter returns its
     * default.
     */
    private static String SITE_PROPERTIES = "/sync-sites-actions/site_sync.properties";
    private static String DISTRIBUTION_OPTION = "distributionOption";
    private static String DISTRIBUTION_SITE_ALERT_DELAY_PERIOD = "distributionSiteAlertDelayPeriod";
    private static String TRACKING_SITE_ALERT_DELAY_PERIOD = "trackingSiteAlertDelayPeriod"; 
    private static String TEMPLATE_NAME = "distTemplateName";
    
    /**
     * Static, so all instances share the loaded keys, and a later load into it overwrites keys
     * that the new stream redefines.
     */
    private static Properties config = new Properties();
    /**
     * The stream is opened once per instance and closed after the first load call reads it; later
     * calls skip loading and rely on values already held in the static config.
     */
    private InputStream stream = getClass().getResourceAsStream(SITE_PROPERTIES);
    private static final Logger logger = Logger.getLogger(ConfigReader.class);
    private static ConfigReader _instance;
  
    public synchronized static ConfigReader getInstance()
    {
        // The lazy check runs inside a synchronized static method, so two threads cannot each
        // build an instance.
        if( _instance == null )
        {
            _instance = new ConfigReader();
        }

        return _instance;
    }

    private synchronized void loadConfig() throws IOException {
        // A null stream means the load already ran or the resource was absent.
        if (stream != null) {
            try {
                config.load(stream);
            } finally {
                // Closing and nulling in finally means a failed load is not retried, and getters
                // see only the keys read before the failure.
                stream.close();
                stream = null;
            }
        }
    }

    public DistributionOption getDistributionOption() {
        // A missing key makes getProperty return null and trim throw; an unknown name makes
        // valueOf throw. Both are caught, so IMMEDIATE comes back.
        DistributionOption distOption = DistributionOption.IMMEDIATE;
        try {
            loadConfig();
            
            distOption = DistributionOption.valueOf(config.getProperty(DISTRIBUTION_OPTION).trim());
        } catch (Exception e) {
           logger.debug("Error while reading distribution option: ", e);
        }
        return distOption;
    }
    
    public Integer getDistributionSiteAlertDelayPeriod() {
        // Non-numeric text throws NumberFormatException, which is caught, so the result stays 60.
        Integer delay = 60;
        try {
            loadConfig();
            delay = Integer.valueOf(config.getProperty(DISTRIBUTION_SITE_ALERT_DELAY_PERIOD).trim());
        } catch (Exception e) {
           logger.debug("Error while reading distribution site alert delay period: ", e);
        }
        return delay;
    }

    public Integer getTrackingSiteAlertDelayPeriod() {
        Integer delay = 60;
        try {
            loadConfig();
            delay = Integer.valueOf(config.getProperty(TRACKING_SITE_ALERT_DELAY_PERIOD).trim());
        } catch (Exception e) {
           logger.debug("Error while reading tracking site alert delay period: ", e);
        }
        return delay;
    }
    
    public String getTemplateName() {
        // A missing key keeps the empty string.
        String templateName = "";
        try {
            loadConfig();
            templateName = config.getProperty(TEMPLATE_NAME).trim();
        } catch (Exception e) {
           logger.debug("Error while reading template name: ", e);
        }
        return templateName;
    }
}
