/*
 * Negative-path checks for the call identified by UID, which takes titleId, assetId and lookupKey;
 * the output key read back is "fileUri". Class setup creates a title, then asks UtilApi for the id
 * of that title's "POSTER" asset, so each test can corrupt exactly one of the three inputs while
 * the other two stay valid. Every test asserts that "fileUri" is null, and all but
 * testInvalidLookupKey also assert that "error-message" is set. The title is deleted once after
 * all tests, and the static ids are read by every test.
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

public class Test_07_Get_File_Info {

	
	static SoapCaller soapCaller;	
	static UtilApi utilApi;
	static String msgOrigin = "171219";
	static MessageKeyImpl messageKey;
	static IMessageKey messageOrigin;
	Map<String,String> params;
	Map<String,Object> response;
	static int titleId;
	/**
	 * Found from titleId during class setup; it holds 0 until then.
	 */
	static int assetId;
	/**
	 * Asset type handed to getAssetId to choose which asset of the new title is used.
	 */
	static String assetType = "POSTER";
	/**
	 * Lookup key sent by every test except the two that blank it or replace it.
	 */
	private static final String LOOKUP_KEY ="ORIGINAL";
	private static final String UID = "01CM07";
	private static Logger logger = Logger.getLogger(Test_07_Get_File_Info.class);

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		soapCaller = new SoapCaller();
		utilApi = new UtilApi();
		messageKey = new MessageKeyImpl(msgOrigin); 
		messageOrigin = messageKey;
		titleId = utilApi.createTitleForMetadata();
		// Order matters: this uses the titleId assigned on the line above.
		assetId = utilApi.getAssetId(titleId, assetType);
	}

	@Before
	public void setUp() throws Exception {
		params = new HashMap<>();
		response = new HashMap<>();
	}

	@After
	public void tearDown() throws Exception {
		params = null;
		response = null;
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		// Deleting the title is the only cleanup of server data, and utilApi is set to null only
		// after it.
		utilApi.deleteMasterTitle(titleId);
		utilApi = null;
		soapCaller = null;
		messageKey = null;
		messageOrigin = null;
	}



	@Test
	public void testEmptyTitleId() throws Exception{
		params.put("titleId", "");
		// Real asset id, so only the empty titleId can cause the rejection.
		params.put("assetId",String.valueOf(assetId));
		params.put("lookupKey", LOOKUP_KEY);

		logger.debug("Test_07_Get_File_Info testEmptyTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> "+ params.get("assetId") + " LookupKey ->  "+ params.get("lookupKey"));
		// Checks that setup produced an asset id. The bound is "greater than 1", so an id of 1, as
		// well as a 0 left by failed setup, stops the test here before any request is sent.
		Assert.assertTrue(assetId > 1);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_07_Get_File_Info testEmptyTitleId - FileUri : " + response.get("fileUri"));
		logger.debug("Test_07_Get_File_Info testEmptyTitleId - Error Message : " + response.get("error-message"));
		Assert.assertNull(response.get("fileUri"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testNegativeTitleId() throws Exception{
		// "-1" parses as an integer but is not a valid id.
		params.put("titleId", "-1");
		params.put("assetId",String.valueOf(assetId));
		params.put("lookupKey", LOOKUP_KEY);

		logger.debug("Test_07_Get_File_Info testNegativeTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> "+ params.get("assetId") + " LookupKey ->  "+ params.get("lookupKey"));
		Assert.assertTrue(assetId > 1);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_07_Get_File_Info testNegativeTitleId - FileUri : " + response.get("fileUri"));
		logger.debug("Test_07_Get_File_Info testNegativeTitleId - Error Message : " + response.get("error-message"));
		Assert.assertNull(response.get("fileUri"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testStringAsTitleId() throws Exception{

		// Non-numeric title id, "abcd".
		params.put("titleId", "abcd");
		params.put("assetId",String.valueOf(assetId));
		params.put("lookupKey", LOOKUP_KEY);

		logger.debug("Test_07_Get_File_Info testStringAsTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> "+ params.get("assetId") + " LookupKey ->  "+ params.get("lookupKey"));
		Assert.assertTrue(assetId > 1);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_07_Get_File_Info testStringAsTitleId - FileUri : " + response.get("fileUri"));
		logger.debug("Test_07_Get_File_Info testStringAsTitleId - Error Message : " + response.get("error-message"));
		Assert.assertNull(response.get("fileUri"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testEmptyAssetId() throws Exception{
		// Here the title id is valid and the asset id is corrupted, the reverse of the three tests
		// above.
		params.put("titleId",String.valueOf(titleId));
		params.put("assetId","");
		params.put("lookupKey", LOOKUP_KEY);

		logger.debug("Test_07_Get_File_Info testEmptyAssetId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> "+ params.get("assetId") + " LookupKey ->  "+ params.get("lookupKey"));
		// titleId must exceed 1; for example, a 0 left by setup stops the test here.
		Assert.assertTrue(titleId > 1);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_07_Get_File_Info testEmptyAssetId - FileUri : " + response.get("fileUri"));
		logger.debug("Test_07_Get_File_Info testEmptyAssetId - Error Message : " + response.get("error-message"));
		Assert.assertNull(response.get("fileUri"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testNegativeAssetId() throws Exception{
		params.put("titleId",String.valueOf(titleId));
		// Negative asset id with a valid title and lookup key.
		params.put("assetId","-1");
		params.put("lookupKey", LOOKUP_KEY);

		logger.debug("Test_07_Get_File_Info testNegativeAssetId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> "+ params.get("assetId") + " LookupKey ->  "+ params.get("lookupKey"));
		Assert.assertTrue(titleId > 1);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_07_Get_File_Info testNegativeAssetId - FileUri : " + response.get("fileUri"));
		logger.debug("Test_07_Get_File_Info testNegativeAssetId - Error Message : " + response.get("error-message"));
		Assert.assertNull(response.get("fileUri"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testStringAsAssetId() throws Exception{

		params.put("titleId",String.valueOf(titleId));
		// Non-numeric asset id, so it cannot be parsed as an integer.
		params.put("assetId","abcd");
		params.put("lookupKey", LOOKUP_KEY);

		logger.debug("Test_07_Get_File_Info testStringAsAssetId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> "+ params.get("assetId") + " LookupKey ->  "+ params.get("lookupKey"));
		Assert.assertTrue(titleId > 1);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_07_Get_File_Info testStringAsAssetId - FileUri : " + response.get("fileUri"));
		logger.debug("Test_07_Get_File_Info testStringAsAssetId - Error Message : " + response.get("error-message"));
		Assert.assertNull(response.get("fileUri"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testEmptyLookupKey() throws Exception{
		params.put("titleId",String.valueOf(titleId));
		params.put("assetId",String.valueOf(assetId));
		// Both ids are valid, so the empty lookup key is the only difference from a well-formed
		// request.
		params.put("lookupKey", "");

		logger.debug("Test_07_Get_File_Info testEmptyLookupKey Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> "+ params.get("assetId") + " LookupKey ->  "+ params.get("lookupKey"));
		// Both ids are checked because both are sent as real values in this test.
		Assert.assertTrue(titleId > 1);
		Assert.assertTrue(assetId > 1);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_07_Get_File_Info testEmptyLookupKey - FileUri : " + response.get("fileUri"));
		logger.debug("Test_07_Get_File_Info testEmptyLookupKey - Error Message : " + response.get("error-message"));
		Assert.assertNull(response.get("fileUri"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testInvalidLookupKey() throws Exception{
		params.put("titleId",String.valueOf(titleId));
		params.put("assetId",String.valueOf(assetId));
		// A key other than LOOKUP_KEY, here "abcd1234".
		params.put("lookupKey", "abcd1234");

		logger.debug("Test_07_Get_File_Info testInvalidLookupKey Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> "+ params.get("assetId") + " LookupKey ->  "+ params.get("lookupKey"));
		Assert.assertTrue(titleId > 1);
		Assert.assertTrue(assetId > 1);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_07_Get_File_Info testInvalidLookupKey - FileUri : " + response.get("fileUri"));
		logger.debug("Test_07_Get_File_Info testInvalidLookupKey - Error Message : " + response.get("error-message"));
		// Only the missing "fileUri" is asserted. "error-message" is logged but not checked, so
		// this test passes whether or not the call reports an error.
		Assert.assertNull(response.get("fileUri"));
		
	}

}
