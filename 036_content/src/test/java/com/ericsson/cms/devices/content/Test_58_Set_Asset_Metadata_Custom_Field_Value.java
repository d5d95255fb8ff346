/*
 * Checks that the call named by UID rejects bad input. Each test sends SoapCaller.invokeApi a map
 * of titleId, assetId and field in which exactly one value is invalid (empty, "-1" or the
 * non-numeric "abcd") and the rest are valid. A test passes when the returned map holds a non-null
 * "error-message". One title and its POSTER asset are created once in setUpBeforeClass, shared by
 * all seven tests through static fields, and the title is deleted in tearDownAfterClass. params
 * and response are rebuilt before each test and nulled after it, so no request carries over into
 * the next test.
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

public class Test_58_Set_Asset_Metadata_Custom_Field_Value {

	/**
	 * Created once per class and reused by every test, so invokeApi calls in different tests go
	 * through the same instance.
	 */
	static SoapCaller soapCaller;
	static UtilApi utilApi;

	/**
	 * Used only to build messageKey, which every request in the class reuses.
	 */
	static String msgOrigin = "171219";
	static MessageKeyImpl messageKey;
	/**
	 * Same object as messageKey, held as IMessageKey; this reference is what invokeApi receives.
	 */
	static IMessageKey messageOrigin;
	
	/**
	 * Per-test request; invokeApi reads the keys "titleId", "assetId" and "field", all sent as
	 * strings.
	 */
	Map<String, String> params;
	Map<String, Object> response;
	
	/**
	 * Static so the fixture is built once for the class; these hold the valid values that the
	 * tests pair with one invalid value.
	 */
	static int titleId;
	static int assetId;
	
	static String assetType = "POSTER"; 

	/**
	 * First argument to every invokeApi call in this class.
	 */
	private static final String UID = "01CM58"; // Test Case UID
	/**
	 * Valid field path, sent whenever the invalid value is an id, so the error can come only from
	 * that id.
	 */
	private static final String FIELD = "/Fields/AssetName";
	
	private static Logger logger = Logger.getLogger(Test_58_Set_Asset_Metadata_Custom_Field_Value.class);
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		soapCaller = new SoapCaller();
		utilApi = new UtilApi();
		messageKey= new MessageKeyImpl(msgOrigin);
		messageOrigin=messageKey;
        // The title must exist before getAssetId can find its asset of assetType.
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
		// Runs once after all tests and removes the title created in setUpBeforeClass, with the
		// asset found through it.
		utilApi.deleteMasterTitle(titleId);
		utilApi=null;
		soapCaller=null;
		messageKey= null;
		messageOrigin=null;
	}

	 
	@Test
	public void testEmptyTitleId() throws Exception{
		// The key is present but blank, unlike a request that leaves the key out.
		params.put("titleId", "");
		params.put("assetId", String.valueOf(assetId));
		params.put("field", FIELD);
		logger.debug("Test_58_Set_Asset_Metadata_Custom_Field_Value testEmptyTitleId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" AssetId -> "+params.get("assetId")+" Field -> "+params.get("field"));
		// Checks that the fixture gave a usable asset id, so a failure here points at setup rather
		// than at the call under test.
		Assert.assertTrue(assetId>0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_58_Set_Asset_Metadata_Custom_Field_Value testEmptyTitleId - Error Message : "+response.get("error-message"));
		// Only the presence of an error is checked, not its text or any other entry in the
		// response.
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testNegativeTitleId() throws Exception{
		// A numeric value that can't be a created title id, unlike the blank and non-numeric
		// cases.
		params.put("titleId", "-1");
		params.put("assetId", String.valueOf(assetId));
		params.put("field", FIELD);
		logger.debug("Test_58_Set_Asset_Metadata_Custom_Field_Value testNegativeTitleId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" AssetId -> "+params.get("assetId")+" Field -> "+params.get("field"));
		Assert.assertTrue(assetId>0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_58_Set_Asset_Metadata_Custom_Field_Value testNegativeTitleId - Error Message : "+response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
	@Test
	public void testStringAsTitleId() throws Exception{
		// Non-numeric text, which tests how the call handles a titleId that can't be parsed as a
		// number.
		params.put("titleId", "abcd");
		params.put("assetId", String.valueOf(assetId));
		params.put("field", FIELD);
		logger.debug("Test_58_Set_Asset_Metadata_Custom_Field_Value testStringAsTitleId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" AssetId -> "+params.get("assetId")+" Field -> "+params.get("field"));
		Assert.assertTrue(assetId>0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_58_Set_Asset_Metadata_Custom_Field_Value testStringAsTitleId - Error Message : "+response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testEmptyAssetId() throws Exception{
		params.put("titleId", String.valueOf(titleId));
		params.put("assetId", "");
		params.put("field", FIELD);
		logger.debug("Test_58_Set_Asset_Metadata_Custom_Field_Value testEmptyAssetId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" AssetId -> "+params.get("assetId")+" Field -> "+params.get("field"));
		// The valid id is now titleId, so the fixture check moves to it.
		Assert.assertTrue(titleId>0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_58_Set_Asset_Metadata_Custom_Field_Value testEmptyAssetId - Error Message : "+response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testNegativeAssetId() throws Exception{
		params.put("titleId", String.valueOf(titleId));
		params.put("assetId", "-1");
		params.put("field", FIELD);
		logger.debug("Test_58_Set_Asset_Metadata_Custom_Field_Value testNegativeAssetId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" AssetId -> "+params.get("assetId")+" Field -> "+params.get("field"));
		Assert.assertTrue(titleId>0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_58_Set_Asset_Metadata_Custom_Field_Value testNegativeAssetId - Error Message : "+response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
	@Test
	public void testStringAsAssetId() throws Exception{
		params.put("titleId", String.valueOf(titleId));
		params.put("assetId", "abcd");
		params.put("field", FIELD);
		logger.debug("Test_58_Set_Asset_Metadata_Custom_Field_Value testStringAsAssetId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" AssetId -> "+params.get("assetId")+" Field -> "+params.get("field"));
		Assert.assertTrue(titleId>0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_58_Set_Asset_Metadata_Custom_Field_Value testStringAsAssetId - Error Message : "+response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
	@Test
	public void testEmptyField() throws Exception{
		params.put("titleId", String.valueOf(titleId));
		params.put("assetId", String.valueOf(assetId));
		// Both ids are valid here, so both fixture values are checked and only the blank field can
		// cause the error.
		params.put("field", "");
		logger.debug("Test_58_Set_Asset_Metadata_Custom_Field_Value testEmptyField Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" AssetId -> "+params.get("assetId")+" Field -> "+params.get("field"));
		Assert.assertTrue(titleId>0);
		Assert.assertTrue(assetId>0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_58_Set_Asset_Metadata_Custom_Field_Value testEmptyField - Error Message : "+response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
}
