/*
 * Runs negative tests of the createTitleForPackage SOAP call, selected by the UID constant,
 * through SoapCaller.invokeApi. Each test starts from four valid request parameters and replaces
 * exactly one of them with an empty or made-up value. It then asserts that the response map holds
 * no "titleId" and does hold an "error-message". The caller and message origin are built once per
 * class and shared by every test. The request and response maps are rebuilt before each test.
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

public class Test_37_Create_Title_for_Package {
	
	/**
	 * Shared by all tests and never re-created between them; it is non-null only between
	 * setUpBeforeClass and tearDownAfterClass.
	 */
	static SoapCaller soapCaller;
	/**
	 * Only read once, as the constructor argument for messageKey in setUpBeforeClass.
	 */
	static String msgOrigin="171381";
	static MessageKeyImpl messageKey;
	/**
	 * Holds the same object as messageKey, passed to invokeApi as the interface type.
	 */
	static IMessageKey messageOrigin;
	Map<String, String> params; // Map to hold method parameter values
	/**
	 * The map assigned in setUp is replaced by whatever invokeApi returns, so its own contents are
	 * never read.
	 */
	Map<String, Object>  response;
	private static final String UID = "01CM37"; // UID of createTitleForPackage soap call
	private static final String METADATA_PATH = "/opt/sysavio/cms/workflow/lib/content-management-template/MetaData/ADI.XML"; // dit_Metadata file path
	private static final String ASSET_FOLDER_PATH = "/opt/sysavio/cms/workflow/lib/content-management-template/MetaData"; // ditAsset folder path 
	/**
	 * Together with the two path constants, these are the valid baseline values; each test
	 * overrides one of the four keys with a bad value and keeps the other three at their baseline.
	 */
	private static final String PROVIDER_ID = "TTV.COM";
	private static final String CONTENT_CLASS_NAME = "Default";
	private static Logger logger = Logger.getLogger(Test_37_Create_Title_for_Package.class);
	

	/**
	 * JUnit runs this once before the first test, so every test sees the same soapCaller and
	 * messageOrigin.
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		
		soapCaller = new SoapCaller();
		messageKey = new MessageKeyImpl(msgOrigin);
		messageOrigin = messageKey;
	}

	/**
	 * Fresh maps per test keep a key put by one test from leaking into the next test's request.
	 */
	@Before
	public void setUp() throws Exception {
	
		params = new HashMap<String, String>();
		response = new HashMap<String, Object>();
	}

	/**
	 * Dropping the references after each test keeps one test's response from being read by
	 * another.
	 */
	@After
	public void tearDown() throws Exception {
		
		params = null;
		response = null;
	}

	/**
	 * Runs once after the last test, so tests must not depend on these fields being set at any
	 * other time.
	 */
	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		
		soapCaller = null;
		messageKey = null;
		messageOrigin = null;
	}

	/**
	 * Test createTitleForPackage method
	 * Pass empty value against metadataPath
	 * Check response. It must be null and there must be error message in response
	 * */
	@Test
	public void testEmptyMetadataPath() throws Exception {
		
		// Only metadataPath is bad here; assetFolderPath, providerId and contentClassName keep
		// their valid baseline values, so any error should come from the empty path.
		params.put("metadataPath", "");
		params.put("assetFolderPath", ASSET_FOLDER_PATH);
		params.put("providerId", PROVIDER_ID);
		params.put("contentClassName", CONTENT_CLASS_NAME);
		logger.debug("Test_37_Create_Title_for_Package testEmptyMetadataPath Request Params");
		// The four values are logged before the call so a failing run shows exactly which request
		// was sent.
		logger.debug("Metadata Path -> "+params.get("metadataPath")+" AssetFolder Path -> "+params.get("assetFolderPath")+" Provider Id -> "+params.get("providerId")+" ContentClass Name -> "+params.get("contentClassName"));
		// The UID chooses which SOAP call is made; the same messageOrigin object is sent on every
		// call in this class.
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_37_Create_Title_for_Package testEmptyMetadataPath - TitleId : "+response.get("titleId"));
		logger.debug("Test_37_Create_Title_for_Package testEmptyMetadataPath - Error Message : "+response.get("error-message"));
		// Map.get also returns null when the key is absent, so this passes whether the response
		// leaves out titleId or maps it to null.
		Assert.assertNull(response.get("titleId"));
		// The "error-message" key must be present with a non-null value, so an empty response map
		// fails here even though the titleId check passed.
		Assert.assertNotNull(response.get("error-message"));
	}
	
	/**
	 * Test createTitleForPackage method
	 * Pass invalid value against metadataPath
	 * Check response. It must be null and there must be error message in response
	 * */
	@Test
	public void testInvalidMetadataPath() throws Exception {
		
		// An arbitrary string takes the place of the metadata file path, which checks a non-empty
		// value rather than the empty one in the previous test.
		params.put("metadataPath", "abcd1234");
		params.put("assetFolderPath", ASSET_FOLDER_PATH);
		params.put("providerId", PROVIDER_ID);
		params.put("contentClassName", CONTENT_CLASS_NAME);
		logger.debug("Test_37_Create_Title_for_Package testInvalidMetadataPath Request Params");
		logger.debug("Metadata Path -> "+params.get("metadataPath")+" AssetFolder Path -> "+params.get("assetFolderPath")+" Provider Id -> "+params.get("providerId")+" ContentClass Name -> "+params.get("contentClassName"));
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_37_Create_Title_for_Package testInvalidMetadataPath - TitleId : "+response.get("titleId"));
		logger.debug("Test_37_Create_Title_for_Package testInvalidMetadataPath - Error Message : "+response.get("error-message"));
		Assert.assertNull(response.get("titleId"));
		Assert.assertNotNull(response.get("error-message"));
	}

	/**
	 * Test createTitleForPackage method
	 * Pass empty value against assetFolderPath
	 * Check response. It must be null and there must be error message in response
	 * */
	@Test
	public void testEmptyAssetFolderPath() throws Exception {
		
		params.put("metadataPath", METADATA_PATH);
		// The metadata path is valid here, so this test isolates the handling of an empty asset
		// folder path.
		params.put("assetFolderPath", "");
		params.put("providerId", PROVIDER_ID);
		params.put("contentClassName", CONTENT_CLASS_NAME);
		logger.debug("Test_37_Create_Title_for_Package testEmptyAssetFolderPath Request Params");
		logger.debug("Metadata Path -> "+params.get("metadataPath")+" AssetFolder Path -> "+params.get("assetFolderPath")+" Provider Id -> "+params.get("providerId")+" ContentClass Name -> "+params.get("contentClassName"));
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_37_Create_Title_for_Package testEmptyAssetFolderPath - TitleId : "+response.get("titleId"));
		logger.debug("Test_37_Create_Title_for_Package testEmptyAssetFolderPath - Error Message : "+response.get("error-message"));
		Assert.assertNull(response.get("titleId"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
	/**
	 * Test createTitleForPackage method
	 * Pass invalid value against assetFolderPath
	 * Check response. It must be null and there must be error message in response
	 * */
	@Test
	public void testInvalidAssetFolderPath() throws Exception {
		
		params.put("metadataPath", METADATA_PATH);
		// A non-empty asset folder value that differs from ASSET_FOLDER_PATH, paired with the
		// valid metadata path.
		params.put("assetFolderPath", "abcd1234");
		params.put("providerId", PROVIDER_ID);
		params.put("contentClassName", CONTENT_CLASS_NAME);
		logger.debug("Test_37_Create_Title_for_Package testInvalidAssetFolderPath Request Params");
		logger.debug("Metadata Path -> "+params.get("metadataPath")+" AssetFolder Path -> "+params.get("assetFolderPath")+" Provider Id -> "+params.get("providerId")+" ContentClass Name -> "+params.get("contentClassName"));
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_37_Create_Title_for_Package testInvalidAssetFolderPath - TitleId : "+response.get("titleId"));
		logger.debug("Test_37_Create_Title_for_Package testInvalidAssetFolderPath - Error Message : "+response.get("error-message"));
		Assert.assertNull(response.get("titleId"));
		Assert.assertNotNull(response.get("error-message"));
	}

	/**
	 * Test createTitleForPackage method
	 * Pass empty value against providerId
	 * Check response. It must be null and there must be error message in response
	 * */
	@Test
	public void testEmptyProviderId() throws Exception {
		
		params.put("metadataPath", METADATA_PATH);
		params.put("assetFolderPath", ASSET_FOLDER_PATH);
		// Both paths are valid, so a rejection here depends only on the empty provider id.
		params.put("providerId", "");
		params.put("contentClassName", CONTENT_CLASS_NAME);
		logger.debug("Test_37_Create_Title_for_Package testEmptyProviderId Request Params");
		logger.debug("Metadata Path -> "+params.get("metadataPath")+" AssetFolder Path -> "+params.get("assetFolderPath")+" Provider Id -> "+params.get("providerId")+" ContentClass Name -> "+params.get("contentClassName"));
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_37_Create_Title_for_Package testEmptyProviderId - TitleId : "+response.get("titleId"));
		logger.debug("Test_37_Create_Title_for_Package testEmptyProviderId - Error Message : "+response.get("error-message"));
		Assert.assertNull(response.get("titleId"));
		Assert.assertNotNull(response.get("error-message"));
	}

	/**
	 * Test createTitleForPackage method
	 * Pass invalid value against providerId
	 * Check response. It must be null and there must be error message in response
	 * */
	@Test
	public void testInvalidProviderId() throws Exception {
		
		params.put("metadataPath", METADATA_PATH);
		params.put("assetFolderPath", ASSET_FOLDER_PATH);
		// A made-up provider id in place of PROVIDER_ID; the test expects the call to reject it
		// with an error-message.
		params.put("providerId", "xyz123");
		params.put("contentClassName", CONTENT_CLASS_NAME);
		logger.debug("Test_37_Create_Title_for_Package testInvalidProviderId Request Params");
		logger.debug("Metadata Path -> "+params.get("metadataPath")+" AssetFolder Path -> "+params.get("assetFolderPath")+" Provider Id -> "+params.get("providerId")+" ContentClass Name -> "+params.get("contentClassName"));
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_37_Create_Title_for_Package testInvalidProviderId - TitleId : "+response.get("titleId"));
		logger.debug("Test_37_Create_Title_for_Package testInvalidProviderId - Error Message : "+response.get("error-message"));
		Assert.assertNull(response.get("titleId"));
		Assert.assertNotNull(response.get("error-message"));
	}

	/**
	 * Test createTitleForPackage method
	 * Pass invalid value against ContentClassName
	 * Check response. It must be null and there must be error message in response
	 * */
	@Test
	public void testInvalidContentClassName() throws Exception {
		
		params.put("metadataPath", METADATA_PATH);
		params.put("assetFolderPath", ASSET_FOLDER_PATH);
		params.put("providerId", PROVIDER_ID);
		// A content class name other than the "Default" baseline; the test expects it to be
		// rejected like the bad path and provider values.
		params.put("contentClassName", "abcd");
		logger.debug("Test_37_Create_Title_for_Package testInvalidContentClassName Request Params");
		logger.debug("Metadata Path -> "+params.get("metadataPath")+" AssetFolder Path -> "+params.get("assetFolderPath")+" Provider Id -> "+params.get("providerId")+" ContentClass Name -> "+params.get("contentClassName"));
		// The response map returned here replaces the one built in setUp, and the assertions below
		// read only this returned map.
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_37_Create_Title_for_Package testInvalidContentClassName - TitleId : "+response.get("titleId"));
		logger.debug("Test_37_Create_Title_for_Package testInvalidContentClassName - Error Message : "+response.get("error-message"));
		Assert.assertNull(response.get("titleId"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
	
}
