/*
 * Command-line entry point that builds a license file. The constructor reads an XML properties
 * resource that names the generator class and, for FileLicenseGenerator, the input file name. main
 * then calls generateAndSave with the fixed password, the same value LicenseManager passes to its
 * reader.
 */
package com.sysavio.workflow.core.licensing.generator;

import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class LicenseGenerator {

	private ILicenseGenerator licenseGenerator;
	
    private static final String CONFIG_PROPERTIES_FILE_PATH = "com/sysavio/workflow/core/licensing/generator/license-config.properties";

	private static final String FILE_NAME = "fileName";

	private static final String CLASS_NAME = "className";
	
	private static final String PASSWORD = "CHANGE_ME_LICENSE_PASSWORD";

	private static Logger logger = Logger.getLogger(LicenseGenerator.class);
	
	public LicenseGenerator() throws LicenseNotGeneratedException {
		
		InputStream inStream = getClass().getClassLoader().getResourceAsStream(
				CONFIG_PROPERTIES_FILE_PATH);
		Properties prop = new Properties();
		try {
			prop.loadFromXML(inStream);
	    	String className = prop.getProperty(CLASS_NAME);
	    	if (className == null || className.trim().length() == 0)
	    		throw new LicenseNotGeneratedException("The name of the license generator class file is not specified in " + CONFIG_PROPERTIES_FILE_PATH);	
	    		
	    	Class clazz = Class.forName(className);
	    	licenseGenerator = (ILicenseGenerator) clazz.newInstance();
	    	// Only FileLicenseGenerator needs the fileName property; other generator classes are
	    	// created without it.
	    	if(licenseGenerator instanceof FileLicenseGenerator){
	    		String fileName = prop.getProperty(FILE_NAME);
	    		if (fileName == null || fileName.trim().length() == 0)
	    			throw new LicenseNotGeneratedException("The name of the license file is not specified in " + CONFIG_PROPERTIES_FILE_PATH);	
	    		((FileLicenseGenerator)licenseGenerator).setFileName(fileName);
	    	}

		}
		catch(Exception e){
			// Every setup failure, including the LicenseNotGeneratedException thrown above, is
			// logged and swallowed here. The constructor therefore does not throw, and
			// licenseGenerator may remain unset.
			logger.error("Exception while initializing LicenseGenerator: ",e);
		}
		
	}

	public void generateAndSave() throws LicenseNotGeneratedException{

		licenseGenerator.generateAndSave(PASSWORD);
	}
	
	/**
	 * Exceptions other than LicenseNotGeneratedException are not caught here and end the run.
	 */
	public static void main(String [] args){
		
		try {
			LicenseGenerator generator = new LicenseGenerator();
			generator.generateAndSave();
			logger.info("License successfully generated");
		}
		catch(LicenseNotGeneratedException e){
			logger.error("Exception while generating a license: ",e);
		}
		
	}
	
}
