/*
 * Singleton that reads values from a properties file whose path is the product directory, taken
 * from a system property, followed by a fixed resource path. getProperty asks the inner loader for
 * the Properties and looks up the key; a load failure returns an empty string, while a missing key
 * returns null.
 */
package com.sysavio.workflow.device.generic.metadata.util;

import com.ericsson.cms.prepack.common.util.ObjectLoadingException;
import com.ericsson.cms.prepack.common.util.PropertiesFileLoader;

import java.io.File;
import java.util.Properties;

public class SpecMappingProperties {

    private static String productDir = System.getProperty("com.sysavio.cms.product.dir");

    private static String resourcePath = "/workflow/plugins/subsystems/generic-metadata-parser/resources";

    /**
     * Fixed at class load; if the system property is unset, concatenation gives a path starting
     * with "null".
     */
    private static String DEFAULT_PROPERTIES_PROPERTIES_FILE = productDir + resourcePath +
            "/properties/SpecMapping.properties";

    private PropertiesFileLoader delegateLoader = new DelegatePropertiesLoder();

    private static SpecMappingProperties instance = new SpecMappingProperties();

    public static String SPECIFICATION_NAME = "specification.name";

    public static String ROOT_ELEMENT_NAME = "root.element.name";
    private SpecMappingProperties() {
    }

    public static SpecMappingProperties getInstance() {
        return instance;    
    }

    public String getProperty(String name) {
        try {
            Properties pops = delegateLoader.getObject();
            return pops.getProperty(name);
        } catch (ObjectLoadingException e) {
            // unreadable properties file: fall back to an empty value
        }
        return "";
    }

    private class DelegatePropertiesLoder extends PropertiesFileLoader {
        /**
         * Supplies the file that the inherited loader reads.
         */
        protected File getFile() {
            return new File(DEFAULT_PROPERTIES_PROPERTIES_FILE);
        }
    }
}
