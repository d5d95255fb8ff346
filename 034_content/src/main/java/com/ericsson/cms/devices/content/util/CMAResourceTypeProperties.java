/*
 * Serves values from ResourceType.properties under the product directory through one lazily
 * created shared instance. Each getProperty call asks the PropertiesFileLoader subclass for the
 * Properties object and reads the named key, and getIntProperty parses that result.
 */
package com.ericsson.cms.devices.content.util;

import com.ericsson.cms.prepack.common.util.ObjectLoadingException;
import com.ericsson.cms.prepack.common.util.PropertiesFileLoader;

import java.io.File;
import java.util.Properties;

public class CMAResourceTypeProperties {
    private static String productDir = System.getProperty("com.sysavio.cms.product.dir");
    private static String resourcePath = "/workflow/plugins/subsystems/content-management-additional/resources";
    /**
     * The path is fixed once, when the class loads, from the product directory system property.
     */
    private static String DEFAULT_PROPERTIES_PROPERTIES_FILE = productDir + resourcePath
            + "/properties/ResourceType.properties";
    private PropertiesFileLoader delegateLoader;
    private static CMAResourceTypeProperties instance = null;
    
    private CMAResourceTypeProperties() {
        delegateLoader = new DelegatePropertiesLoder();
    }

    public static CMAResourceTypeProperties getInstance() {
        // Creation happens under the class lock so concurrent first calls share one instance.
        synchronized (CMAResourceTypeProperties.class) {
            if (instance == null) {
                instance = new CMAResourceTypeProperties();
            }
        }

        return instance;
    }
    
    public String getProperty(String name) {
        try {
            Properties pops = delegateLoader.getObject();
            return pops.getProperty(name);
        } catch (ObjectLoadingException e) {
            // A load failure gives an empty string instead of an exception, while a missing key
            // still gives null.
            return "";
        }
    }
    
    public int getIntProperty(String name) {
        // Both the empty string from a load failure and null for a missing key make parseInt throw
        // NumberFormatException.
        return Integer.parseInt(getProperty(name));
    }

    private class DelegatePropertiesLoder extends PropertiesFileLoader {
        
        @Override
        protected File getFile() {
            return new File(DEFAULT_PROPERTIES_PROPERTIES_FILE);
        }
    }

}
