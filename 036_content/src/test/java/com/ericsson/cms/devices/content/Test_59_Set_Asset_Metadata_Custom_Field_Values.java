/*
 * Runs the same input checks against the call named by UID 01CM59, whose request names its field
 * with the key "field1". Each test builds titleId, assetId and field1 and makes one of the three
 * empty, "-1" or "abcd". It sends them through SoapCaller.invokeApi and expects a non-null
 * "error-message" in the result. The class creates a title once, looks up its POSTER asset for the
 * valid ids and deletes the title after the last test. params and response are fresh maps in each
 * test.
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

public class Test_59_Set_Asset_Metadata_Custom_Field_Values {

	/**
	 * Built in setUpBeforeClass and shared by all tests; nulled only after the whole class has
	 * run.
	 */
	static SoapCaller soapCaller;
	static UtilApi utilApi;

	/**
	 * Wrapped by MessageKeyImpl in setUpBeforeClass; the resulting key goes with every request.
	 */
	static String msgOrigin = "171219";
	static MessageKeyImpl messageKey;
	/**
	 * Points at the same instance as messageKey, typed as the interface that invokeApi takes.
	 */
	static IMessageKey messageOrigin;
	
	/**
	 * Cleared by setUp before each test, so a value left from one test can't leak into the next
	 * request.
	 */
	Map<String, String> params;
	Map<String, Object> response;
	
	/**
	 * Set once from the fixture and read by every test to fill the parameter that is meant to be
	 * valid.
	 */
	static int titleId;
	static int assetId;
	
	static String assetType = "POSTER"; 

	private static final String UID = "01CM59"; // Test Case UID
	/**
	 * Valid path sent under "field1" in the tests that break an id, so the field can't be the
	 * cause of the error.
	 */
	private static final String FIELD1 = "/Fields/AssetName";
	
	private static Logger logger = Logger.getLogger(Test_59_Set_Asset_Metadata_Custom_Field_Values.class);
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		soapCaller = new SoapCaller();
		utilApi = new UtilApi();
		messageKey= new MessageKeyImpl(msgOrigin);
		messageOrigin=messageKey;
        // Creating the title comes first because getAssetId looks up the asset of type "POSTER"
        // under that title id.
        titleId = utilApi.createTitleForMetadata();
        assetId = utilApi.getAssetId(titleId, assetType);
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
		// Deletes the shared title once all seven tests have run; the other statics are then
		// dropped.
		utilApi.deleteMasterTitle(titleId);
		utilApi=null;
		soapCaller=null;
		messageKey= null;
		messageOrigin=null;
	}

	 
	@Test
	public void testEmptyTitleId() throws Exception{
		// titleId is sent as an empty string while assetId and field1 stay valid.
		params.put("titleId", "");
		params.put("assetId", String.valueOf(assetId));
		params.put("field1", FIELD1);
		logger.debug("Test_59_Set_Asset_Metadata_Custom_Field_Values testEmptyTitleId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" AssetId -> "+params.get("assetId")+" Field1 -> "+params.get("field1"));
		// Fixture check on the id that stays valid; if it fails, the test stops before any request
		// is sent.
		Assert.assertTrue(assetId>0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_59_Set_Asset_Metadata_Custom_Field_Values testEmptyTitleId - Error Message : "+response.get("error-message"));
		// Passes on any non-null error text; the call's other response entries aren't inspected.
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testNegativeTitleId() throws Exception{
		// A negative id that parses as a number, so the call must reject it by value rather than
		// by format.
		params.put("titleId", "-1");
		params.put("assetId", String.valueOf(assetId));
		params.put("field1", FIELD1);
		logger.debug("Test_59_Set_Asset_Metadata_Custom_Field_Values testNegativeTitleId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" AssetId -> "+params.get("assetId")+" Field1 -> "+params.get("field1"));
		Assert.assertTrue(assetId>0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_59_Set_Asset_Metadata_Custom_Field_Values testNegativeTitleId - Error Message : "+response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
	@Test
	public void testStringAsTitleId() throws Exception{
		// Letters in place of a number, testing the call's handling of a titleId that doesn't
		// parse.
		params.put("titleId", "abcd");
		params.put("assetId", String.valueOf(assetId));
		params.put("field1", FIELD1);
		logger.debug("Test_59_Set_Asset_Metadata_Custom_Field_Values testStringAsTitleId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" AssetId -> "+params.get("assetId")+" Field1 -> "+params.get("field1"));
		Assert.assertTrue(assetId>0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_59_Set_Asset_Metadata_Custom_Field_Values testStringAsTitleId - Error Message : "+response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testEmptyAssetId() throws Exception{
		params.put("titleId", String.valueOf(titleId));
		params.put("assetId", "");
		params.put("field1", FIELD1);
		logger.debug("Test_59_Set_Asset_Metadata_Custom_Field_Values testEmptyAssetId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" AssetId -> "+params.get("assetId")+" Field1 -> "+params.get("field1"));
		// Now titleId is the valid value, so it is the one checked before the call.
		Assert.assertTrue(titleId>0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_59_Set_Asset_Metadata_Custom_Field_Values testEmptyAssetId - Error Message : "+response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testNegativeAssetId() throws Exception{
		params.put("titleId", String.valueOf(titleId));
		params.put("assetId", "-1");
		params.put("field1", FIELD1);
		logger.debug("Test_59_Set_Asset_Metadata_Custom_Field_Values testNegativeAssetId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" AssetId -> "+params.get("assetId")+" Field1 -> "+params.get("field1"));
		Assert.assertTrue(titleId>0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_59_Set_Asset_Metadata_Custom_Field_Values testNegativeAssetId - Error Message : "+response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
	@Test
	public void testStringAsAssetId() throws Exception{
		params.put("titleId", String.valueOf(titleId));
		params.put("assetId", "abcd");
		params.put("field1", FIELD1);
		logger.debug("Test_59_Set_Asset_Metadata_Custom_Field_Values testStringAsAssetId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" AssetId -> "+params.get("assetId")+" Field1 -> "+params.get("field1"));
		Assert.assertTrue(titleId>0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_59_Set_Asset_Metadata_Custom_Field_Values testStringAsAssetId - Error Message : "+response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
	@Test
	public void testEmptyField1() throws Exception{
		params.put("titleId", String.valueOf(titleId));
		params.put("assetId", String.valueOf(assetId));
		// Blank field1 with valid ids; both ids are checked first so the error can be tied to
		// field1 alone.
		params.put("field1", "");
		logger.debug("Test_59_Set_Asset_Metadata_Custom_Field_Values testEmptyField1 Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" AssetId -> "+params.get("assetId")+" Field1 -> "+params.get("field1"));
		Assert.assertTrue(titleId>0);
		Assert.assertTrue(assetId>0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_59_Set_Asset_Metadata_Custom_Field_Values testEmptyField1 - Error Message : "+response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
}
