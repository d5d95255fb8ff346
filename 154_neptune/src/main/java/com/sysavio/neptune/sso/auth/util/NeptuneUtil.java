package com.sysavio.neptune.sso.auth.util;

import java.io.File;

/**
 * Static helpers for locating product folders from a JVM system property; not instantiable.
 */
public class NeptuneUtil {

    private static final String PRODUCT_FOLDER_PROPERTY = "com.sysavio.cms.product.dir";
    private static final String RELATIVE_CONFIG_FOLDER_PATH = "conf/neptune";
    
    private NeptuneUtil(){
    }
    
    /**
     * Gets the absolute path of product folder via system property {@value NeptuneUtil#PRODUCT_FOLDER_PROPERTY}
     * 
     * @return the product folder
     * @throws RuntimeException if product folder property cannot be found
     */
    public static File getProductDirectory() {
    
        // Only the system property is read. An empty value is not rejected and gives a relative
        // path.
        String productPath = System.getProperty(PRODUCT_FOLDER_PROPERTY);
        if (productPath == null) {
            throw new RuntimeException("The product folder path property[" + PRODUCT_FOLDER_PROPERTY
                    + "] is not configured.");
        }
        return new File(productPath);
    }
    
    /**
     * Get the absolute path of folder of Neptune configuration files. The path is relative to CMS Product folder with
     * the format {@code <CMS_PRODUCT_FOLDER>/conf/neptune}
     * 
     * @return the configuration folder
     */
    public static File getNeptuneConfigurationDirectory() {
        // For example, product dir /opt/cms gives /opt/cms/conf/neptune. The folder's existence is
        // not checked.
        return new File(getProductDirectory(), RELATIVE_CONFIG_FOLDER_PATH);
    }

}
