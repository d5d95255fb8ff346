/*
 * Checks that the season search call rejects bad input. Class setup fetches series ids once
 * through UtilApi. Each test builds a fresh map holding seriesIds and the three field1 keys,
 * corrupts exactly one of them, and sends it through invokeApi with UID and the shared message
 * key. The returned map must hold "error-message" and no "matchingSeasonIds". The first two tests
 * corrupt seriesIds itself and ignore the fetched ids; the rest use those ids as the valid series
 * input.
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
 * The Class is for writing test cases of
 * searchSeason SOAP API.
 *
 */
public class Test_87_Search_Season {
	static SoapCaller soapCaller;
	static UtilApi utilApi;
	static String msgOrigin = "171219";
	static MessageKeyImpl messageKey;
	static IMessageKey messageOrigin;

	Map<String, String> params;
	Map<String, Object> response;

	/**
	 * Filled once in setUpBeforeClass and only read afterwards; it is put into requests unchanged,
	 * so the call receives whatever string getSeriesIds produced.
	 */
	static String seriesIds;

	private static final String FIELD1_XPATH = "/Fields/AssetName";
	/**
	 * Valid defaults for the field1 keys; the asset type here is "SERIES/SEASON" and is replaced
	 * by "" or "abcd1234" in the asset type tests.
	 */
	private static final String FIELD1_ASSET_TYPE = "SERIES/SEASON";
	private static final String FIELD1_VALUE = "CM_Demo";
	/**
	 * Passed as the first argument of every invokeApi call in this class.
	 */
	private static final String UID = "01CM87";

	private static Logger logger = Logger.getLogger(Test_87_Search_Season.class);

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		soapCaller = new SoapCaller();
		utilApi = new UtilApi();
		messageKey = new MessageKeyImpl(msgOrigin);
		messageOrigin = messageKey;
		// Fetched once for the whole class rather than per test, so every test that needs valid
		// series ids shares this one lookup.
		seriesIds = utilApi.getSeriesIds();
	}

	@Before
	public void setUp() throws Exception {
		// Fresh maps per test keep a corrupted key from one test out of the next request.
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
		utilApi = null;
		soapCaller = null;
		messageKey = null;
		messageOrigin = null;
	}

	@Test
	public void testEmptySeriesId() throws Exception {
		// Test with empty SeriesIds
		params.put("seriesIds", "");
		params.put("field1Xpath", FIELD1_XPATH);
		params.put("field1AssetType", FIELD1_ASSET_TYPE);
		params.put("field1Value", FIELD1_VALUE);
		logger.debug("Test_87_Search_Season testEmptySeriesId Request Params");
		logger.debug("Series Ids -> " + params.get("seriesIds") + " Field1 XPath -> " + params.get("field1Xpath")
				+ " Field1 AssetType -> " + params.get("field1AssetType") + " Field1 Value -> "
				+ params.get("field1Value"));
		// Invoke searchSeason api with request params
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_87_Search_Season testEmptySeriesId Matching SeasonIds : "
				+ response.get("matchingSeasonIds"));
		logger.debug("Test_87_Search_Season testEmptySeriesId - Error Message : " + response.get("error-message"));
		// Both checks are needed: checking only the message would still pass if matching season
		// ids came back with it.
		Assert.assertNull(response.get("matchingSeasonIds"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testStringAsSeriesId() throws Exception {
		// Test with String instead of number for SeriesId
		params.put("seriesIds", "abcd");
		params.put("field1Xpath", FIELD1_XPATH);
		params.put("field1AssetType", FIELD1_ASSET_TYPE);
		params.put("field1Value", FIELD1_VALUE);
		logger.debug("Test_87_Search_Season testStringAsSeriesId Request Params");
		logger.debug("Series Ids -> " + params.get("seriesIds") + " Field1 XPath -> " + params.get("field1Xpath")
				+ " Field1 AssetType -> " + params.get("field1AssetType") + " Field1 Value -> "
				+ params.get("field1Value"));
		// Invoke searchSeason api with request params
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_87_Search_Season testStringAsSeriesId Matching SeasonIds : "
				+ response.get("matchingSeasonIds"));
		logger.debug("Test_87_Search_Season testStringAsSeriesId - Error Message : " + response.get("error-message"));
		Assert.assertNull(response.get("matchingSeasonIds"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testEmptyField1XPath() throws Exception {
		// Test with empty XPath for Field
		params.put("seriesIds", seriesIds);
		// Valid fetched seriesIds with a blank XPath isolates the field1 XPath.
		params.put("field1Xpath", "");
		params.put("field1AssetType", FIELD1_ASSET_TYPE);
		params.put("field1Value", FIELD1_VALUE);
		logger.debug("Test_87_Search_Season testEmptyField1XPath Request Params");
		logger.debug("Series Ids -> " + params.get("seriesIds") + " Field1 XPath -> " + params.get("field1Xpath")
				+ " Field1 AssetType -> " + params.get("field1AssetType") + " Field1 Value -> "
				+ params.get("field1Value"));
		// Checked before the call so that a failed lookup in setup fails here instead of passing
		// as the expected API error.
		Assert.assertNotNull(seriesIds);
		// Invoke searchSeason api with request params
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_87_Search_Season testEmptyField1XPath Matching SeasonIds : "
				+ response.get("matchingSeasonIds"));
		logger.debug("Test_87_Search_Season testEmptyField1XPath - Error Message : " + response.get("error-message"));
		Assert.assertNull(response.get("matchingSeasonIds"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testEmptyField1AssetType() throws Exception {
		// Test with empty Asset Type for Field
		params.put("seriesIds", seriesIds);
		params.put("field1Xpath", FIELD1_XPATH);
		// Blank asset type; seriesIds, XPath and value keep their valid values.
		params.put("field1AssetType", "");
		params.put("field1Value", FIELD1_VALUE);
		logger.debug("Test_87_Search_Season testEmptyField1AssetType Request Params");
		logger.debug("Field1 XPath -> " + params.get("field1Xpath") + " Field1 AssetType -> "
				+ params.get("field1AssetType") + " Field1 Value -> " + params.get("field1Value"));
		// Invoke searchSeason api with request params
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_87_Search_Season testEmptyField1AssetType Matching SeasonIds : "
				+ response.get("matchingSeasonIds"));
		logger.debug("Test_87_Search_Season testEmptyField1AssetType - Error Message : " + response.get("error-message"));
		Assert.assertNull(response.get("matchingSeasonIds"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testInvalidField1AssetType() throws Exception {
		// Test with invalid Asset Type for Field
		params.put("seriesIds", seriesIds);
		params.put("field1Xpath", FIELD1_XPATH);
		// A non-empty asset type that the call must still reject, unlike the blank case above.
		params.put("field1AssetType", "abcd1234");
		params.put("field1Value", FIELD1_VALUE);
		logger.debug("Test_87_Search_Season testInvalidField1AssetType Request Params");
		logger.debug("Field1 XPath -> " + params.get("field1Xpath") + " Field1 AssetType -> "
				+ params.get("field1AssetType") + " Field1 Value -> " + params.get("field1Value"));
		// Invoke searchSeason api with request params
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_87_Search_Season testInvalidField1AssetType Matching SeasonIds : "
				+ response.get("matchingSeasonIds"));
		logger.debug("Test_87_Search_Season testInvalidField1AssetType - Error Message : " + response.get("error-message"));
		Assert.assertNull(response.get("matchingSeasonIds"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testEmptyField1Value() throws Exception {
		// Test with empty Value for Field
		params.put("seriesIds", seriesIds);
		params.put("field1Xpath", FIELD1_XPATH);
		params.put("field1AssetType", FIELD1_ASSET_TYPE);
		// Blank value with valid seriesIds, XPath and asset type.
		params.put("field1Value", "");
		logger.debug("Test_87_Search_Season testEmptyField1Value Request Params");
		logger.debug("Field1 XPath -> " + params.get("field1Xpath") + " Field1 AssetType -> "
				+ params.get("field1AssetType") + " Field1 Value -> " + params.get("field1Value"));
		// Invoke searchSeason api with request params
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_87_Search_Season testEmptyField1Value Matching SeasonIds : "
				+ response.get("matchingSeasonIds"));
		logger.debug("Test_87_Search_Season testEmptyField1Value - Error Message : " + response.get("error-message"));
		// The same pair of checks as every test here: no season ids and a non-null error message.
		Assert.assertNull(response.get("matchingSeasonIds"));
		Assert.assertNotNull(response.get("error-message"));
	}
}
