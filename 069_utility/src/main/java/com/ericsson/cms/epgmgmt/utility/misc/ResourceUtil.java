package com.ericsson.cms.epgmgmt.utility.misc;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for manipulating resources.
 */
public class ResourceUtil {

    private static Logger logger = LoggerFactory.getLogger(ResourceUtil.class);

    /**
     * Get resource as stream without caching.
     *
     * @param cl   the class loader.
     * @param name the resource name.
     * @return the input stream.
     */
    public static InputStream getNonCacheResourceAsStream(ClassLoader cl, String name) {
        try {
            URL url = cl.getResource(name);
            URLConnection conn = url.openConnection();
            // Skip URL caching so each call reads the resource's current content.
            conn.setUseCaches(false);
            return conn.getInputStream();
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
            return null;
        }
    }
}
