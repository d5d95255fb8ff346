/*
 * Checks that the operation reached through SoapCaller under UID 01CM64 rejects a bad titleId or
 * assetId (empty, negative or non-numeric) and an empty assetPath, each time with the other two
 * parameters valid. Before any test runs, a title is created through UtilApi and the id of its
 * PACKAGE asset is looked up; all tests share both ids, and the title is deleted after they
 * finish. Each test asserts that the real id it relies on is positive, sends a fresh params map,
 * and expects an error-message with no fileId.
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

public class Test_64_Update_Title_Asset_For_Content  {
	
	static SoapCaller soapCaller;
	static UtilApi utilApi;
	
	static String msgOrigin = new String("171219");
	static MessageKeyImpl messageKey;
	static IMessageKey messageOrigin;
	Map <String, String> params;
	Map <String, Object> response;
	
	/**
	 * Both ids are set once in setUpBeforeClass and only read by the tests, which require them to
	 * be above zero before use.
	 */
	static int titleId;
	static int assetId;
	/**
	 * Type passed to getAssetId to pick which asset of the new title supplies assetId.
	 */
	static String assetType = "PACKAGE";
	
	/**
	 * Sent as the valid assetPath in every test except testEmptyAssetPath.
	 */
	private static final String ASSET_PATH = "/opt/sysavio/cms/workflow/lib/content-management-template/poster.jpg";
	private static final String UID = "01CM64";
	private static Logger logger;
	
	static{
		logger = Logger.getLogger(Test_64_Update_Title_Asset_For_Content.class);
	}

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		soapCaller = new SoapCaller();
		utilApi = new UtilApi();
		messageKey = new MessageKeyImpl(msgOrigin);
		messageOrigin = messageKey;
		// Must run before getAssetId, which looks up the asset of this just-created title.
		titleId = utilApi.createTitleForMetadata();
		assetId  = utilApi.getAssetId(titleId, assetType);
	}

	@Before
	public void setUp() throws Exception {
		params = new HashMap <String, String>();
		response = new HashMap <String, Object>();
	}

	@After
	public void tearDown() throws Exception {
		params = null;
		response = null;
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		// Runs before utilApi is set to null, because the delete needs the instance.
		utilApi.deleteMasterTitle(titleId);
		utilApi = null;
		soapCaller = null;	
		messageKey = null;
		messageOrigin = null;
	}

	@Test
	public void testEmptyTitleId() throws Exception {
	
		params.put("titleId","");
		// String.valueOf gives the decimal text, so an assetId of 42 is sent as "42".
		params.put("assetId",String.valueOf(assetId));
		params.put("assetPath", ASSET_PATH);
		logger.debug("Test_64_Update_Title_Asset_For_Content testEmptyTitleId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")
				+" AssetId -> "+params.get("assetId")
				+" Asset Path -> "+params.get("assetPath"));
		
		// Stops the test early if setup gave no positive asset id, so an error in the response can
		// be traced to the empty titleId alone.
		Assert.assertTrue(assetId > 0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_64_Update_Title_Asset_For_Content testEmptyTitleId - File Id : "
				+ response.get("fileId"));
		logger.debug("Test_64_Update_Title_Asset_For_Content testEmptyTitleId - Error Message : "
				+ response.get("error-message"));
		
		Assert.assertNull(response.get("fileId"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
	@Test
	public void testNegativeTitleId() throws Exception {
	
		// Numeric but negative, so it reads as an integer and has to be refused on its value.
		params.put("titleId","-1");
		params.put("assetId",String.valueOf(assetId));
		params.put("assetPath", ASSET_PATH);
		logger.debug("Test_64_Update_Title_Asset_For_Content testNegativeTitleId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")
				+" AssetId -> "+params.get("assetId")
				+" Asset Path -> "+params.get("assetPath"));
		
		Assert.assertTrue(assetId > 0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_64_Update_Title_Asset_For_Content testNegativeTitleId - File Id : "
				+ response.get("fileId"));
		logger.debug("Test_64_Update_Title_Asset_For_Content testNegativeTitleId - Error Message : "
				+ response.get("error-message"));
		
		Assert.assertNull(response.get("fileId"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
	@Test
	public void testStringAsTitleId() throws Exception {
	
		// Letters only, so it cannot be read as an integer title id.
		params.put("titleId","abcd");
		params.put("assetId",String.valueOf(assetId));
		params.put("assetPath", ASSET_PATH);
		logger.debug("Test_64_Update_Title_Asset_For_Content testStringAsTitleId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")
				+" AssetId -> "+params.get("assetId")
				+" Asset Path -> "+params.get("assetPath"));
		
		Assert.assertTrue(assetId > 0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_64_Update_Title_Asset_For_Content testStringAsTitleId - File Id : "
				+ response.get("fileId"));
		logger.debug("Test_64_Update_Title_Asset_For_Content testStringAsTitleId - Error Message : "
				+ response.get("error-message"));
		
		Assert.assertNull(response.get("fileId"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
	@Test
	public void testEmptyAssetId() throws Exception {
	
		// A real title id paired with an empty asset id; from here on the title side of the
		// request is valid.
		params.put("titleId",String.valueOf(titleId));
		params.put("assetId","");
		params.put("assetPath", ASSET_PATH);
		logger.debug("Test_64_Update_Title_Asset_For_Content testEmptyAssetId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")
				+" AssetId -> "+params.get("assetId")
				+" Asset Path -> "+params.get("assetPath"));
		
		// Here the test relies on the real title id rather than the asset id, so that is the value
		// checked.
		Assert.assertTrue(titleId > 0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_64_Update_Title_Asset_For_Content testEmptyAssetId - File Id : "
				+ response.get("fileId"));
		logger.debug("Test_64_Update_Title_Asset_For_Content testEmptyAssetId - Error Message : "
				+ response.get("error-message"));
		
		Assert.assertNull(response.get("fileId"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
	@Test
	public void testNegativeAssetId() throws Exception {
		
		params.put("titleId", String.valueOf(titleId));
		// Numeric but negative asset id, refused on its value rather than its format.
		params.put("assetId","-1");
		params.put("assetPath", ASSET_PATH);
		logger.debug("Test_64_Update_Title_Asset_For_Content testNegativeAssetId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")
				+" AssetId -> "+params.get("assetId")
				+" Asset Path -> "+params.get("assetPath"));
		
		Assert.assertTrue(titleId > 0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_64_Update_Title_Asset_For_Content testNegativeAssetId - File Id : "
				+ response.get("fileId"));
		logger.debug("Test_64_Update_Title_Asset_For_Content testNegativeAssetId - Error Message : "
				+ response.get("error-message"));
		
		Assert.assertNull(response.get("fileId"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
	@Test
	public void testStringAsAssetId() throws Exception {
		
		params.put("titleId", String.valueOf(titleId));
		// Non-numeric asset id, so it cannot be read as an integer.
		params.put("assetId","abcd");
		params.put("assetPath", ASSET_PATH);
		logger.debug("Test_64_Update_Title_Asset_For_Content testStringAsAssetId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")
				+" AssetId -> "+params.get("assetId")
				+" Asset Path -> "+params.get("assetPath"));
		
		Assert.assertTrue(titleId > 0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_64_Update_Title_Asset_For_Content testStringAsAssetId - File Id : "
				+ response.get("fileId"));
		logger.debug("Test_64_Update_Title_Asset_For_Content testStringAsAssetId - Error Message : "
				+ response.get("error-message"));
		
		Assert.assertNull(response.get("fileId"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
	@Test
	public void testEmptyAssetPath() throws Exception {
	
		params.put("titleId", String.valueOf(titleId));
		params.put("assetId", String.valueOf(assetId));
		// Only the path is bad here, so both real ids are checked before the call.
		params.put("assetPath","");
		logger.debug("Test_64_Update_Title_Asset_For_Content testEmptyAssetPath Request Params");
		logger.debug("TitleID -> "+params.get("titleId")
				+" AssetId -> "+params.get("assetId")
				+" Asset Path -> "+params.get("assetPath"));
		
		Assert.assertTrue(titleId > 0);
		Assert.assertTrue(assetId > 0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_64_Update_Title_Asset_For_Content testEmptyAssetPath - File Id : "
				+ response.get("fileId"));
		logger.debug("Test_64_Update_Title_Asset_For_Content testEmptyAssetPath - Error Message : "
				+ response.get("error-message"));
		
		// Same expectation as every other case: a null fileId shows nothing was updated, and the
		// error message gives the reason.
		Assert.assertNull(response.get("fileId"));
		Assert.assertNotNull(response.get("error-message"));
	}
}
