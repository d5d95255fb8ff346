/*
 * Sends requests with one bad parameter each to the remote lookup identified by UID, and asserts
 * that every reply has no value and does carry an error message. Before any test runs, one title
 * is created and one asset of the chosen type is found on it. Both ids are held in static fields
 * that every test shares, and the title is deleted once all tests finish. The field path goes in
 * under the key field1, and the reply is read under value. Each test rebuilds its maps, breaks
 * exactly one parameter, logs the request, calls the lookup and checks both entries.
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
 * This class tests the following scenarios of the get asset metadata custom field values API
 * Test 1 : Test with empty title-Id
 * Test 2 : Test with negative title-Id
 * Test 3 : Test with string as a title-Id
 * Test 4 : Test with empty asset-Id
 * Test 5 : Test with negative asset-Id
 * Test 6 : Test with string as a asset-Id
 * Test 7 : Test with empty field
 * Each test expects no value and an error message in the response.
 */
public class Test_57_Get_Asset_Metadata_Custom_Field_Values {
	/**
	 * Static so the objects built once in setUpBeforeClass reach every test method, since JUnit
	 * creates a new test instance for each method.
	 */
	static SoapCaller soapCaller;
	static UtilApi utilApi;
	static String msgOrigin="171219";
	static MessageKeyImpl messageKey;
	static IMessageKey messageOrigin;
	Map<String, String> params;
	Map<String, Object> response;	
	/**
	 * Id of the shared title; tests that vary the asset id or field send it after asserting it is
	 * positive.
	 */
	static int titleId;
	/**
	 * Id of the asset found on the shared title; sent unchanged by every test that varies the
	 * title id or field.
	 */
	static int assetId;
	/**
	 * Asset type passed to getAssetId to pick which asset of the new title the tests address.
	 */
	static String assetType = "POSTER";
	private static final String UID = "01CM57"; // UID of the API under test
	/**
	 * Valid field path sent under field1 whenever a test varies an id, so the field never causes
	 * the error in those tests.
	 */
	private static final String FIELD1 = "/Fields/AssetName";
	private static Logger logger = Logger.getLogger(Test_57_Get_Asset_Metadata_Custom_Field_Values.class);

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		soapCaller = new SoapCaller();
		utilApi = new UtilApi();
		// messageKey and messageOrigin hold the same object; invokeApi takes it through the
		// interface-typed messageOrigin.
		messageKey = new MessageKeyImpl(msgOrigin);
        messageOrigin = messageKey;
		titleId = utilApi.createTitleForMetadata();
		// Must follow title creation because the lookup needs the new title's id;
		// tearDownAfterClass deletes only the title and makes no separate asset call.
		assetId =utilApi.getAssetId(titleId, assetType);		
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
	public void testEmptyTitleId() throws Exception{					
		// The title id is empty while the asset id and field1 stay valid, so only one parameter is
		// wrong.
		params.put("titleId", "");
		params.put("assetId", String.valueOf(assetId));
		params.put("field1", FIELD1);
		logger.debug("Test_57_Get_Asset_Metadata_Custom_Field_Values testEmptyTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> " + params.get("assetId") + " Field -> " + params.get("field1"));
		// Only assetId is checked because the title id sent is deliberately bad; this stops the
		// test from passing on an error caused by a failed asset lookup.
		Assert.assertTrue(assetId > 0);
		// The map returned here replaces the empty one built in setUp.
		response = soapCaller.invokeApi(UID,messageOrigin, params );	
		// The log label says Value1, but the entry read is value, the same key the assertion below
		// checks.
		logger.debug("Test_57_Get_Asset_Metadata_Custom_Field_Values testEmptyTitleId - Value1 : " + response.get("value"));
		logger.debug("Test_57_Get_Asset_Metadata_Custom_Field_Values testEmptyTitleId - Error Message : " + response.get("error-message"));
		// Both checks must hold: a reply that returns a value alongside an error fails, and so
		// does one with neither.
		Assert.assertNull(response.get("value"));
		Assert.assertNotNull(response.get("error-message")); 
	}
	
	/**
	 * Test with negative title-Id
	 */
	@Test
	public void testNegativeTitleId() throws Exception{					
		// A numeric but negative title id, unlike the empty and non-numeric cases in the tests
		// around it.
		params.put("titleId", "-1");
		params.put("assetId", String.valueOf(assetId));
		params.put("field1", FIELD1);
		logger.debug("Test_57_Get_Asset_Metadata_Custom_Field_Values testNegativeTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> " + params.get("assetId") + " Field -> " + params.get("field1"));
		Assert.assertTrue(assetId > 0);
		response = soapCaller.invokeApi(UID,messageOrigin, params );	
		logger.debug("Test_57_Get_Asset_Metadata_Custom_Field_Values testNegativeTitleId - Value1 : " + response.get("value"));
		logger.debug("Test_57_Get_Asset_Metadata_Custom_Field_Values testNegativeTitleId - Error Message : " + response.get("error-message"));
		Assert.assertNull(response.get("value"));
		Assert.assertNotNull(response.get("error-message")); 
	}
	
	/**
	 * Test with string as a title-Id
	 */
	@Test
	public void testStringAsTitleId() throws Exception{					
		// Non-numeric text in the title id, so the request fails on the id's form rather than its
		// range.
		params.put("titleId", "abcd");
		params.put("assetId", String.valueOf(assetId));
		params.put("field1", FIELD1);
		logger.debug("Test_57_Get_Asset_Metadata_Custom_Field_Values testStringAsTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> " + params.get("assetId") + " Field -> " + params.get("field1"));
		Assert.assertTrue(assetId > 0);
		response = soapCaller.invokeApi(UID,messageOrigin, params );	
		logger.debug("Test_57_Get_Asset_Metadata_Custom_Field_Values testStringAsTitleId - Value1 : " + response.get("value"));
		logger.debug("Test_57_Get_Asset_Metadata_Custom_Field_Values testStringAsTitleId - Error Message : " + response.get("error-message"));
		Assert.assertNull(response.get("value"));
		Assert.assertNotNull(response.get("error-message")); 
	}
	
	/**
	 * Test with empty asset-Id
	 */
	@Test
	public void testEmptyAssetId() throws Exception{					
		// The real title id is sent with a bad asset id, reversing the pattern of the title-id
		// tests.
		params.put("titleId", String.valueOf(titleId));
		params.put("assetId", "");
		params.put("field1", FIELD1);
		logger.debug("Test_57_Get_Asset_Metadata_Custom_Field_Values testEmptyAssetId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> " + params.get("assetId") + " Field -> " + params.get("field1"));
		// Only titleId is checked here because the asset id sent is deliberately bad.
		Assert.assertTrue(titleId > 0);
		response = soapCaller.invokeApi(UID,messageOrigin, params );	
		logger.debug("Test_57_Get_Asset_Metadata_Custom_Field_Values testEmptyAssetId - Value1 : " + response.get("value"));
		logger.debug("Test_57_Get_Asset_Metadata_Custom_Field_Values testEmptyAssetId - Error Message : " + response.get("error-message"));
		Assert.assertNull(response.get("value"));
		Assert.assertNotNull(response.get("error-message")); 
	}
	
	/**
	 * Test with negative asset-Id
	 */
	@Test
	public void testNegativeAssetId() throws Exception{					
		params.put("titleId", String.valueOf(titleId));
		// A numeric but negative asset id, matching the negative title-id case for the other
		// parameter.
		params.put("assetId", "-1");
		params.put("field1", FIELD1);
		logger.debug("Test_57_Get_Asset_Metadata_Custom_Field_Values testNegativeAssetId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> " + params.get("assetId") + " Field -> " + params.get("field1"));
		Assert.assertTrue(titleId > 0);
		response = soapCaller.invokeApi(UID,messageOrigin, params );	
		logger.debug("Test_57_Get_Asset_Metadata_Custom_Field_Values testNegativeAssetId - Value1 : " + response.get("value"));
		logger.debug("Test_57_Get_Asset_Metadata_Custom_Field_Values testNegativeAssetId - Error Message : " + response.get("error-message"));
		Assert.assertNull(response.get("value"));
		Assert.assertNotNull(response.get("error-message")); 
	}
	
	/**
	 * Test with string as a asset-Id
	 */
	@Test
	public void testStringAsAssetId() throws Exception{					
		params.put("titleId", String.valueOf(titleId));
		// Non-numeric text in the asset id, with the real title id and the default field1.
		params.put("assetId", "abcd");
		params.put("field1", FIELD1);
		logger.debug("Test_57_Get_Asset_Metadata_Custom_Field_Values testStringAsAssetId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> " + params.get("assetId") + " Field -> " + params.get("field1"));
		Assert.assertTrue(titleId > 0);
		response = soapCaller.invokeApi(UID,messageOrigin, params );	
		logger.debug("Test_57_Get_Asset_Metadata_Custom_Field_Values testStringAsAssetId - Value1 : " + response.get("value"));
		logger.debug("Test_57_Get_Asset_Metadata_Custom_Field_Values testStringAsAssetId - Error Message : " + response.get("error-message"));
		Assert.assertNull(response.get("value"));
		Assert.assertNotNull(response.get("error-message")); 
	}
	
	/**
	 * Test with empty field
	 */
	@Test
	public void testEmptyField1() throws Exception{					
		params.put("titleId", String.valueOf(titleId));
		params.put("assetId",String.valueOf(assetId));
		// Both ids are real, so the empty field1 path is the only bad parameter.
		params.put("field1", "");
		logger.debug("Test_57_Get_Asset_Metadata_Custom_Field_Values testEmptyField1 Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> " + params.get("assetId") + " Field -> " + params.get("field1"));
		// Both ids are checked because both are sent unchanged; if either fixture id were not
		// positive, the error could come from the id instead of the field.
		Assert.assertTrue(titleId > 0);
		Assert.assertTrue(assetId > 0);
		response = soapCaller.invokeApi(UID,messageOrigin, params );	
		logger.debug("Test_57_Get_Asset_Metadata_Custom_Field_Values testEmptyField1 - Value1 : " + response.get("value"));
		logger.debug("Test_57_Get_Asset_Metadata_Custom_Field_Values testEmptyField1 - Error Message : " + response.get("error-message"));
		// Passes for any non-null error-message; the text of the message is not compared.
		Assert.assertNull(response.get("value"));
		Assert.assertNotNull(response.get("error-message")); 
	}	
}
