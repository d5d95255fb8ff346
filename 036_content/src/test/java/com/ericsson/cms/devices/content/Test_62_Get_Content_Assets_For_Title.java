/*
 * Checks that the operation reached through SoapCaller under UID 01CM62 rejects a titleId that is
 * empty, negative or not numeric. No title is created, because every request uses an id that
 * cannot name one, so class setup only builds the caller and the message origin. Each test puts a
 * single titleId entry into a fresh params map and sends it. The test then expects the response to
 * carry an error-message and no contentAssetCount.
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

public class Test_62_Get_Content_Assets_For_Title {

	static SoapCaller soapCaller;
	/**
	 * Origin value for the shared message key; it differs from the value used by Test_61 and
	 * Test_63.
	 */
	static String msgOrigin = new String("171219");
	static MessageKeyImpl messageKey;
	static IMessageKey messageOrigin;
	
	/**
	 * Recreated before and cleared after each test; response is replaced by the map that invokeApi
	 * returns.
	 */
	Map <String, String> params;
	Map <String, Object> response;
	
	/**
	 * UID of the get content assets for title operation under test.
	 */
	private static final String UID = "01CM62";
	private static Logger logger;
	
	static{
		logger = Logger.getLogger(Test_62_Get_Content_Assets_For_Title.class);
	}

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		soapCaller = new SoapCaller();
		messageKey = new MessageKeyImpl(msgOrigin);
		// Same object as messageKey, held under the IMessageKey type for the call.
		messageOrigin = messageKey;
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
		soapCaller = null;
		messageKey = null;
		messageOrigin = null;
	}

	@Test
	public void testEmptyTitleId() throws Exception {
		
		// An empty string rather than a missing key, so the parameter is present with no value.
		params.put("titleId","");
		logger.debug("Test_62_Get_Content_Assets_For_Title testEmptyTitleId Request Params");
		logger.debug("TitleID -> "+params.get("titleId"));
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_62_Get_Content_Assets_For_Title testEmptyTitleId - Content Asset Count : "
				+ response.get("contentAssetCount"));
		logger.debug("Test_62_Get_Content_Assets_For_Title testEmptyTitleId - Error Message : "
				+ response.get("error-message"));
		// Only a null count passes; a count of 0 returned beside the error would fail this check.
		Assert.assertNull(response.get("contentAssetCount"));
		Assert.assertNotNull(response.get("error-message"));
	}
	@Test
	public void testNegativeTitleId() throws Exception {
		
		// Numeric but negative, so it reads as an integer and has to be refused on its value.
		params.put("titleId","-1");
		logger.debug("Test_62_Get_Content_Assets_For_Title testNegativeTitleId Request Params");
		logger.debug("TitleID -> "+params.get("titleId"));
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_62_Get_Content_Assets_For_Title testNegativeTitleId - Content Asset Count : "
				+ response.get("contentAssetCount"));
		logger.debug("Test_62_Get_Content_Assets_For_Title testNegativeTitleId - Error Message : "
				+ response.get("error-message"));
		Assert.assertNull(response.get("contentAssetCount"));
		Assert.assertNotNull(response.get("error-message"));
	}
	@Test
	public void testStringAsTitleId() throws Exception {
		// Letters only, so it cannot be read as an integer id at all.
		params.put("titleId","abcd");
		logger.debug("Test_62_Get_Content_Assets_For_Title testStringAsTitleId Request Params");
		logger.debug("TitleID -> "+params.get("titleId"));
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_62_Get_Content_Assets_For_Title testStringAsTitleId - Content Asset Count : "
				+ response.get("contentAssetCount"));
		logger.debug("Test_62_Get_Content_Assets_For_Title testStringAsTitleId - Error Message : "
				+ response.get("error-message"));
		Assert.assertNull(response.get("contentAssetCount"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
}
