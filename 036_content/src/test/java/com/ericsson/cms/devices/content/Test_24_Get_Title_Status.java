/*
 * Runs negative-input tests against the API named by UID. Each test sends a bad titleId ("", "-1"
 * or "abcd") through soapCaller.invokeApi and checks the reply map twice: "status" must be absent
 * or null, and "error-message" must be present. No title is created, so the class needs only the
 * caller and message key, made once before all tests and cleared after them. params starts empty
 * before each test.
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

public class Test_24_Get_Title_Status {

	static SoapCaller soapCaller;
	
	static String msgOrigin = "171219";
	static MessageKeyImpl messageKey;
	/**
	 * Same object as messageKey, held by its interface type and passed to invokeApi by every test.
	 */
	static IMessageKey messageOrigin;

	Map<String, String> params;
	Map<String, Object> response;
	
	/** Identifier of the API under test */
	private static final String UID = "01CM24";
	private static Logger logger = Logger.getLogger(Test_24_Get_Title_Status.class);

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {

		soapCaller = new SoapCaller();
				
		// Creates the test message key to use with the API
		messageKey = new MessageKeyImpl(msgOrigin);
		messageOrigin = messageKey;

	}

	@Before
	public void setUp() throws Exception {

		// Fresh per test, so only the titleId put by the running test is sent.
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
	 * Testing with empty Title ID
	 * @throws Exception
	 */
	@Test
	public void testEmptyTitleId() throws Exception {
		
		params.put("titleId", "");

		logger.debug("Test_24_Get_Title_Status testEmptyTitleId Request Params");
		logger.debug("TitleID -> "+params.get("titleId"));
		
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		// Both values are logged before the asserts, so the log shows them even when an assert
		// fails.
		logger.debug("Test_24_Get_Title_Status testEmptyTitleId - Status : "+response.get("status"));
		logger.debug("Test_24_Get_Title_Status testEmptyTitleId - Error Message : "+response.get("error-message"));

		// Map.get returns null both for a missing key and for a key mapped to null, so either
		// reply shape passes. A status returned alongside an error fails the test.
		Assert.assertNull(response.get("status"));
		Assert.assertNotNull(response.get("error-message"));

	}

	/**
	 * Testing with negative Title ID
	 * @throws Exception
	 */
	@Test
	public void testNegativeTitleId() throws Exception {

		// -1 parses as an integer, so this covers a negative id separately from the unparsable
		// one.
		params.put("titleId", "-1");

		logger.debug("Test_24_Get_Title_Status testNegativeTitleId Request Params");
		logger.debug("TitleID -> "+params.get("titleId"));
		
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_24_Get_Title_Status testNegativeTitleId - Status : "+response.get("status"));
		logger.debug("Test_24_Get_Title_Status testNegativeTitleId - Error Message : "+response.get("error-message"));
		
		Assert.assertNull(response.get("status"));
		Assert.assertNotNull(response.get("error-message"));

	}

	/**
	 * Testing with string as Title ID
	 * @throws Exception
	 */
	@Test
	public void testStringAsTitleId() throws Exception {

		// Non-numeric id; both the status and the error-message checks apply as in the other
		// cases.
		params.put("titleId", "abcd");

		logger.debug("Test_24_Get_Title_Status testStringAsTitleId Request Params");
		logger.debug("TitleID -> "+params.get("titleId"));
		
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_24_Get_Title_Status testStringAsTitleId - Status : "+response.get("status"));
		logger.debug("Test_24_Get_Title_Status testStringAsTitleId - Error Message : "+response.get("error-message"));
		
		Assert.assertNull(response.get("status"));
		Assert.assertNotNull(response.get("error-message"));

	}
}
