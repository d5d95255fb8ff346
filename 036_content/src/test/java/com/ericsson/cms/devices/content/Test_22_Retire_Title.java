/*
 * Runs negative-input tests against the API named by UID. Each test sends only a titleId parameter
 * through soapCaller.invokeApi and requires a non-null "error-message" in the reply. No title is
 * created, since every case uses an id that is empty, negative or non-numeric, so the class
 * teardown has nothing to delete. The caller and message key are set up once for the class, and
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

public class Test_22_Retire_Title {

	static SoapCaller soapCaller;
	
	static String msgOrigin = "171219";
	static MessageKeyImpl messageKey;
	/**
	 * Holds the same object as messageKey, typed as the interface, and is the key each test passes
	 * to invokeApi.
	 */
	static IMessageKey messageOrigin;

	Map<String, String> params;
	Map<String, Object> response;
	
	/** Identifier of the API under test */
	private static final String UID = "01CM22";
	private static Logger logger = Logger.getLogger(Test_22_Retire_Title.class);

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {

		soapCaller = new SoapCaller();
				
		// Creates the test message key to use with the API
		messageKey = new MessageKeyImpl(msgOrigin);
		messageOrigin = messageKey;

	}

	@Before
	public void setUp() throws Exception {

		// New maps for each test, so no titleId from an earlier test is left behind.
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

		// Dropping the static references after the last test leaves nothing from this class for
		// later test classes to see.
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
		
		// Empty id. The reply must hold an error-message, and its text is only logged.
		params.put("titleId", "");

		logger.debug("Test_22_Retire_Title testEmptyTitleId Request Params");
		logger.debug("TitleID -> "+params.get("titleId"));
		
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_22_Retire_Title testEmptyTitleId - Error Message : "+response.get("error-message"));

		Assert.assertNotNull(response.get("error-message"));

	}

	/**
	 * Testing with negative Title ID
	 * @throws Exception
	 */
	@Test
	public void testNegativeTitleId() throws Exception {

		// Expects an error even though -1 parses as a number, covering the negative case apart
		// from the unparsable one.
		params.put("titleId", "-1");

		logger.debug("Test_22_Retire_Title testNegativeTitleId Request Params");
		logger.debug("TitleID -> "+params.get("titleId"));
		
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_22_Retire_Title testNegativeTitleId - Error Message : "+response.get("error-message"));
		
		Assert.assertNotNull(response.get("error-message"));

	}

	/**
	 * Testing with string as Title ID
	 * @throws Exception
	 */
	@Test
	public void testStringAsTitleId() throws Exception {

		// Non-numeric id, checked the same way as the other two cases.
		params.put("titleId", "abcd");

		logger.debug("Test_22_Retire_Title testStringAsTitleId Request Params");
		logger.debug("TitleID -> "+params.get("titleId"));
		
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_22_Retire_Title testStringAsTitleId - Error Message : "+response.get("error-message"));
		
		Assert.assertNotNull(response.get("error-message"));

	}

}
