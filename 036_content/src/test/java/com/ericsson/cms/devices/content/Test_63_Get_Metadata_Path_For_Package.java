/*
 * Checks that the operation reached through SoapCaller under UID 01CM63 returns an error instead
 * of a metadataPath when packageFolderPath is empty or is a bare string such as abcd1234. A
 * UtilApi instance is created and later cleared, but no title is set up, so class teardown deletes
 * nothing. Each test sends a fresh params map holding only packageFolderPath. It then expects an
 * error-message and no metadataPath.
 */
package com.ericsson.cms.devices.content;

import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.MessageKeyImpl;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class Test_63_Get_Metadata_Path_For_Package  {

	static SoapCaller soapCaller;
	/**
	 * Origin value for the shared message key; it is the same value Test_61 uses.
	 */
	static String msgOrigin = new String("171381");
	static MessageKeyImpl messageKey;
	static IMessageKey messageOrigin;
	static UtilApi utilApi;
	
	Map <String, String> params;
	Map <String, Object> response;
	
	private static final String UID = "01CM63";
	private static Logger logger;
	
	static{
		logger = Logger.getLogger(Test_63_Get_Metadata_Path_For_Package.class);
	}

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		soapCaller = new SoapCaller();
		messageKey = new MessageKeyImpl(msgOrigin);
		messageOrigin = messageKey;
		utilApi = new UtilApi();
	}

	@Before
	public void setUp() throws Exception {
		params = new HashMap <String, String>();
		response = new HashMap <String, Object>();
	}

	@After
	public void tearDown() throws Exception {
		params = null;
		response = null;
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		utilApi = null;
		soapCaller = null;
		messageKey = null;
		messageOrigin = null;
	}

	@Test
	public void testEmptyPackageFolderPath() throws Exception {
	
		// An empty string, so the key is present but carries no folder.
		params.put("packageFolderPath", "");
		logger.debug("Test_63_Get_Metadata_Path_For_Package testEmptyPackageFolderPath Request Params");
		logger.debug("Package Folder Path -> "+params.get("packageFolderPath"));
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_63_Get_Metadata_Path_For_Package testEmptyPackageFolderPath - Metadata Path : "
				+ response.get("metadataPath"));
		logger.debug("Test_63_Get_Metadata_Path_For_Package testEmptyPackageFolderPath - Error Message : "
				+ response.get("error-message"));
		// Both checks together require a refusal: no path came back and an error message did.
		Assert.assertNull(response.get("metadataPath"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
	@Test
	public void testInvalidPackageFolderPath() throws Exception {
	
		// A short string with no slash, so it cannot name an absolute folder the way the other
		// tests' paths do.
		params.put("packageFolderPath", "abcd1234");
		logger.debug("Test_63_Get_Metadata_Path_For_Package testInvalidPackageFolderPath Request Params");
		logger.debug("Package Folder Path -> "+params.get("packageFolderPath"));
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_63_Get_Metadata_Path_For_Package testInvalidPackageFolderPath - Metadata Path : "
				+ response.get("metadataPath"));
		logger.debug("Test_63_Get_Metadata_Path_For_Package testInvalidPackageFolderPath - Error Message : "
				+ response.get("error-message"));
		Assert.assertNull(response.get("metadataPath"));
		Assert.assertNotNull(response.get("error-message"));
	}
}
