/*
 * Sends invalid title ids through `soapCaller.invokeApi` to the fix-title URL call and checks that
 * it refuses them. Refusal means the response has no `urlToFixTitle` and does have an
 * `error-message`. No title is created, because every case uses an id that is empty, negative or
 * not a number. The shared caller and message key are built once per class. `params` and
 * `response` are rebuilt for each test.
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

public class Test_51_Generate_URL_for_Fix_Title_Validation {

	static SoapCaller soapCaller;
	static String msgOrigin = "171219";
	static MessageKeyImpl messageKey;
	static IMessageKey messageOrigin;
	Map<String, String> params;
	Map<String, Object> response;

	private static final String UID 		 = "01CM51";
	private static Logger logger = Logger.getLogger(Test_51_Generate_URL_for_Fix_Title_Validation.class);

	/**
	 * Only the caller and message key are set up here. No real title is needed, so
	 * `tearDownAfterClass` has nothing to delete.
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		soapCaller = new SoapCaller();
		messageKey = new MessageKeyImpl(msgOrigin);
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
	public void testEmptyTitleId() throws Exception
	{
		// An empty string is the only parameter sent.
		params.put("titleId"       	, "");
		logger.debug("Test_51_Generate_URL_for_Fix_Title_Validation testEmptyTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId"));
		//Negative Test
		response = soapCaller.invokeApi(UID, messageOrigin, params );
		logger.debug("Test_51_Generate_URL_for_Fix_Title_Validation testEmptyTitleId - URL to Fix Title : " + response.get("urlToFixTitle"));
		logger.debug("Test_51_Generate_URL_for_Fix_Title_Validation testEmptyTitleId - Error Message : " + response.get("error-message"));
		// Both sides are asserted: an error alone would not catch a service that also returned a
		// URL.
		Assert.assertNull(response.get("urlToFixTitle"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testNegativeTitleId() throws Exception
	{
		// A negative number; it parses as an integer but cannot be a valid id.
		params.put("titleId"       	, "-1");
		logger.debug("Test_51_Generate_URL_for_Fix_Title_Validation testNegativeTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId"));
		//Negative Test
		response = soapCaller.invokeApi(UID, messageOrigin, params );
		logger.debug("Test_51_Generate_URL_for_Fix_Title_Validation testNegativeTitleId - URL to Fix Title : " + response.get("urlToFixTitle"));
		logger.debug("Test_51_Generate_URL_for_Fix_Title_Validation testNegativeTitleId - Error Message : " + response.get("error-message"));
		Assert.assertNull(response.get("urlToFixTitle"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testStringAsTitleId() throws Exception
	{
		// A value that cannot be parsed as a number at all.
		params.put("titleId"       	, "abcd");
		logger.debug("Test_51_Generate_URL_for_Fix_Title_Validation testStringAsTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId"));
		//Negative Test
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_51_Generate_URL_for_Fix_Title_Validation testStringAsTitleId - URL to Fix Title : " + response.get("urlToFixTitle"));
		logger.debug("Test_51_Generate_URL_for_Fix_Title_Validation testStringAsTitleId - Error Message : " + response.get("error-message"));
		Assert.assertNull(response.get("urlToFixTitle"));
		Assert.assertNotNull(response.get("error-message"));
	}

}
