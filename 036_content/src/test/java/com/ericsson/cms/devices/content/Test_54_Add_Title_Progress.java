/*
 * Sends requests with one bad parameter each to the remote call identified by UID, and asserts
 * that every reply carries an error message. One title is created before any test runs and deleted
 * after all of them. Its id sits in a static field that the tests needing a real title share. The
 * params and response maps are rebuilt before each test and cleared after it, so request data
 * never carries over. Each test fills the same three request keys, logs them, invokes the call and
 * checks only the error-message entry.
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

/**
 * This class tests the following scenarios of the add title progress API Test 1 : 
 * Test with empty title-Id Test 2 : Test with negative title-Id Test 3 : Test
 * with string as a title-Id Test 4 : Test with empty status Test 5 : Test with
 * empty success value Test 6 : Test with invalid success value. Each test
 * expects an error message in the response.
 */

public class Test_54_Add_Title_Progress {
	/**
	 * Static so the one instance built in setUpBeforeClass serves every test method, since JUnit
	 * creates a new test instance for each method.
	 */
	static SoapCaller soapCaller;
	static UtilApi utilApi;
	static String msgOrigin = "171219";
	static MessageKeyImpl messageKey;
	static IMessageKey messageOrigin;
	Map<String, String> params;
	Map<String, Object> response;
	/**
	 * Id of the title created once for the class; the tests that send it require it to be
	 * positive, and tearDownAfterClass deletes it.
	 */
	static int titleId;
	/**
	 * Valid defaults sent whenever a test varies another parameter, so each request has exactly
	 * one bad field.
	 */
	private static final String STATUS = "Movie Recieved";
	private static final String SUCCESS = "true";
	private static final String UID = "01CM54"; // UID of the API under test
	private static Logger logger = Logger.getLogger(Test_54_Add_Title_Progress.class);

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		soapCaller = new SoapCaller();
		utilApi = new UtilApi();
		// messageKey and messageOrigin refer to the same object; invokeApi receives it through the
		// interface-typed messageOrigin.
		messageKey = new MessageKeyImpl(msgOrigin);
		messageOrigin = messageKey;
		// Runs once for the whole class; if it throws, JUnit runs none of the tests.
		titleId = utilApi.createTitleForMetadata();
	}

	@Before
	public void setUp() throws Exception {
		// New maps for each test, because every test writes the same three keys.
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
		// Must run before utilApi is set to null below, or this call would throw a
		// NullPointerException.
		utilApi.deleteMasterTitle(titleId);
		utilApi = null;
		soapCaller = null;
		messageKey = null;
		messageOrigin = null;
	}

	/**
	 * Test with empty title-Id
	 */
	@Test
	public void testEmptyTitleId() throws Exception {
		// Only the title id is bad here; status and success keep their valid defaults so the
		// expected error is tied to the empty id.
		params.put("titleId", "");
		params.put("status", STATUS);
		params.put("success", SUCCESS);
		logger.debug("Test_54_Add_Title_Progress testEmptyTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " Status -> " + params.get("status") + " Success -> "
				+ params.get("success"));
		// The map returned here replaces the empty one built in setUp.
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_54_Add_Title_Progress testEmptyTitleId - Error Message : " + response.get("error-message"));
		// Passes for any non-null error-message value; the text of the message is not checked.
		Assert.assertNotNull(response.get("error-message"));
	}

	/**
	 * Test with negative title-Id
	 */
	@Test
	public void testNegativeTitleId() throws Exception {
		params.put("titleId", "-1");
		params.put("status", STATUS);
		params.put("success", SUCCESS);
		logger.debug("Test_54_Add_Title_Progress testNegativeTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " Status -> " + params.get("status") + " Success -> "
				+ params.get("success"));
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_54_Add_Title_Progress testNegativeTitleId - Error Message : " + response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}

	/**
	 * Test with string as a title-Id
	 */
	@Test
	public void testStringAsTitleId() throws Exception {
		params.put("titleId", "abcd");
		params.put("status", STATUS);
		params.put("success", SUCCESS);
		logger.debug("Test_54_Add_Title_Progress testStringAsTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " Status -> " + params.get("status") + " Success -> "
				+ params.get("success"));
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_54_Add_Title_Progress testStringAsTitleId - Error Message : " + response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}

	/**
	 * Test with empty status
	 */
	@Test
	public void testEmptyStatus() throws Exception {
		// The real title id is sent, so the empty status is the only bad field in the request.
		params.put("titleId", String.valueOf(titleId));
		params.put("status", "");
		params.put("success", SUCCESS);
		logger.debug("Test_54_Add_Title_Progress testEmptyStatus Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " Status -> " + params.get("status") + " Success -> "
				+ params.get("success"));
		// Guards the fixture: without a positive title id the test fails here instead of passing
		// on an error caused by the title rather than the status.
		Assert.assertTrue(titleId > 0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_54_Add_Title_Progress testEmptyStatus - Error Message : " + response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}

	/**
	 * Test with empty success value
	 */
	@Test
	public void testEmptySuccess() throws Exception {
		params.put("titleId", String.valueOf(titleId));
		params.put("status", STATUS);
		params.put("success", "");
		logger.debug("Test_54_Add_Title_Progress testEmptySuccess Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " Status -> " + params.get("status") + " Success -> "
				+ params.get("success"));
		Assert.assertTrue(titleId > 0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_54_Add_Title_Progress testEmptySuccess - Error Message : " + response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}

	/**
	 * Test with invalid success value
	 */
	@Test
	public void testInvalidSuccess() throws Exception {
		params.put("titleId", String.valueOf(titleId));
		params.put("status", STATUS);
		// A non-empty value that is not a boolean word, unlike the empty value sent in
		// testEmptySuccess.
		params.put("success", "abcd");
		logger.debug("Test_54_Add_Title_Progress testInvalidSuccess Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " Status -> " + params.get("status") + " Success -> "
				+ params.get("success"));
		Assert.assertTrue(titleId > 0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_54_Add_Title_Progress testInvalidSuccess - Error Message : " + response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}
}
