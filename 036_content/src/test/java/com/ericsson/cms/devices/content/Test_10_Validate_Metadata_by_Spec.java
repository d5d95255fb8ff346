/*
 * Checks that the call identified by UID reports an error for a bad "filepath". One test sends an
 * empty path and the other the plain string "abcd1234". Only "error-message" is asserted; no other
 * response key is read. The shared state is just the SoapCaller and the message origin, set up
 * once for the class.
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

public class Test_10_Validate_Metadata_by_Spec {

	
	static SoapCaller soapCaller;	
	static String msgOrigin = "171219";
	static MessageKeyImpl messageKey;
	static IMessageKey messageOrigin;
	Map<String,String> params;
	Map<String,Object> response;
	
	/**
	 * First argument of both invokeApi calls in this class.
	 */
	private static final String UID = "01CM10";
	private static Logger logger = Logger.getLogger(Test_10_Validate_Metadata_by_Spec.class);

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		soapCaller = new SoapCaller();
		messageKey = new MessageKeyImpl(msgOrigin); 
		messageOrigin = messageKey;
	}

	@Before
	public void setUp() throws Exception {
		params = new HashMap<>();
		response = new HashMap<>();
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



	@Test
	public void testEmptyFilepath() throws Exception{
		// Single-entry request: "filepath" is the only parameter sent.
		params.put("filepath","");

		logger.debug("Test_10_Validate_Metadata_by_Spec testEmptyFilePath Request Params");
		logger.debug("FilePath -> " + params.get("filepath"));
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_10_Validate_Metadata_by_Spec testEmptyFilepath - Error Message : " + response.get("error-message"));
		// The test passes as long as "error-message" is present, whatever else the response holds.
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testInvalidFilepath() throws Exception{
		// Non-empty value, so a check that only rejects empty strings is not enough for this test
		// to pass.
		params.put("filepath","abcd1234");

		logger.debug("Test_10_Validate_Metadata_by_Spec testEmptyFilePath Request Params");
		logger.debug("FilePath -> " + params.get("filepath"));
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_10_Validate_Metadata_by_Spec testInvalidFilepath - Error Message : " + response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}

}
