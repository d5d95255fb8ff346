/*
 * Looks up a named property in the ResourceType.properties file of the adaptor that a given class
 * was loaded from. getProperty takes the adaptor name from the code source location of the class
 * and builds the file path under the product directory's workflow/plugins/subsystems tree. It
 * keeps one PropertiesFileLoader per adaptor name in a static synchronized map, so later calls
 * reuse it. The class is used through the lazily created singleton from getInstance.
 */
package com.ericsson.cms.prepack.common.properties.util;

import com.ericsson.cms.prepack.common.util.ObjectLoadingException;
import com.ericsson.cms.prepack.common.util.PropertiesFileLoader;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.File;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * the common cache for the resource type properties file of each adaptor
 * 
 * FIXME: the cache size is not limited here
 * 
 *
 */

public class CommonResourceTypeProperties{
		
	/**
	 * The logger.
	 */
	protected Logger logger = new TitleWoContextLogger(Logger.getLogger(CommonResourceTypeProperties.class));
	/**
	 * Product directory.
	 */
	protected static String productDir = System.getProperty("com.sysavio.cms.product.dir");
	/**
	 * Adaptor root directory.
	 */
	protected static String adaptorRootDir = productDir + "/workflow/plugins/subsystems/";
	/**
	 * Properties directory.
	 */	
	protected static String propertiesDirectoryName = "/resources/properties/";
	/**
	 * Properties file name.
	 */		
	protected static String propertiesFileName = "ResourceType.properties";
	/**
	 * The cache
	 */
	private static Map<String, PropertiesFileLoader> cache = Collections.synchronizedMap(new HashMap<String, PropertiesFileLoader>());	
	private static CommonResourceTypeProperties instance;
	
	private CommonResourceTypeProperties(){}
	
	public static CommonResourceTypeProperties getInstance(){
		// Locks on the class object so that concurrent first calls create only one instance.
		synchronized (CommonResourceTypeProperties.class) {
			if (instance == null)
				instance = new CommonResourceTypeProperties();
		}
		return instance;
	}
	
	public String getProperty(Class clazz, String name){
		 
		 try{
			 
			 //get adaptor runtime folder name
			 String classLocation = clazz.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
			 File classLocationFile = new File(classLocation);
			 // E.g. a code source of /opt/p/workflow/plugins/subsystems/foo/foo.jar gives the name
			 // foo, and the path ends in
			 // subsystems/foo/resources/properties/ResourceType.properties.
			 String adaptorDirName = classLocationFile.getParentFile().getName();
			 String propertiesFileFullPath = adaptorRootDir + adaptorDirName + propertiesDirectoryName + propertiesFileName;
			 
			 logger.debug("Properties file path: " + propertiesFileFullPath);
			 
			 final File resourceTypeProperties = new File(propertiesFileFullPath);
			 
			 if(!resourceTypeProperties.exists())
			 {
				 logger.warn("Properties file path: " + propertiesFileFullPath + " does not exist!");
				 
				 return "";
			 }
			 
			 PropertiesFileLoader delegateLoader;
			 // The loader is keyed by adaptor name and captures the file object of the call that
			 // created it; later calls with the same name reuse it.
			 if(cache.get(adaptorDirName)==null){
				 delegateLoader = new PropertiesFileLoader() {
						@Override
						protected File getFile() {
							return resourceTypeProperties;
						}
				 };
				 logger.debug(adaptorDirName + " cache not exist!");
				 cache.put(adaptorDirName, delegateLoader);
			 }else{
				 logger.debug(adaptorDirName + " cache exist!");
				 delegateLoader = cache.get(adaptorDirName); 
			 }
			 
			  Properties pops = delegateLoader.getObject();
			  
			  // Returns null, not an empty string, when the file has no such key; a missing file
			  // or a load error gives an empty string instead.
			  return pops.getProperty(name);	    
	          
		 }
		 catch(ObjectLoadingException | URISyntaxException e) {
			 logger.error(e.getMessage(), e);	 
		 }
				  	  
		 return "";  
	  } 
}
