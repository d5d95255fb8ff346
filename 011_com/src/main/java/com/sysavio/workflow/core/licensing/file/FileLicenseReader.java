/*
 * Decrypts the license file from the workflow configuration directory and copies its properties
 * into a LicenseKey. The file is found through the configuration service, opened through
 * EncryptionUtil with the caller's password, and parsed as XML properties. Only the names in
 * LicenseKeyConstants.licenseParams are copied, each into its own map entry.
 */
package com.sysavio.workflow.core.licensing.file;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.workflow.core.licensing.ILicenseReader;
import com.sysavio.workflow.core.licensing.InvalidLicenseException;
import com.sysavio.workflow.core.licensing.LicenseKey;
import com.sysavio.workflow.core.licensing.LicenseKeyConstants;
import com.sysavio.workflow.util.encryption.EncryptionUtil;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class FileLicenseReader implements ILicenseReader {
	
	private static final String WORKFLOW_DIR = "workflow";
	private static final String ENCRYPTED_FILE_NAME = "licensekey.lic";

	private static Logger logger = Logger.getLogger(FileLicenseReader.class);
	
	/**
	 * Reads the encrypted license file and constructs a license key.
	*/
	@Override
	public LicenseKey getLicense(String password)
			throws InvalidLicenseException {

		// The configuration service is looked up under a fixed name on every call, with no
		// caching.
		IConfigurationService configReaderService = (IConfigurationService)
				InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
		File file = configReaderService.getFile(WORKFLOW_DIR, ENCRYPTED_FILE_NAME);
		// A missing file is logged with its absolute path before failing, so the log shows where
		// the file was expected.
		if(!file.exists()){
			logger.error("[Configuration Error] " +ENCRYPTED_FILE_NAME+ " "+ file.getAbsolutePath() +" license file not found");
			throw new InvalidLicenseException("License file not found");
		}
		
		String encrLicenseFilePath = file.getAbsolutePath();
		LicenseKey licenseKey = new LicenseKey();
		EncryptionUtil encUtil = new EncryptionUtil();
		// The password comes straight from the caller; LicenseManager supplies its fixed PASSWORD.
		InputStream cis = encUtil.getEncryptedInputStream(password, encrLicenseFilePath);
               
		Map<String, String> licenseMap = new HashMap<String,String>();
		Properties prop = new Properties();
		try {
			// Any exception while reading or parsing is wrapped as InvalidLicenseException,
			// keeping the original as the cause.
			prop.loadFromXML(cis);
		}
		catch (Exception e) {
			throw new InvalidLicenseException("Could not read properties from the encrypted input stream", e);
		}
		
		// Every listed name gets an entry, and a name the file lacks is stored with a null value,
		// so the map always holds all eight keys.
		for(String param : LicenseKeyConstants.licenseParams){
			String value = prop.getProperty(param);
			licenseMap.put(param, value);
			logger.debug(param + "-" + value);
		}
		licenseKey.setLicenseMap(licenseMap);
	
		return licenseKey;
	}
	
}
