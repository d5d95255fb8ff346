/*
 * Reads one named setting from the job properties file in the product directory's conf/pmm folder,
 * opening and parsing the file again on every call, so edits take effect without a restart.
 */
package com.ericsson.cms.scheduler.conf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class JobProperties
{
    public static String RECOVER_ALL_JOBS = "recoverAllJobs";

	private static final Logger logger = Logger.getLogger(JobProperties.class);
    private static String CONFIG_FILE = "job.properties";
    private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
    private static final String PMM_CONFIG_DIR = "pmm";

    /**
     * @param propertyName Property name
     * @return property value, or null if the file cannot be read
     */
    public static String getProperty(String propertyName)
    {
        try
        {
            // If the product-directory system property is unset, string concatenation makes the
            // path begin with the text "null".
            String dir = System.getProperty(PRODUCT_DIR) + File.separator + "conf";            
            String filename = dir + File.separator + PMM_CONFIG_DIR + File.separator +
                CONFIG_FILE;
            Properties props = new Properties();
            // Try-with-resources closes the stream even when loading throws.
            try (FileInputStream in = new FileInputStream(new File(filename)))
            {
                props.load(in);
            }
            // A key absent from the file also yields null.
            return props.getProperty(propertyName);
        }
        catch (IOException e)
        {
            String errorMsg = "Error while getting property: " + propertyName;
			logger.error(errorMsg, e);
            // Callers cannot tell an unreadable file from a missing key, since both return null.
            return null;
        }
    }
}
