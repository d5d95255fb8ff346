/*
 * Negative tests for a title search call. Each test fills a fresh parameter map with the three
 * field1 values and replaces exactly one of them with an empty or unrecognised string. It sends
 * the map through the shared SoapCaller and expects a response with an error message and no title
 * ids. Class-level helpers are built once in setUpBeforeClass, and the per-test maps are recreated
 * before every test, so the tests do not depend on their order.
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

public class Test_65_Search_Title {

	/**
	 * Shared by every test in the class; created once in setUpBeforeClass and dropped in
	 * tearDownAfterClass.
	 */
	static SoapCaller soapCaller;
	static UtilApi utilApi;
	/**
	 * Wrapped into the message key that goes with every invokeApi call; the value is never
	 * changed.
	 */
	static String msgOrigin = "171219";
	static MessageKeyImpl messageKey;
	static IMessageKey messageOrigin;

	/**
	 * Replaced before each test, so entries put by one test never reach the next.
	 */
	Map<String, String> params;
	Map<String, Object> response;

	/**
	 * These three valid baseline values are reused by every test except the one that blanks or
	 * corrupts that particular field.
	 */
	private static final String FIELD1_XPATH = "/Fields/ApplicationInfo/Name";
	private static final String FIELD1_ASSET_TYPE = "PACKAGE";
	private static final String FIELD1_VALUE = "SVOD";
	/**
	 * Passed as the first argument of every invokeApi call in this class.
	 */
	private static final String UID = "01CM65";

	private static Logger logger = Logger.getLogger(Test_65_Search_Title.class);

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		soapCaller = new SoapCaller();
		utilApi = new UtilApi();
		messageKey = new MessageKeyImpl(msgOrigin);
		// The same object as messageKey, held through the interface type that invokeApi receives.
		messageOrigin = messageKey;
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
		// This class creates no data through utilApi, so teardown only clears the static
		// references.
		utilApi = null;
		soapCaller = null;
		messageKey = null;
		messageOrigin = null;
	}

	@Test
	public void testEmptyField1XPath() throws Exception {
		// An empty XPath with the other two fields valid, so any failure comes from this field
		// alone.
		params.put("field1Xpath", "");
		params.put("field1AssetType", FIELD1_ASSET_TYPE);
		params.put("field1Value", FIELD1_VALUE);

		logger.debug("Test_65_Search_Title testEmptyField1XPath Request Params");
		logger.debug("Field1 XPath -> " + params.get("field1Xpath") + " Field1 AssetType -> "
				+ params.get("field1AssetType") + " Field1 Value -> " + params.get("field1Value"));

		// The call returns a map that the assertions read by key; "titleIds" and "error-message"
		// are the two keys checked.
		response = soapCaller.invokeApi(UID, messageOrigin, params);

		logger.debug("Test_65_Search_Title testEmptyField1XPath Title IDs : " + response.get("titleIds"));
		logger.debug("Test_65_Search_Title testEmptyField1XPath - Error Message : " + response.get("error-message"));

		// The call must fail cleanly: no result list at all (not even an empty one) and an error
		// message present.
		Assert.assertNull(response.get("titleIds"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testEmptyField1AssetType() throws Exception {
		params.put("field1Xpath", FIELD1_XPATH);
		params.put("field1AssetType", "");
		params.put("field1Value", FIELD1_VALUE);

		logger.debug("Test_65_Search_Title testEmptyField1AssetType Request Params");
		logger.debug("Field1 XPath -> " + params.get("field1Xpath") + " Field1 AssetType -> "
				+ params.get("field1AssetType") + " Field1 Value -> " + params.get("field1Value"));

		response = soapCaller.invokeApi(UID, messageOrigin, params);

		logger.debug("Test_65_Search_Title testEmptyField1AssetType Title IDs : " + response.get("titleIds"));
		logger.debug("Test_65_Search_Title testEmptyField1AssetType - Error Message : "
				+ response.get("error-message"));

		Assert.assertNull(response.get("titleIds"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testInvalidField1AssetType() throws Exception {
		params.put("field1Xpath", FIELD1_XPATH);
		// A non-empty but unrecognised asset type, which covers a different case from the empty
		// value in testEmptyField1AssetType.
		params.put("field1AssetType", "abcd1234");
		params.put("field1Value", FIELD1_VALUE);

		logger.debug("Test_65_Search_Title testInvalidField1AssetType Request Params");
		logger.debug("Field1 XPath -> " + params.get("field1Xpath") + " Field1 AssetType -> "
				+ params.get("field1AssetType") + " Field1 Value -> " + params.get("field1Value"));

		response = soapCaller.invokeApi(UID, messageOrigin, params);

		logger.debug("Test_65_Search_Title testInvalidField1AssetType Title IDs : " + response.get("titleIds"));
		logger.debug(
				"Test_65_Search_Title testInvalidField1AssetType - Error Message : " + response.get("error-message"));

		Assert.assertNull(response.get("titleIds"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testEmptyField1Value() throws Exception {
		params.put("field1Xpath", FIELD1_XPATH);
		params.put("field1AssetType", FIELD1_ASSET_TYPE);
		// An empty search value, with a valid XPath and asset type.
		params.put("field1Value", "");

		logger.debug("Test_65_Search_Title testEmptyField1Value Request Params");
		logger.debug("Field1 XPath -> " + params.get("field1Xpath") + " Field1 AssetType -> "
				+ params.get("field1AssetType") + " Field1 Value -> " + params.get("field1Value"));

		response = soapCaller.invokeApi(UID, messageOrigin, params);

		logger.debug("Test_65_Search_Title testEmptyField1Value Title IDs : " + response.get("titleIds"));
		logger.debug("Test_65_Search_Title testEmptyField1Value - Error Message : " + response.get("error-message"));

		Assert.assertNull(response.get("titleIds"));
		Assert.assertNotNull(response.get("error-message"));
	}

}
