/*
 * Checks that the call associating a title with a series rejects bad identifiers. Class setup
 * creates a real title through UtilApi and fetches an existing series id, and class teardown
 * deletes that title. Each test pairs one invalid identifier (empty, negative or non-numeric) with
 * a valid one, then asserts the valid half exists. It sends the map through invokeApi with UID and
 * the shared message key and expects an "error-message" entry. Only the error entry is checked; no
 * result key is inspected.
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

public class Test_86_Associate_Title_to_Series {
	static SoapCaller soapCaller;
	static UtilApi utilApi;
	static String msgOrigin = "171219";
	static MessageKeyImpl messageKey;
	static IMessageKey messageOrigin;

	/**
	 * Shared by all tests: created once before any test runs and deleted after the last, so tests
	 * must not remove or reuse it for anything else.
	 */
	static int titleId;
	/**
	 * Kept as the String returned by getSeriesIds and put into the request unchanged.
	 */
	static String seriesId;
	Map<String, String> params;
	Map<String, Object> response;

	private static final String UID = "01CM86";

	private static Logger logger = Logger.getLogger(Test_86_Associate_Title_to_Series.class);

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		soapCaller = new SoapCaller();
		utilApi = new UtilApi();
		messageKey = new MessageKeyImpl(msgOrigin);
		messageOrigin = messageKey;
		// A real title lets the series and season tests send a valid titleId, so their error can
		// only come from the field they corrupt.
		titleId = utilApi.createTitleForMetadata();
		seriesId = utilApi.getSeriesIds();
	}

	@Before
	public void setUp() throws Exception {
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
		// The title is deleted before utilApi is nulled; reversing these lines would make this
		// call throw NullPointerException.
		utilApi.deleteMasterTitle(titleId);
		utilApi = null;
		soapCaller = null;
		messageKey = null;
		messageOrigin = null;
	}

	@Test
	public void testEmptyTitleId() throws Exception {
		// Test with empty TitleId
		params.put("titleId", "");
		params.put("seriesId", seriesId);
		logger.debug("Test_86_Associate_Title_to_Series testEmptyTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " Series ID : " + params.get("seriesId"));
		// Checked before the call so that a missing series id from setup fails here rather than
		// passing as the expected rejection.
		Assert.assertNotNull(seriesId);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_86_Associate_Title_to_Series testEmptyTitleId - Error Message : "
				+ response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
	@Test
	public void testNegativeTitleId() throws Exception {
		// Test with negative number for TitleId
		params.put("titleId", "-1");
		params.put("seriesId", seriesId);
		logger.debug("Test_86_Associate_Title_to_Series testNegativeTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " Series ID : " + params.get("seriesId"));
		Assert.assertNotNull(seriesId);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_86_Associate_Title_to_Series testNegativeTitleId - Error Message : "
				+ response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testStringAsTitleId() throws Exception {
		// Test with String instead of number for TitleId
		params.put("titleId", "abcd");
		params.put("seriesId", seriesId);
		logger.debug("Test_86_Associate_Title_to_Series testStringAsTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " Series ID : " + params.get("seriesId"));
		Assert.assertNotNull(seriesId);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_86_Associate_Title_to_Series testStringAsTitleId - Error Message : "
				+ response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
	@Test
	public void testEmptySeriesId() throws Exception {
		// Test with empty SeriesId
		params.put("titleId", String.valueOf(titleId));
		params.put("seriesId", "");
		logger.debug("Test_86_Associate_Title_to_Series testEmptySeriesId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " Series ID : " + params.get("seriesId"));
		// Confirms setup produced a positive id, so the expected error can only come from the
		// blank seriesId.
		Assert.assertTrue(titleId>0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_86_Associate_Title_to_Series testEmptySeriesId - Error Message : "
				+ response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
	@Test
	public void testNegativeSeriesId() throws Exception {
		// Test with negative number for SeriesId
		params.put("titleId", String.valueOf(titleId));
		// Negative series id with a valid title; the non-numeric case follows in
		// testStringAsSeriesId.
		params.put("seriesId", "-1");
		logger.debug("Test_86_Associate_Title_to_Series testNegativeSeriesId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " Series ID : " + params.get("seriesId"));
		Assert.assertTrue(titleId>0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_86_Associate_Title_to_Series testNegativeSeriesId - Error Message : "
				+ response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testStringAsSeriesId() throws Exception {
		// Test with String instead of number for SeriesId
		params.put("titleId", String.valueOf(titleId));
		params.put("seriesId", "abcd");
		logger.debug("Test_86_Associate_Title_to_Series testStringAsSeriesId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " Series ID : " + params.get("seriesId"));
		Assert.assertTrue(titleId>0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_86_Associate_Title_to_Series testStringAsSeriesId - Error Message : "
				+ response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
	@Test
	public void testNegativeSeasonId() throws Exception {
		// Test with negative number for SeasonId
		params.put("titleId", String.valueOf(titleId));
		params.put("seriesId", seriesId);
		// Only these two tests put seasonId; all other tests send no seasonId key. Here title and
		// series are both valid, so the error is tied to the season value alone.
		params.put("seasonId", "-1");
		logger.debug("Test_86_Associate_Title_to_Series testNegativeSeasonId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " Series ID : " + params.get("seriesId") 
				+ " Season ID : "+ params.get("seasonId"));
		Assert.assertTrue(titleId>0);
		Assert.assertNotNull(seriesId);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_86_Associate_Title_to_Series testNegativeSeasonId - Error Message : "
				+ response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testStringAsSeasonId() throws Exception {
		// Test with String instead of number for SeasonId
		params.put("titleId", String.valueOf(titleId));
		params.put("seriesId", seriesId);
		// Non-numeric season id, with both title and series checked valid below before the call.
		params.put("seasonId", "abcd");
		logger.debug("Test_86_Associate_Title_to_Series testStringAsSeasonId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " Series ID : " + params.get("seriesId") 
				+ " Season ID : "+ params.get("seasonId"));
		Assert.assertTrue(titleId>0);
		Assert.assertNotNull(seriesId);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_86_Associate_Title_to_Series testStringAsSeasonId - Error Message : "
				+ response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}
}
