/*
 * Checks that the call named by UID 01CM60 returns no file id list and does return an error when
 * titleId or assetId is empty, "-1" or "abcd". Each of the six tests sets one id invalid and the
 * other to the shared fixture value, then calls SoapCaller.invokeApi. It asserts that "fileIdList"
 * is null and "error-message" is not. The title and its POSTER asset come from setUpBeforeClass,
 * and tearDownAfterClass deletes the title once at the end.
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

public class Test_60_Get_Asset_File_Id {

	/**
	 * Shared by every test after setUpBeforeClass creates it.
	 */
	static SoapCaller soapCaller;
	static UtilApi utilApi;

	/**
	 * Passed to MessageKeyImpl to form the message key reused for each request.
	 */
	static String msgOrigin = "171219";
	static MessageKeyImpl messageKey;
	static IMessageKey messageOrigin;
	
	/**
	 * Per-test request holding only "titleId" and "assetId"; this call takes no field parameter.
	 */
	Map<String, String> params;
	Map<String, Object> response;
	
	/**
	 * Filled once by the class fixture; each test sends one of these unchanged as its valid id.
	 */
	static int titleId;
	static int assetId;
	
	static String assetType = "POSTER"; 

	/**
	 * First argument to every invokeApi call here, passed with messageOrigin and params.
	 */
	private static final String UID = "01CM60"; // Test Case UID
	
	private static Logger logger = Logger.getLogger(Test_60_Get_Asset_File_Id.class);
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		soapCaller = new SoapCaller();
		utilApi = new UtilApi();
		messageKey= new MessageKeyImpl(msgOrigin);
		messageOrigin=messageKey;
        // The title has to exist first, because the asset id is looked up under it by type.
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
		// Deletes the shared title after all tests have run, using the titleId stored in setup.
		utilApi.deleteMasterTitle(titleId);
		utilApi=null;
		soapCaller=null;
		messageKey= null;
		messageOrigin=null;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void testEmptyTitleId() throws Exception{
		// Blank titleId with a valid assetId.
		params.put("titleId", "");
		params.put("assetId", String.valueOf(assetId));
		logger.debug("Test_60_Get_Asset_File_Id testEmptyTitleId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" AssetId -> "+params.get("assetId"));
		// The fixture check here needs the asset id to be greater than 1, not merely positive.
		Assert.assertTrue(assetId>1);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_60_Get_Asset_File_Id testEmptyTitleId - File Id List : "+response.get("fileIdList"));
		logger.debug("Test_60_Get_Asset_File_Id testEmptyTitleId - Error Message : "+response.get("error-message"));
		// A rejected request must return no file id list at all, not only an error message.
		Assert.assertNull(response.get("fileIdList"));
		// Both assertions must hold: no list and a non-null error.
		Assert.assertNotNull(response.get("error-message"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void testNegativeTitleId() throws Exception{
		// Parses as a number but is negative, so it must be rejected by value.
		params.put("titleId", "-1");
		params.put("assetId", String.valueOf(assetId));
		logger.debug("Test_60_Get_Asset_File_Id testNegativeTitleId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" AssetId -> "+params.get("assetId"));
		Assert.assertTrue(assetId>1);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_60_Get_Asset_File_Id testNegativeTitleId - File Id List : "+response.get("fileIdList"));
		logger.debug("Test_60_Get_Asset_File_Id testNegativeTitleId - Error Message : "+response.get("error-message"));
		Assert.assertNull(response.get("fileIdList"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
	@SuppressWarnings("unchecked")
	@Test
	public void testStringAsTitleId() throws Exception{
		// Text that can't be read as a number.
		params.put("titleId", "abcd");
		params.put("assetId", String.valueOf(assetId));
		logger.debug("Test_60_Get_Asset_File_Id testStringAsTitleId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" AssetId -> "+params.get("assetId"));
		Assert.assertTrue(assetId>1);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_60_Get_Asset_File_Id testStringAsTitleId - File Id List : "+response.get("fileIdList"));
		logger.debug("Test_60_Get_Asset_File_Id testStringAsTitleId - Error Message : "+response.get("error-message"));
		Assert.assertNull(response.get("fileIdList"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void testEmptyAssetId() throws Exception{
		params.put("titleId", String.valueOf(titleId));
		// Now assetId is the blank value and titleId is the valid one.
		params.put("assetId", "");
		logger.debug("Test_60_Get_Asset_File_Id testEmptyAssetId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" AssetId -> "+params.get("assetId"));
		// With titleId as the valid id, it is the value checked against the fixture before the
		// request.
		Assert.assertTrue(titleId>1);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_60_Get_Asset_File_Id testEmptyAssetId - File Id List : "+response.get("fileIdList"));
		logger.debug("Test_60_Get_Asset_File_Id testEmptyAssetId - Error Message : "+response.get("error-message"));
		Assert.assertNull(response.get("fileIdList"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void testNegativeAssetId() throws Exception{
		params.put("titleId", String.valueOf(titleId));
		// A negative assetId paired with the real titleId.
		params.put("assetId", "-1");
		logger.debug("Test_60_Get_Asset_File_Id testNegativeAssetId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" AssetId -> "+params.get("assetId"));
		Assert.assertTrue(titleId>1);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_60_Get_Asset_File_Id testNegativeAssetId - File Id List : "+response.get("fileIdList"));
		logger.debug("Test_60_Get_Asset_File_Id testNegativeAssetId - Error Message : "+response.get("error-message"));
		Assert.assertNull(response.get("fileIdList"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void testStringAsAssetId() throws Exception{
		params.put("titleId", String.valueOf(titleId));
		// Non-numeric assetId; as in the other tests, passing needs a null list and a non-null
		// error.
		params.put("assetId", "abcd");
		logger.debug("Test_60_Get_Asset_File_Id testStringAsAssetId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" AssetId -> "+params.get("assetId"));
		Assert.assertTrue(titleId>1);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_60_Get_Asset_File_Id testStringAsAssetId - File Id List : "+response.get("fileIdList"));
		logger.debug("Test_60_Get_Asset_File_Id testStringAsAssetId - Error Message : "+response.get("error-message"));
		Assert.assertNull(response.get("fileIdList"));
		Assert.assertNotNull(response.get("error-message"));
	}
}
