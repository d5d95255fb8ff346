package com.ericsson.cms.mediafirst.util;

import com.ericsson.cms.prepack.common.ResourceConfigurationReader;
import com.ericsson.cms.prepack.common.util.ObjectLoadingException;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.InputStream;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class MediaFirstProperties {
    private static final Logger logger = new TitleWoContextLogger(
            Logger.getLogger(MediaFirstProperties.class));

    private static final String PROPERTIES_FOLDER = "/properties/";
    private static final String DEFAULT_PROPERTIES_FILE = "MediaFirst.properties";

    /** resource configuration reader. */
    private static ResourceConfigurationReader resourceConfigurationReader = null;

    private MediaFirstProperties() {
    }

    /**
     * gets configuration value for given configuration name.
     * 
     * Note: Loads the configuration from default configuration file.
     * 
     * @param resourceName
     *            resource name, null is treated as "".
     * @param propName
     *            configuration name.
     * @return configuration value.
     * @throws ObjectLoadingException
     */
    public static String getStringProperty(String resourceName, final String propName)
            throws ObjectLoadingException {

        // Configuration is loaded lazily on first use, without synchronization.
        if (resourceConfigurationReader == null) {
            loadProperties();
        }
        
        // A null resource name is looked up as "".
        if (resourceName == null) {
            resourceName = "";
        }

        return resourceConfigurationReader.getResourceProperty(resourceName, propName);
    }

    /**
     * @param resourceName
     *            resource name.
     * @param propName
     *            configuration name.
     * @return configuration value as a long, or 0 when it cannot be loaded
     */
    public static long getLongProperty(final String resourceName, final String propName) {
        final String strVal;
        try {
            strVal = getStringProperty(resourceName, propName);
        } catch (final ObjectLoadingException e) {
            logger.error(String.format(
                            "Fail to parse property '%s' as an integer",
                            propName), e);
            return 0;
        }

        // A non-numeric value throws NumberFormatException; only load failures give 0.
        return Long.parseLong(strVal);
    }

    /**
     * loads the configuration from properties folder.
     */
    private static void loadProperties() {
        // The properties folder must be on the classpath as a directory resource, or getResource
        // returns null here.
        final String propFolderPath = MediaFirstProperties.class.getResource(
                PROPERTIES_FOLDER).getFile();
        resourceConfigurationReader = new ResourceConfigurationReader(
                propFolderPath, DEFAULT_PROPERTIES_FILE);
    }
    
    public static InputStream getResourceAsStream(final String resource) {
        return MediaFirstProperties.class.getResourceAsStream(PROPERTIES_FOLDER + resource);
    }
    
    public static String getTenantId(String resourceName) throws ObjectLoadingException {
		return getStringProperty(resourceName, "mediafirst.tv3.tenantId");
	}
    
    public static boolean isDefaultTenant(String mfTenantId) {
    	// Null, empty and "default" in any case all count as the default tenant.
    	return StringUtils.isEmpty(mfTenantId) || "default".equalsIgnoreCase(mfTenantId);
    }
}
