package com.ericsson.cms.sites.monitoring.config;

import java.io.File;
import java.util.Properties;
import java.util.regex.Pattern;

public class ConfigUtils {

  /**
   * This accepts "0" or any number without a leading zero, such as "120", but not "007" or "-5".
   * Because of the alternation, "0abc" also matches.
   */
  public static final String VALID_POSITIVE_NUMBER_FORMAT = "^(0)|([1-9]\\d*)$";
  public static final Pattern VALID_POSITIVE_NUMBER_PATTERN = Pattern.compile(VALID_POSITIVE_NUMBER_FORMAT);
 
    /**
     * @param value polling interval string 
     * @return long value of given string of positive number
     * @throws ConfigurationException 
     */
  public static long parseLong(String value) throws ConfigurationException {
      // A null value throws NullPointerException here, and an empty string fails the pattern, so
      // the fallback to 0 below is never reached. Values beyond the range of long still match the
      // pattern and make Long.parseLong throw NumberFormatException.
      if (!VALID_POSITIVE_NUMBER_PATTERN.matcher(value).matches()) {
        String msg = String.format("The value '%s' is is not a valid Long", value);
        throw new ConfigurationException(msg);
      }

      return (value != null && !value.isEmpty()) ? Long.parseLong(value) : 0;
  }

  /**
   * @param value string of positive number 
   * @return value int value of given string value
   * @throws ConfigurationException 
   */
  public static int parseInt(String value) throws ConfigurationException {
    // As in parseLong, and values above 2147483647 make Integer.parseInt throw
    // NumberFormatException.
    if (!VALID_POSITIVE_NUMBER_PATTERN.matcher(value).matches()) {
      String msg = String.format("The value '%s' is is not a valid Integer", value);
      throw new ConfigurationException(msg);
    }

    return (value != null && !value.isEmpty()) ? Integer.parseInt(value) : 0;
  }
  
  /** 
   * @param properties property object which to be checked
   * @param key string of key to be validate the value in the properties object.
   * @throws ConfigurationException 
   */
  public static void validatePropertyNotEmpty(Properties properties, String key) throws ConfigurationException {
    String value = properties.getProperty(key);
    if(value == null || value.isEmpty()) {
      String msg = String.format("Property: %s is empty", key);
      throw new ConfigurationException(msg);
    }
  }
  
  /** 
   * @param properties property object which to be checked
   * @param key string of key to be validate the value in the properties object.
   * @throws ConfigurationException the path is not an existing directory.
   */
  public static void validateFolderExists(Properties properties, String key) throws ConfigurationException {
    String value = properties.getProperty(key);
    // A missing property gives a null value, and new File(null) throws NullPointerException rather
    // than ConfigurationException.
    File dir = new File(value);
    if(!dir.isDirectory()) {
      String msg = String.format("The directory Path: %s does not exist.", value);
      throw new ConfigurationException(msg);
    }
  }
}
