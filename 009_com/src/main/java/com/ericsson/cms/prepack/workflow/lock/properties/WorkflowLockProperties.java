/*
 * Serves string lookups from one properties file under the product directory and reloads it lazily
 * when the file changes. getProperty checks the file's modification time on each call and reloads
 * when nothing is cached or the file is newer than the last load. setPROPERTIES_FILE swaps the
 * path and clears the cache, so the next lookup reads the new file. Both share static state under
 * the class lock, and getBooleanProperty reads its value through getProperty.
 */
package com.ericsson.cms.prepack.workflow.lock.properties;

import com.ericsson.cms.prepack.workflow.lock.entity.FileSystemLockException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

/**
 * This class Loads the Properties for FileSystem
 * 
 * 
 */
public class WorkflowLockProperties {

    private static String productDir = System.getProperty("com.sysavio.cms.product.dir");

    private static String resourcePath = "/workflow/plugins/subsystems/filesystem-lock/resources";

    /**
     * Built once at class load; if the product dir system property is unset, string concatenation
     * makes the path start with the text null.
     */
    private static String PROPERTIES_FILE = productDir + 
            resourcePath+"/properties/FileSystemLock.properties";

    private static Properties fileSystemLockProperties;

    private static long lastModifed;

    public final static String LOCK_FILE_DIR = "lockFileDir";

    public final static String RELASE_LOCK_TIMER_PERIOD = "releaseLockTimerPeriodMinute";

    public final static String LOCK_MONITOR_INTERVAL_SEC = "lock.monitor.interval";

    public final static String LOCK_RETRY_INTERVAL_SEC = "lock.acquire.retry";

    public final static String METADATA_SPECIFICATION_VERSION = "metadata.specification.version";
    
    public final static String ALIAS = "alias";

    private WorkflowLockProperties() {
    }

    public static synchronized String getProperty(String key) {
        try {

            File propertiesFile = getPropertiesFile();

            // File.lastModified returns 0 for a missing file, so once something is cached a
            // deleted file leaves the cached values in use; with nothing cached, opening the
            // missing file throws and the lookup fails.
            if (fileSystemLockProperties == null || propertiesFile.lastModified() > lastModifed) {
                loadProperties(propertiesFile);
                lastModifed = propertiesFile.lastModified();

            }

        } catch (IOException e) {
            throw new FileSystemLockException("Error Loading Properties with Key: " + key +
                    " from " + PROPERTIES_FILE);
        }
        return (String) fileSystemLockProperties.get(key);
    }

    public static Boolean getBooleanProperty(String key) {
        // Only the exact lowercase text true gives true; a missing key, TRUE or yes all give
        // false, never null.
        return "true".equals(getProperty(key));
    }

    private static File getPropertiesFile() {
        return new File(PROPERTIES_FILE);
    }

    private static void loadProperties(File propertiesFile) throws IOException {

        Properties loaded = new Properties();
        try (FileReader reader = new FileReader(propertiesFile)) {
            loaded.load(reader);
        }
        // The cache is replaced only after a full successful read, so a failed load leaves the
        // earlier values in place.
        fileSystemLockProperties = loaded;

    }

    public static String getPROPERTIES_FILE() {
        return PROPERTIES_FILE;
    }

    /**
     * The new path is used on the next lookup, and that file is always loaded then.
     */
    public static synchronized void setPROPERTIES_FILE(String pROPERTIES_FILE) {
        PROPERTIES_FILE = pROPERTIES_FILE;
        fileSystemLockProperties = null;
    }

}
