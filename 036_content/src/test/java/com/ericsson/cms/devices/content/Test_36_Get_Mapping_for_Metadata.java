/*
 * Runs negative-input tests against the API named by UID. Each test sends a single metadataPath
 * parameter through soapCaller.invokeApi and requires a non-null "error-message" in the reply. The
 * titleId and assetId reply entries are only logged, never asserted, so a reply that carries them
 * alongside an error still passes. The caller and message key are made once for the class, and
 * params is rebuilt before each test.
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

public class Test_36_Get_Mapping_for_Metadata {

	static SoapCaller soapCaller;
	
	static String msgOrigin = "171219";
	static MessageKeyImpl messageKey;
	/**
	 * Same object as messageKey, typed as the interface that each invokeApi call is given.
	 */
	static IMessageKey messageOrigin;

	Map<String, String> params;
	Map<String, Object> response;
	
	/** Identifier of the API under test */
	private static final String UID = "01CM36";
	private static Logger logger = Logger.getLogger(Test_36_Get_Mapping_for_Metadata.class);

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {

		soapCaller = new SoapCaller();
				
		// Creates the test message key to use with the API
		messageKey = new MessageKeyImpl(msgOrigin);
		messageOrigin = messageKey;

	}

	@Before
	public void setUp() throws Exception {

		// New per test, so only the metadataPath put by the running test is sent.
		params = new HashMap<String, String>();
		response = new HashMap<String, Object>();

	}

	@After
	public void tearDown() throws Exception {

		params = null;
		response = null;

	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {

		soapCaller = null;

		messageKey = null;
		messageOrigin = null;

	}

//////////////////////////////////////
	/// TEST CASES
//////////////////////////////////////

	/**
	 * Testing with empty metadata path
	 * @throws Exception
	 */
	@Test
	public void testEmptyMetadataPath() throws Exception {
		
		// Empty path. The only check is that an error-message comes back.
		params.put("metadataPath", "");

		logger.debug("Test_36_Get_Mapping_for_Metadata testEmptyMetadataPath Request Params");
		logger.debug("metadataPath -> "+params.get("metadataPath"));
		
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		// These keys may be absent; Map.get then returns null and string concatenation prints
		// "null" rather than throwing.
		logger.debug("Test_36_Get_Mapping_for_Metadata testEmptyMetadataPath - TitleId : "+response.get("titleId")+" AssetId : "+response.get("assetId"));
		logger.debug("Test_36_Get_Mapping_for_Metadata testEmptyMetadataPath - Error Message : "+response.get("error-message"));

		Assert.assertNotNull(response.get("error-message"));

	}

	/**
	 * Testing with invalid metadata path
	 * @throws Exception
	 */
	@Test
	public void testInvalidMetadataPath() throws Exception {

		// An arbitrary string used as the path, which must produce an error-message.
		params.put("metadataPath", "abcd1234");

		logger.debug("Test_36_Get_Mapping_for_Metadata testInvalidMetadataPath Request Params");
		logger.debug("metadataPath -> "+params.get("metadataPath"));
		
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_36_Get_Mapping_for_Metadata testInvalidMetadataPath - TitleId : "+response.get("titleId")+" AssetId : "+response.get("assetId"));
		logger.debug("Test_36_Get_Mapping_for_Metadata testInvalidMetadataPath - Error Message : "+response.get("error-message"));
		
		Assert.assertNotNull(response.get("error-message"));

	}

}
