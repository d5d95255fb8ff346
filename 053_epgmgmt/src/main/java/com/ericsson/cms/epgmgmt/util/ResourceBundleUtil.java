package com.ericsson.cms.epgmgmt.util;

import com.google.common.base.Strings;

import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;

/**
 * Used to load resource (properties) file. You can load a properties file with {@code ResourceBundleUtil.getString()}.
 * 
 * 
 */
public final class ResourceBundleUtil {

    /**
     * Loaded once when the class initialises. A missing "job_error" bundle makes that
     * initialisation fail.
     */
    private static ResourceBundle resource = ResourceBundle.getBundle("job_error");

    private ResourceBundleUtil() {
        // No need to initiate this class.
    }

    /**
     * Check whether the resource bundle contains key.
     * 
     * @param key - name to check.
     * @return {@code true} if contains, otherwise {@code false}.
     */
    public static boolean containsKey(String key) {
        return resource.containsKey(key);
    }

    /**
     * Get the value by specified key.
     * 
     * @param key name to get
     * @return value bound by the specified key, or {@code null} if key is {@code null}
     * @throws java.util.MissingResourceException if the given key hasn't set with any value.
     */
    public static String getString(String key) {
        return key != null ? resource.getString(key) : null;
    }

    /**
     * Get the value by specified key.
     * 
     * @param key name to get
     * @param defaultValue value to return if key is empty or the value is blank.
     * @return value bound by the specified key
     * @throws java.util.MissingResourceException if the given key hasn't set with any value.
     */
    public static String getString(String key, String defaultValue) {
        // A null or empty key returns the default without a lookup. A key that is absent from the
        // bundle still throws.
        if (Strings.isNullOrEmpty(key)) {
            return defaultValue;
        }
        String value = resource.getString(key);
        return StringUtils.isBlank(value) ? defaultValue : value;
    }

}
