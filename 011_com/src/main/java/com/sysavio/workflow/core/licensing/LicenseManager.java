/*
 * Resolves license values on demand. Each getObject call reloads the XML configuration resource,
 * creates the reader class it names into the static licenseReader, asks that reader for a
 * LicenseKey with the fixed password, and looks the requested key up in the key's map.
 * isExpirationDateValid builds on getObject and turns every failure, including an expired date,
 * into false. Because licenseReader is static, all instances share whichever reader was loaded
 * last.
 */
package com.sysavio.workflow.core.licensing;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class LicenseManager {

    /** The reader used to obtain the license key. */
    private static ILicenseReader licenseReader;
   
    private static final String CONFIG_PROPERTIES_FILE_PATH = "com/sysavio/workflow/core/licensing/license-config.properties";

	private static final String CLASS_NAME = "className";
	
	/**
	 * LicenseGenerator passes this same value to its generator.
	 */
	private static final String PASSWORD = "CHANGE_ME_LICENSE_PASSWORD";
	
	private static final String EXPIRATION_DATE = "expirationDate";

	private static Logger logger = Logger.getLogger(LicenseManager.class);
	
	/**
	 * Returns a new instance on each call; the only state, the reader, is held statically.
	 */
	public static LicenseManager getInstance() {
		LicenseManager licManager = new LicenseManager();
        return licManager;
	}
	
	private LicenseManager(){
	}
	
 	/**
     * Initializes the license reader from the configuration file.
     * @throws InvalidLicenseException
     */
	private void init() throws InvalidLicenseException{
		// getResourceAsStream returns null when the resource is absent, and loadFromXML then
		// throws. The catch below wraps that failure, and also the RuntimeException for a blank
		// class name, as InvalidLicenseException.
		InputStream inStream = getClass().getClassLoader().getResourceAsStream(
				CONFIG_PROPERTIES_FILE_PATH);
		Properties prop = new Properties();
		try {
			prop.loadFromXML(inStream);
	    	String className = prop.getProperty(CLASS_NAME);
	    	if (className == null || className.trim().length() == 0)
	    		throw new RuntimeException("The name of the license manager reader class file is not specified in " + CONFIG_PROPERTIES_FILE_PATH);	
	    		
	    	Class clazz = Class.forName(className);
	    	// The named class needs a public no-argument constructor and must implement
	    	// ILicenseReader. Otherwise instantiation or the cast fails and is wrapped below.
	    	licenseReader = (ILicenseReader) clazz.newInstance();
		}
		catch(Exception e){
			throw new InvalidLicenseException("Exception during initialization ", e);
		}
	}
	
    /**
     * Gets the licenseKey.
     * @return The licenseKey.
     * @throws InvalidLicenseException
     */
	private LicenseKey getLicenseKey() throws InvalidLicenseException {
		LicenseKey licenseKey = null;
        // Relies on init having set licenseReader; getObject ensures this by calling init first.
        licenseKey = licenseReader.getLicense(PASSWORD);			
        return licenseKey;		
	}
	
	
    /**
     * Gets the license.
     * @param keyValue The key to look up the license.
     * @return The license.
     * @throws InvalidLicenseException
     */
	public String getObject(String keyValue) throws InvalidLicenseException{
		// The reader is recreated on every lookup, so the license is read afresh for each call.
		init();
		LicenseKey licenseKey = getLicenseKey();
		
		String result = null;
       if(licenseKey != null ){
			Map<String, String> licenseMap = licenseKey.getLicenseMap();
			// A key absent from the map yields null.
			result = (String)licenseMap.get(keyValue);
		}
        return result;
	}
	
	/**
	 * Compare given expiration date with current date.
	 *
	 */
	public boolean isExpirationDateValid() {
		boolean result = false;
		
		try
		{
			String dateString = getObject(EXPIRATION_DATE);
			SimpleDateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd");
			Date licenseDate = null; 
			// A missing or empty expirationDate leaves licenseDate null, so the license never
			// expires and the method returns true.
			if (dateString != null && dateString.length() > 0) {
				licenseDate = dfDate.parse(dateString);
				logger.debug("License date: " + licenseDate);
			}
			Date currentDate = new Date();
			// The parsed date is midnight at the start of that day. Any moment after it, including
			// later on the named day itself, counts as expired. Throwing here routes to the catch,
			// which returns false.
			if (licenseDate != null && currentDate.after(licenseDate)) {
				throw new InvalidLicenseException("License date has expired on " + licenseDate);
			}
		}
		catch(Exception e){
			logger.error("Exception while checking the license: ",e);
			return false;
		}
		result = true;
		return result;	
	}
}
