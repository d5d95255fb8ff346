/*
 * Properties loaded from a file path or class-path resource, with lookup helpers. The helpers
 * either throw on a missing or malformed value, or fall back to a caller's default.
 */
package com.ericsson.cms.neptune.cluster.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * <code>AdvancedProperties</code> extends the features provided by
 * <code>(@link Properties)</code> to include loading settings directly
 * from a file or the class path.
 *
 */
public class AdvancedProperties extends Properties {
    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = Logger.getLogger(AdvancedProperties.class);

    public AdvancedProperties() {
        super();
    }
    
    /**
     * Any failure, such as a missing file or bad content, is logged at debug level and returns
     * false.
     */
    public boolean loadFromFile(String fileName) {
        try (FileInputStream in = new FileInputStream(fileName)) {
            // The stream is closed when loading ends.
            load(in);
            return true;
        } catch (Exception ex) {
            LOGGER.debug(ex);
        }

        return false;
    }
    
    public boolean loadFromClassPath(String path) {
        // ClassLoader resource names take no leading slash, so "/conf/a.properties" becomes
        // "conf/a.properties".
        if ( path.startsWith("/") ) {
            path = path.substring(1);
        }
        
        InputStream is = getClass().getClassLoader().getResourceAsStream(path);
        
        // A missing resource returns false without logging.
        if (is == null) {
            return false;
        }
        
        try (InputStream in = is) {
            load(in);
            return true;
        } catch (Exception ex) {
            LOGGER.debug(ex);
        }
        
        return false;
    }
    
    public String getString(final String key) {
        if (key == null) {
            throw new IllegalArgumentException("Property key is null");
        }
        
        final String strVal = getProperty(key);
        
        if (strVal == null) {
            throw new IllegalArgumentException("Invalid property key '" + key + "'");
        }
        
        return strVal;
    }

    /**
     * The label appears only in the error message. A missing key throws IllegalArgumentException
     * and an unparsable value throws RuntimeException; " 42 " parses to 42 because it is trimmed.
     */
    public int getInt(String key, String label) {
        final String strVal = getString(key);
        try {
            return Integer.parseInt(strVal.trim());
        } catch (Exception ex) {
            throw new RuntimeException("Invalid " + label + " '" + strVal + "'");
        }
    }
    
    /**
     * The value is not trimmed here, so " 42 " yields the default. A missing key makes parseInt
     * see null and also yields the default.
     */
    public int getInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(getProperty(key));
        } catch (Exception ex) {
            return defaultValue;
        }
    }
}
