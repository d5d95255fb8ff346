package com.ericsson.cms.devices.webservices.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Settings of the device adaptor web services, read once from the class path resource
 * /devices-webservices.properties.
 */
public final class PropertiesUtil {

    private static final Logger logger = Logger.getLogger(PropertiesUtil.class);

    private static final String PROPERTIES_FILE = "/devices-webservices.properties";

    /** Each key with this prefix holds one pattern; the keys are read in their sorted order. */
    private static final String IGNORE_EXCEPTION_PATTERN = "ignore.exception.pattern.";

    private static List<Pattern> ignoreExceptionPatterns;

    private PropertiesUtil() {
    }

    /**
     * @return the patterns of the exception messages that a handler may ignore when the request
     *         asks it to (IgnoreError); empty when none are set
     */
    public static synchronized List<Pattern> getIgnoreExceptionPatterns() {
        if (ignoreExceptionPatterns == null) {
            Properties properties = load();
            List<Pattern> patterns = new ArrayList<Pattern>();
            for (String key : new TreeSet<String>(properties.stringPropertyNames())) {
                if (key.startsWith(IGNORE_EXCEPTION_PATTERN)) {
                    patterns.add(Pattern.compile(properties.getProperty(key).trim()));
                }
            }
            ignoreExceptionPatterns = Collections.unmodifiableList(patterns);
        }
        return ignoreExceptionPatterns;
    }

    private static Properties load() {
        Properties properties = new Properties();
        InputStream in = PropertiesUtil.class.getResourceAsStream(PROPERTIES_FILE);
        if (in == null) {
            logger.warn(PROPERTIES_FILE + " not found, no settings");
            return properties;
        }
        try {
            properties.load(in);
        } catch (IOException e) {
            logger.error("Failed to read " + PROPERTIES_FILE, e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // read already
            }
        }
        return properties;
    }
}
