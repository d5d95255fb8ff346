package com.ericsson.neptune.usermgmt.ad;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.PostConstruct;

import org.apache.log4j.Logger;

/**
 * maintain a cache of AD properties file and reload file when necessary
 *
 */
public class AdPropertiesCache {

    private static Logger logger = Logger.getLogger(AdPropertiesCache.class);

    private AdPropertiesReader adPropertiesReader;
    /**
     * Holds the file timestamp last loaded; 0 forces the first load for any existing file.
     */
    private AtomicLong lastModified = new AtomicLong(0);
    private Properties properties = new Properties();

    @PostConstruct
    public void init() {
        // ensure file is loaded
        reload();
    }

    private void reload() {
        // File.lastModified returns 0 when the file is missing, so a missing file never triggers a
        // reload.
        long actualLast = adPropertiesReader.getConfigFile().lastModified();
        long recordedlast = lastModified.get();
        if (actualLast <= recordedlast) {
            return;
        }
        //only one thread can actually read the properties file and store;
        if (lastModified.compareAndSet(recordedlast, actualLast)) {
            logger.info("Reloading /opt/sysavio/cms/conf/neptune/ActiveDirectory.properties");
            // Merges into the existing set, so keys removed from the file keep their old values.
            Properties loaded = adPropertiesReader.getProperties();
            if (loaded.isEmpty()) {
                // nothing read, so try again on the next call
                lastModified.compareAndSet(actualLast, recordedlast);
            }
            properties.putAll(loaded);
        }
    }

    public void setAdPropertiesReader(AdPropertiesReader adPropertiesReader) {
        this.adPropertiesReader = adPropertiesReader;
    }

    /**
     * Checks the file timestamp on every call, so edits take effect without a restart.
     */
    public Properties getProperties() {
        reload();
        return properties;
    }

    public String get(String key) {
        return getProperties().getProperty(key);
    }
}
