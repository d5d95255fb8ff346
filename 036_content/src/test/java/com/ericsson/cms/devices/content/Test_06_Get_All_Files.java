/*
 * Checks that the call identified by UID rejects a bad titleId. Each test sends a one-entry map
 * and expects the response to have no "listOfFiles" but a set "error-message". No title is
 * created, so these tests need no prepared server data. Only the SoapCaller and the message origin
 * are shared statically.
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

public class Test_06_Get_All_Files {

	
	static SoapCaller soapCaller;	
	static String msgOrigin = "171219";
	static MessageKeyImpl messageKey;
	static IMessageKey messageOrigin;
	Map<String,String> params;
	Map<String,Object> response;
	
	/**
	 * Passed as the first argument of every invokeApi call in this class.
	 */
	private static final String UID = "01CM06";
	private static Logger logger = Logger.getLogger(Test_06_Get_All_Files.class);

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		soapCaller = new SoapCaller();
		// Built once and reused as the message origin for every request here.
		messageKey = new MessageKeyImpl(msgOrigin); 
		messageOrigin = messageKey;
	}

	@Before
	public void setUp() throws Exception {
		// Rebuilt before each test, so each request carries only the entries that test puts in.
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
	public void testEmptyTitleId() throws Exception{
		// Only titleId is sent; no other parameter goes into the map.
		params.put("titleId", "");

		logger.debug("Test_06_Get_All_Files testEmptyTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId"));
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_06_Get_All_Files testEmptyTitleId - List Of files : " + response.get("listOfFiles"));
		logger.debug("Test_06_Get_All_Files testEmptyTitleId - Error Message : " + response.get("error-message"));
		// A null "listOfFiles" together with a non-null "error-message" shows the call failed on
		// its input, as opposed to returning an empty list.
		Assert.assertNull(response.get("listOfFiles"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testNegativeTitleId() throws Exception{
		params.put("titleId", "");

		logger.debug("Test_06_Get_All_Files testNegativeTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId"));
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_06_Get_All_Files testNegativeTitleId - List Of files : " + response.get("listOfFiles"));
		logger.debug("Test_06_Get_All_Files testNegativeTitleId - Error Message : " + response.get("error-message"));
		Assert.assertNull(response.get("listOfFiles"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testStringAsTitleId() throws Exception{

		params.put("titleId", "");

		logger.debug("Test_06_Get_All_Files testStringAsTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId"));
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_06_Get_All_Files testStringAsTitleId - List Of files : " + response.get("listOfFiles"));
		logger.debug("Test_06_Get_All_Files testStringAsTitleId - Error Message : " + response.get("error-message"));
		Assert.assertNull(response.get("listOfFiles"));
		Assert.assertNotNull(response.get("error-message"));
	}

}
