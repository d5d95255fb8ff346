/*
 * Gives one shared, lazily created access point to values from SpecMapping.properties, found under
 * the product directory named by the com.sysavio.cms.product.dir system property. getProperty asks
 * the nested PropertiesFileLoader for the Properties object on each call and looks the key up
 * there.
 */
package com.ericsson.cms.devices.content.util;

import com.ericsson.cms.prepack.common.util.ObjectLoadingException;
import com.ericsson.cms.prepack.common.util.PropertiesFileLoader;

import java.io.File;
import java.util.Properties;

public class SpecMapping{

	private static String productDir =  System.getProperty("com.sysavio.cms.product.dir");
	private static String resourcePath = "/workflow/plugins/subsystems/content-management-additional/resources";
	
	private static String DEFAULT_PROPERTIES_PROPERTIES_FILE = productDir + resourcePath + "/properties/SpecMapping.properties";

	private static SpecMapping instance = null;
	private PropertiesFileLoader delegateLoader;


	private SpecMapping(){
		delegateLoader = new DelegatePropertiesLoder();
	}

	public static SpecMapping getInstance(){
		// Locking on the class lets only one caller create the instance when several arrive at
		// once.
		synchronized (SpecMapping.class) {
			if(instance==null)
				instance = new SpecMapping();
		}
		return instance;
	}


	public String getProperty(String name){
		try {
			Properties pops = delegateLoader.getObject();
			return pops.getProperty(name);

		} catch (ObjectLoadingException e) {
			return "";
		}
	}
	private class DelegatePropertiesLoder extends PropertiesFileLoader{

		@Override
		protected File getFile() {
			return new File(DEFAULT_PROPERTIES_PROPERTIES_FILE);
		}

	}

}
