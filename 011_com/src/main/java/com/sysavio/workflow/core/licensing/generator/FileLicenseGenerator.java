/*
 * Encrypts a plain license file into licensekey.lic, with both files under the product directory's
 * conf/workflow folder. setFileName fixes the input path and must run before generateAndSave,
 * which reads licenseKeyFilePath as set there. The output name matches the one FileLicenseReader
 * asks for.
 */
package com.sysavio.workflow.core.licensing.generator;

import com.sysavio.workflow.util.encryption.EncryptionUtil;

import java.io.File;

public class FileLicenseGenerator implements ILicenseGenerator {
	
	private String licenseKeyFilePath;
	private static final String ENCRYPTED_FILE_NAME = "licensekey.lic";

	/**
	 * Requires the com.sysavio.cms.product.dir system property, e.g. /opt/cms gives
	 * /opt/cms/conf/workflow.
	 */
	private String getConfigPath() throws LicenseNotGeneratedException
	{
		String root = System.getProperty("com.sysavio.cms.product.dir");
		if (root == null || root.trim().length() == 0)
			throw new LicenseNotGeneratedException("com.sysavio.cms.product.dir not specified in VM arguments");
		String configPath = root + File.separator +"conf"+ File.separator +"workflow";
		return configPath;
	}
	public void setFileName(String fileName) throws LicenseNotGeneratedException{
		String configPath = getConfigPath();
		String filePath = null;
		
		// Both parts are trimmed, so a configured name with surrounding spaces still resolves. A
		// null fileName throws NullPointerException here.
		filePath = configPath.trim() + File.separator + fileName.trim();
		
		licenseKeyFilePath = filePath; 
	}
	
	/**
	 * Generates license key for a given password.
	 */	
	@Override
	public void generateAndSave(String password) throws LicenseNotGeneratedException {

		EncryptionUtil encUtil = new EncryptionUtil();
		
		String configPath = getConfigPath();
		
		String encrFilePath = configPath.trim() + File.separator + ENCRYPTED_FILE_NAME;
		// The system property is read again here, so changing it between setFileName and this call
		// puts the input and output in different directories.
		encUtil.encryptToFile(password, licenseKeyFilePath, encrFilePath);
	}
}
