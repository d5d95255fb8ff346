/*
 * Loads product metadata from a properties file once after construction and hands out the title
 * and version as a fresh map on each call to getProductInfo; init must run first, since prop stays
 * null until then.
 */
package com.sysavio.neptune;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.annotation.PostConstruct;

import org.apache.log4j.Logger;

public class ProductProperties {
	private static final String PRODUCT_DIR_PARAM = "com.sysavio.cms.product.dir";
	private static final String PRODUCT_PROPERTY_FILENAME = "product.properties";
	public static final String PRODUCT_TITLE = "product.title";
	public static final String PRODUCT_VERSION = "product.version";
	
	private static Logger logger = Logger.getLogger(ProductProperties.class);

	private Properties prop;
	
	@PostConstruct
	public void init() {
		// The directory comes from a JVM system property and falls back to /opt/sysavio/cms, so
		// the default file read is /opt/sysavio/cms/product.properties.
		String filename = System.getProperty(PRODUCT_DIR_PARAM, "/opt/sysavio/cms") + "/" + PRODUCT_PROPERTY_FILENAME;
		prop = new Properties();
		InputStream input = null;

		try {
			input = new FileInputStream(filename);
			prop.load(input);
		} catch (IOException e) {
			// A missing or unreadable file is only logged and leaves prop empty, so both map
			// values become null.
			logger.warn("error when loading from " + filename, e);
		} finally {
			if (input != null) 
				try {
					input.close();
				} catch (IOException e) {
					logger.warn("error when closing stream", e);
				}
		}
	}
	
	public Map<String, String> getProductInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put(PRODUCT_TITLE, prop.getProperty(PRODUCT_TITLE));
		map.put(PRODUCT_VERSION, prop.getProperty(PRODUCT_VERSION));
		
		return map;
	}
}
