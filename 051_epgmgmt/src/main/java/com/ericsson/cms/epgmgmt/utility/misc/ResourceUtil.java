package com.ericsson.cms.epgmgmt.utility.misc;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceUtil {

    private static Logger logger = LoggerFactory.getLogger(ResourceUtil.class);

    private ResourceUtil() {
    }

    /**
     * Open specific resource in ClassLoader without using caches.
     * @param cl classloader
     * @param name resource path
     * @return input stream of resource, null on failure
     */
    public static InputStream getNonCacheResourceAsStream(ClassLoader cl, String name) {
        try {
            // A missing resource gives a null URL. The resulting NullPointerException is caught
            // below, so this method returns null.
            URL url = cl.getResource(name);
            URLConnection conn = url.openConnection();
            // Disables URL connection caching so each call reads the resource afresh rather than a
            // cached jar.
            conn.setUseCaches(false);
            return conn.getInputStream();
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Read resource file as stream.
     * @param clazz
     * @param path
     * @return file stream
     */
    public static InputStream getResourceAsFileStream(Class clazz, String path) {
        // A path without a leading "/" is resolved against clazz's package.
        return clazz.getResourceAsStream(path);
    }

    /**
     * Open a file in class path.
     * @param path class relative path
     * @return File instance
     */
    public static File getClasspathFile(String path) {
        ClassLoader classLoader = ResourceUtil.class.getClassLoader();
        // A missing resource throws NullPointerException. URL.getFile keeps percent escapes such
        // as "%20", and a resource inside a jar does not map to an existing file.
        File file = new File(classLoader.getResource(path).getFile());
        return file;
    }
}
