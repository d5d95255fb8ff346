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
 * Negative tests for the updateTitleForPackage SOAP call. One shared master title is created
 * before any test runs and deleted after all of them. Each test invalidates one of the three
 * parameters and expects no metadataAssetId and a non-null error-message.
 */
public class Test_38_Update_Title_for_Package {
	
	static SoapCaller soapCaller; // object of SoapCaller class
	static String msgOrigin="171381"; 
	static MessageKeyImpl messageKey; // messageKey object
	static IMessageKey messageOrigin; // messageOrigin object
	/**
	 * The helper is kept in a static field because tearDownAfterClass needs it again to delete the
	 * title it created.
	 */
	static UtilApi utilApi; // object of UtilApi class
	/**
	 * This id is set once in setUpBeforeClass and reused unchanged by every test. A value of 0 or
	 * less means creation failed, which the guarded tests reject.
	 */
	static int titleId; // holds master title id
	Map<String, String> params; // Map to hold method parameter values
	Map<String, Object>  response;
	private static final String UID = "01CM38"; // UID of updateTitleForPackage soap call
	/**
	 * The NewMetaData set is the update input and differs from the MetaData folder used to create
	 * titles in Test_37.
	 */
	private static final String METADATA_PATH = "/opt/sysavio/cms/workflow/lib/content-management-template/NewMetaData/ADI.XML"; // dit_Metadata file path
	private static final String ASSET_FOLDER_PATH = "/opt/sysavio/cms/workflow/lib/content-management-template/NewMetaData"; // ditAsset folder path 
	private static Logger logger = Logger.getLogger(Test_38_Update_Title_for_Package.class);

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		
		soapCaller = new SoapCaller();
		messageKey = new MessageKeyImpl(msgOrigin);
		messageOrigin = messageKey;
		utilApi = new UtilApi();
		// The title is created before any test runs, so path-validation tests point at a title
		// that really exists. If creation throws, no test in the class runs.
		titleId=utilApi.createTitleForMetadata();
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

	/**
	 * The title is deleted before the shared references are cleared, because the delete needs both
	 * utilApi and titleId.
	 */
	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		
		utilApi.deleteMasterTitle(titleId);
		utilApi = null;
		soapCaller = null;
		messageKey = null;
		messageOrigin = null;
	}
	
	/**
	 * Test updateTitleForPackage method
	 * Pass empty value against metadataPath
	 * Check response. It must not have metadataAssetId and there must be error message in response
	 * */
	@Test
	public void testEmptyMetadataPath() throws Exception {
		
		params.put("metadataPath", "");
		params.put("assetFolderPath", ASSET_FOLDER_PATH);
		// The int id is sent as its decimal string, for example 42 becomes "42", because every
		// parameter value is a String.
		params.put("titleId", String.valueOf(titleId));
		logger.debug("Test_38_Update_Title_for_Package testEmptyMetadataPath Request Params");
		logger.debug("Metadata Path -> "+params.get("metadataPath")+" AssetFolder Path -> "+params.get("assetFolderPath")+" TitleId -> "+params.get("titleId"));
		// This guard comes before the call so a failed setup shows up as an assertion failure, not
		// as a false pass on the expected error. The titleId tests leave it out because they do
		// not send the shared id.
		Assert.assertTrue(titleId > 0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_38_Update_Title_for_Package testEmptyMetadataPath - Metadata AssetId : "+response.get("metadataAssetId"));
		logger.debug("Test_38_Update_Title_for_Package testEmptyMetadataPath - Error Message : "+response.get("error-message"));
		Assert.assertNull(response.get("metadataAssetId"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
	/**
	 * Test updateTitleForPackage method
	 * Pass invalid value against metadataPath
	 * Check response. It must not have metadataAssetId and there must be error message in response
	 * */
	@Test
	public void testInvalidMetadataPath() throws Exception {
		
		params.put("metadataPath", "abcd1234");
		params.put("assetFolderPath", ASSET_FOLDER_PATH);
		params.put("titleId", String.valueOf(titleId));
		logger.debug("Test_38_Update_Title_for_Package testInvalidMetadataPath Request Params");
		logger.debug("Metadata Path -> "+params.get("metadataPath")+" AssetFolder Path -> "+params.get("assetFolderPath")+" TitleId -> "+params.get("titleId"));
		Assert.assertTrue(titleId > 0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_38_Update_Title_for_Package testInvalidMetadataPath - Metadata AssetId : "+response.get("metadataAssetId"));
		logger.debug("Test_38_Update_Title_for_Package testInvalidMetadataPath - Error Message : "+response.get("error-message"));
		Assert.assertNull(response.get("metadataAssetId"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
	/**
	 * Test updateTitleForPackage method
	 * Pass empty value against assetFolderPath
	 * Check response. It must not have metadataAssetId and there must be error message in response
	 * */
	@Test
	public void testEmptyAssetFolderPath() throws Exception {
		
		params.put("metadataPath", METADATA_PATH);
		params.put("assetFolderPath", "");
		params.put("titleId", String.valueOf(titleId));
		logger.debug("Test_38_Update_Title_for_Package testEmptyAssetFolderPath Request Params");
		logger.debug("Metadata Path -> "+params.get("metadataPath")+" AssetFolder Path -> "+params.get("assetFolderPath")+" TitleId -> "+params.get("titleId"));
		Assert.assertTrue(titleId > 0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_38_Update_Title_for_Package testEmptyAssetFolderPath - Metadata AssetId : "+response.get("metadataAssetId"));
		logger.debug("Test_38_Update_Title_for_Package testEmptyAssetFolderPath - Error Message : "+response.get("error-message"));
		Assert.assertNull(response.get("metadataAssetId"));
		Assert.assertNotNull(response.get("error-message"));
	}

	/**
	 * Test updateTitleForPackage method
	 * Pass invalid value against assetFolderPath
	 * Check response. It must not have metadataAssetId and there must be error message in response
	 * */
	@Test
	public void testInvalidAssetFolderPath() throws Exception {
		
		params.put("metadataPath", METADATA_PATH);
		params.put("assetFolderPath", "abcd1234");
		params.put("titleId", String.valueOf(titleId));
		logger.debug("Test_38_Update_Title_for_Package testInvalidAssetFolderPath Request Params");
		logger.debug("Metadata Path -> "+params.get("metadataPath")+" AssetFolder Path -> "+params.get("assetFolderPath")+" TitleId -> "+params.get("titleId"));
		Assert.assertTrue(titleId > 0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_38_Update_Title_for_Package testInvalidAssetFolderPath - Metadata AssetId : "+response.get("metadataAssetId"));
		logger.debug("Test_38_Update_Title_for_Package testInvalidAssetFolderPath - Error Message : "+response.get("error-message"));
		Assert.assertNull(response.get("metadataAssetId"));
		Assert.assertNotNull(response.get("error-message"));
	}

	/**
	 * Test updateTitleForPackage method
	 * Pass empty value against titleId
	 * Check response. It must not have metadataAssetId and there must be error message in response
	 * */
	@Test
	public void testEmptyTitleId() throws Exception {
		
		params.put("metadataPath", METADATA_PATH);
		params.put("assetFolderPath", ASSET_FOLDER_PATH);
		// Empty, negative and non-numeric ids are each sent as strings. They test the server's
		// parsing and range checks on titleId, with both paths left valid.
		params.put("titleId", "");
		logger.debug("Test_38_Update_Title_for_Package testEmptyTitleId Request Params");
		logger.debug("Metadata Path -> "+params.get("metadataPath")+" AssetFolder Path -> "+params.get("assetFolderPath")+" TitleId -> "+params.get("titleId"));
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_38_Update_Title_for_Package testEmptyTitleId - Metadata AssetId : "+response.get("metadataAssetId"));
		logger.debug("Test_38_Update_Title_for_Package testEmptyTitleId - Error Message : "+response.get("error-message"));
		Assert.assertNull(response.get("metadataAssetId"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
	/**
	 * Test updateTitleForPackage method
	 * Pass negative value against titleId
	 * Check response. It must not have metadataAssetId and there must be error message in response
	 * */
	@Test
	public void testNegativeTitleId() throws Exception {
		
		params.put("metadataPath", METADATA_PATH);
		params.put("assetFolderPath", ASSET_FOLDER_PATH);
		// A value of -1 cannot be a created title id, because the guarded tests need ids greater
		// than 0.
		params.put("titleId", "-1");
		logger.debug("Test_38_Update_Title_for_Package testNegativeTitleId Request Params");
		logger.debug("Metadata Path -> "+params.get("metadataPath")+" AssetFolder Path -> "+params.get("assetFolderPath")+" TitleId -> "+params.get("titleId"));
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_38_Update_Title_for_Package testNegativeTitleId - Metadata AssetId : "+response.get("metadataAssetId"));
		logger.debug("Test_38_Update_Title_for_Package testNegativeTitleId - Error Message : "+response.get("error-message"));
		Assert.assertNull(response.get("metadataAssetId"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
	/**
	 * Test updateTitleForPackage method
	 * Pass string value against titleId
	 * Check response. It must not have metadataAssetId and there must be error message in response
	 * */
	@Test
	public void testStringAsTitleId() throws Exception {
		
		params.put("metadataPath", METADATA_PATH);
		params.put("assetFolderPath", ASSET_FOLDER_PATH);
		params.put("titleId", "abcd");
		logger.debug("Test_38_Update_Title_for_Package testStringAsTitleId Request Params");
		logger.debug("Metadata Path -> "+params.get("metadataPath")+" AssetFolder Path -> "+params.get("assetFolderPath")+" TitleId -> "+params.get("titleId"));
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_38_Update_Title_for_Package testStringAsTitleId - Metadata AssetId : "+response.get("metadataAssetId"));
		logger.debug("Test_38_Update_Title_for_Package testStringAsTitleId - Error Message : "+response.get("error-message"));
		Assert.assertNull(response.get("metadataAssetId"));
		Assert.assertNotNull(response.get("error-message"));
	}
	


}
