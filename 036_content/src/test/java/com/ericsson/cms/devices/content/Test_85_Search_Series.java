/*
 * Checks that the series search call rejects input where exactly one of the three field1 keys
 * (XPath, asset type, value) is blank or bogus. Class setup builds the SOAP caller and message key
 * once, and per-test setup gives each test empty maps. Each test fills its map with valid defaults
 * except for the one field under test. It then sends the map through invokeApi with UID and the
 * shared key. The returned map must hold an "error-message" entry and no "seriesIds" entry.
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

public class Test_85_Search_Series {
	static SoapCaller soapCaller;
	static UtilApi utilApi;
	/**
	 * Feeds the message key built once in setUpBeforeClass, so every test in the class sends its
	 * request under the same key.
	 */
	static String msgOrigin = "171219";
	static MessageKeyImpl messageKey;
	static IMessageKey messageOrigin;
	
	Map<String, String> params;
	Map<String, Object> response;
	
	/**
	 * Valid defaults for the three field1 keys; each test swaps one of them for an empty or bogus
	 * value so that an error can be tied to that single field.
	 */
	private static final String FIELD1_XPATH = "/Fields/AssetName";
	private static final String FIELD1_ASSET_TYPE = "SERIES";
	private static final String FIELD1_VALUE = "Demo";
	/**
	 * Passed as the first argument of every invokeApi call in this class, so changing it changes
	 * the call made by all four tests.
	 */
	private static final String UID = "01CM85";
	
	private static Logger logger = Logger.getLogger(Test_85_Search_Series.class);
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		soapCaller = new SoapCaller();
		utilApi = new UtilApi();
		messageKey = new MessageKeyImpl(msgOrigin);
		// The same object as messageKey, held under the interface type that invokeApi takes.
		messageOrigin = messageKey;
	}

	@Before
	public void setUp() throws Exception {
		// New maps for each test mean a key put by one test never reaches another test's request.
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
	public void testEmptyField1XPath() throws Exception {
		// Test with empty XPath for Field  
		params.put("field1Xpath", "");
		params.put("field1AssetType", FIELD1_ASSET_TYPE);
		params.put("field1Value", FIELD1_VALUE);
		logger.debug("Test_85_Search_Series testEmptyField1XPath Request Params");
		logger.debug("Field1 XPath -> " + params.get("field1Xpath")+ " Field1 AssetType -> " + params.get("field1AssetType")
				+ " Field1 Value -> " + params.get("field1Value"));
		// Replaces the empty map from setUp with the map the caller returns; all assertions read
		// this returned map.
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_85_Search_Series testEmptyField1XPath Series IDs : "+ response.get("seriesIds"));
		logger.debug("Test_85_Search_Series testEmptyField1XPath - Error Message : "+ response.get("error-message"));
		// Both checks are needed, because asserting only the message would still pass if series
		// IDs were returned alongside it.
		Assert.assertNull(response.get("seriesIds"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
	@Test
	public void testEmptyField1AssetType() throws Exception {
		// Test with empty Asset Type for Field  
		params.put("field1Xpath", FIELD1_XPATH);
		params.put("field1AssetType", "");
		params.put("field1Value", FIELD1_VALUE);
		logger.debug("Test_85_Search_Series testEmptyField1AssetType Request Params");
		logger.debug("Field1 XPath -> " + params.get("field1Xpath")+ " Field1 AssetType -> " + params.get("field1AssetType")
				+ " Field1 Value -> " + params.get("field1Value"));
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_85_Search_Series testEmptyField1AssetType Series IDs : "+ response.get("seriesIds"));
		logger.debug("Test_85_Search_Series testEmptyField1AssetType - Error Message : "+ response.get("error-message"));
		Assert.assertNull(response.get("seriesIds"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
	@Test
	public void testInvalidField1AssetType() throws Exception {
		// Test with invalid Asset Type for Field  
		params.put("field1Xpath", FIELD1_XPATH);
		// A non-empty value, unlike the blank case, so this checks a present asset type that the
		// call must still reject.
		params.put("field1AssetType", "abcd1234");
		params.put("field1Value", FIELD1_VALUE);
		logger.debug("Test_85_Search_Series testInvalidField1AssetType Request Params");
		logger.debug("Field1 XPath -> " + params.get("field1Xpath")+ " Field1 AssetType -> " + params.get("field1AssetType")
				+ " Field1 Value -> " + params.get("field1Value"));
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_85_Search_Series testInvalidField1AssetType Series IDs : "+ response.get("seriesIds"));
		logger.debug("Test_85_Search_Series testInvalidField1AssetType - Error Message : "+ response.get("error-message"));
		Assert.assertNull(response.get("seriesIds"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
	@Test
	public void testEmptyField1Value() throws Exception {
		// Test with empty Value for Field  
		params.put("field1Xpath", FIELD1_XPATH);
		params.put("field1AssetType", FIELD1_ASSET_TYPE);
		// The value is the only blank field; XPath and asset type keep their valid defaults.
		params.put("field1Value", "");
		logger.debug("Test_85_Search_Series testEmptyField1Value Request Params");
		logger.debug("Field1 XPath -> " + params.get("field1Xpath")+ " Field1 AssetType -> " + params.get("field1AssetType")
				+ " Field1 Value -> " + params.get("field1Value"));
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_85_Search_Series testEmptyField1Value Series IDs : "+ response.get("seriesIds"));
		logger.debug("Test_85_Search_Series testEmptyField1Value - Error Message : "+ response.get("error-message"));
		Assert.assertNull(response.get("seriesIds"));
		Assert.assertNotNull(response.get("error-message"));
	}
}
