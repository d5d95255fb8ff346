/*
 * Reads notification settings from a properties folder on the classpath through one shared reader.
 * The lookup methods create that reader on first use through loadProperties and reuse it
 * afterwards, so no setup call is needed before a lookup. A null resource name is passed on as an
 * empty string. A separate helper opens other files in the same folder as streams without using
 * the reader.
 */
package com.mirovio.cms.device.notification.util;

import com.ericsson.cms.prepack.common.ResourceConfigurationReader;
import com.ericsson.cms.prepack.common.util.ObjectLoadingException;

import java.io.InputStream;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class NotificationProperties {

    public static final String NOTIFICATION_HEADER_X_API_KEY_VALUE = "notification.header.x.api.key.value";
    public static final String NOTIFICATION_HEADER_KEY_VALUE_PREFIX = "notification.header.keyvalue";
    
    public static final String NOTIFICATION_CMS_HOST = "notification.cms.host";
    public static final String NOTIFICATION_TIMEZONE = "notification.timezone";
    
    public static final String ECMS_API_NOTIFICATION = "ecms.api.notification";
    
    public static final String NOTIFICATION_POLICY_RETRY_MAX = "notification.policy.retry.max";
    public static final String NOTIFICATION_POLICY_RETRY_INTERVAL_SECONDS = "notification.policy.retry.interval.seconds";
    
    public static final String WORKORDER_DETAILS_RETRY_MAX = "workorder.details.retry.max";
    public static final String WORKORDER_DETAILS_RETRY_INTERVAL_SECONDS = "workorder.details.retry.interval.seconds";
    
    private static final String PROPERTIES_FOLDER = "/properties";
    private static final String DEFAULT_PROPERTIES_FILE = "Notification.properties";

    /**
     * Stays null until the first getStringProperty or getStringPropertyByPrefix call, then is kept
     * for the life of the class.
     */
    private static ResourceConfigurationReader resourceConfigurationReader = null;

    private NotificationProperties() {
    }

    public static String getStringProperty(String resourceName, String propName) throws ObjectLoadingException {

        if (resourceConfigurationReader == null) {
            loadProperties();
        }

        if (resourceName == null) {
            resourceName = "";
        }

        return resourceConfigurationReader.getResourceProperty(resourceName, propName);
    }

    public static String getStringPropertyWithDefaultValue(String resourceName, String propName, String defaultValue)
            throws ObjectLoadingException {
        String propValue = getStringProperty(resourceName, propName);
        // isBlank treats null, empty and whitespace-only values alike, so a stored value of "  "
        // yields defaultValue.
        if (StringUtils.isBlank(propValue)) {
            return defaultValue;
        } else {
            return propValue;
        }
    }

    public static Map<String, String> getStringPropertyByPrefix(String resourceName, String propName)
            throws ObjectLoadingException {

        if (resourceConfigurationReader == null) {
            loadProperties();
        }

        if (resourceName == null) {
            resourceName = "";
        }

        return resourceConfigurationReader.getResourcePropertyByPrefix(resourceName, propName);
    }

    private static void loadProperties() {

        // getResource returns null when the folder is not on the classpath, so getFile would then
        // throw a NullPointerException; the reader receives the folder's file path, not a stream.
        String propFolderPath = NotificationProperties.class.getResource(PROPERTIES_FOLDER).getFile();
        resourceConfigurationReader = new ResourceConfigurationReader(propFolderPath, DEFAULT_PROPERTIES_FILE);

    }

    public static InputStream getResourceAsStream(String resource) {

        // The leading slash makes the path absolute on the classpath, so "x.json" opens
        // "/properties/x.json"; null is returned when no such resource exists.
        return NotificationProperties.class.getResourceAsStream(PROPERTIES_FOLDER + "/" + resource);
    }
}
