/*
 * Serves file-system lock settings from a properties file whose path is built from a system
 * property when the class loads, or is replaced through the setter. Each lookup goes through the
 * synchronized getProperty, which reads the file on the first call and again whenever the file's
 * modification time is newer than the one recorded.
 */
package com.ericsson.cms.prepack.workflow.lock.properties;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

public class WorkflowLockProperties {
  private static String productDir = System.getProperty("com.sysavio.cms.product.dir");
  private static String resourcePath = "/workflow/plugins/subsystems/filesystem-lock/resources";
  /**
   * Built once when the class initializes, so changing the system property later has no effect;
   * only the setter changes the path.
   */
  private  static String PROPERTIES_FILE = productDir + resourcePath + "/properties/FileSystemLock.properties";
  private static Properties fileSystemLockProperties;
  private static long lastModifed;
  
  public static final String LOCK_FILE_DIR = "lockFileDir";  
  public static final String RELASE_LOCK_TIMER_PERIOD = "releaseLockTimerPeriodMinute";
  public static final String LOCK_MONITOR_INTERVAL_SEC = "lock.monitor.interval";
  public static final String LOCK_RETRY_INTERVAL_SEC = "lock.acquire.retry";
  
  
  public static synchronized String getProperty(String key ) {
    
    try {
      File propertiesFile = getPropertiesFile();
      
      // Reload when nothing is loaded yet or the file changed since the last load
      if ((fileSystemLockProperties == null) || (propertiesFile.lastModified() > lastModifed)) {
        
        loadProperties(propertiesFile);
        lastModifed = propertiesFile.lastModified();
      }
      
    } catch (IOException e) { 
      // A missing or unreadable file surfaces here as an unchecked exception naming the key and
      // path.
      throw new RuntimeException("Error Loading Properties with Key: "  
              + key + " from "  +  PROPERTIES_FILE);
          }
    
    // Returns null when the key is absent from the file.
    return (String) fileSystemLockProperties.get(key);
  }
  
  
  public static Boolean getBooleanProperty(String key ) {
    // Only the exact lowercase text "true" yields true; an absent key, "TRUE" or "yes" gives
    // false.
    return "true".equals(getProperty(key));
  }
  
  
  private static File getPropertiesFile() throws IOException {
    return new File(PROPERTIES_FILE);
  }
  
  private static void loadProperties(File propertiesFile) throws IOException {
    
    // A fresh object replaces the old one, so keys removed from the file do not survive a reload.
    fileSystemLockProperties = new Properties();
    try (FileReader reader = new FileReader(propertiesFile)) {
      fileSystemLockProperties.load(reader);
    }
  }


/**
 * @return the pROPERTIES_FILE
 */
public static String getPROPERTIES_FILE() {
  return PROPERTIES_FILE;
}


/**
 * @param pROPERTIES_FILE the pROPERTIES_FILE to set
 */
public static synchronized void setPROPERTIES_FILE(String pROPERTIES_FILE) {
  // The loaded properties and timestamp are cleared, so the new file is read on the next lookup.
  PROPERTIES_FILE = pROPERTIES_FILE;
  fileSystemLockProperties = null;
  lastModifed = 0;
}

}
