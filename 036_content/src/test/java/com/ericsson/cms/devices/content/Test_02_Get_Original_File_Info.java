/*
 * Negative tests for a request that takes a titleId and an assetId, sent through SoapCaller. Each
 * case breaks one id (empty, -1 or non-numeric) while the other keeps the value created in setup.
 * Each case expects an error-message and no fileUri in the reply payload. A title is created once
 * and the id of its POSTER asset is looked up from it; both ids are held in static fields shared
 * by all cases, and the title is deleted after the last case.
 */
package com.ericsson.cms.devices.content;

import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.MessageKeyImpl;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class Test_02_Get_Original_File_Info
{
	/**
	 * Constructed once in setUpBeforeClass; its constructor reads the endpoint URL from the
	 * properties file and throws IOException if the file is missing.
	 */
	static SoapCaller soapCaller;
	static UtilApi utilApi;
	
	static String msgOrigin = "171219";
	static MessageKeyImpl messageKey;
	static IMessageKey messageOrigin;
	
	/**
	 * setUp gives each case fresh maps, so one case's keys never leak into the next.
	 */
	Map<String, String> params;
	Map<String, Object> response;
	
	static int titleId;
	/**
	 * Looked up from titleId and assetType, so it is only valid after the title has been created.
	 */
	static int assetId;
	/**
	 * Asset type passed to getAssetId when looking up assetId.
	 */
	static String assetType = "POSTER";
	
	/**
	 * Every case sends this same UID, which SoapCaller wraps in a MessageUIDImpl as the message
	 * UID.
	 */
	private static final String UID = "01CM02";
	
	private static Logger logger = Logger.getLogger(Test_02_Get_Original_File_Info.class);
	
	/**
	 * The order of steps matters here: getAssetId needs the titleId returned just before it.
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception
	{
		soapCaller = new SoapCaller();
		utilApi = new UtilApi();

		messageKey = new MessageKeyImpl(msgOrigin);
		messageOrigin = messageKey;

		titleId = utilApi.createTitleForMetadata();
		assetId = utilApi.getAssetId(titleId, assetType);
		
	}
	
	@Before
	public void setUp() throws Exception
	{
		params = new HashMap<String,String>();
		response = new HashMap<String,Object>();
	}

	@After
	public void tearDown() throws Exception
	{
		params = null;
		response = null;
	}

	/**
	 * Deletes the title created in setup once all cases have run.
	 */
	@AfterClass
	public static void tearDownAfterClass() throws Exception
	{
		utilApi.deleteMasterTitle(titleId);
		utilApi = null;
		soapCaller = null;
		messageKey = null;
		messageOrigin = null;
	}
	
	@Test 
	public void testEmptyTitleId() throws Exception
	{
		params.put("titleId", "");
		params.put("assetId", String.valueOf(assetId));
		
		logger.debug("Test_02_Get_Original_File_Info testEmptyTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> " + params.get("assetId"));
		
		// Only the id that is kept valid is checked: assetId must exceed 1, so the rejection can
		// come only from the bad titleId.
		assertTrue(assetId > 1);
		
		// Returns the reply payload map; a SOAP fault throws SOAPException instead, and a nack is
		// only logged before its payload is returned.
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_02_Get_Original_File_Info testEmptyTitleId - FileUri : " + response.get("fileUri"));
		logger.debug("Test_02_Get_Original_File_Info testEmptyTitleId - Error Message : " + response.get("error-message"));
		
		// The rejection is expected as an error-message entry with no fileUri entry.
		assertNull(response.get("fileUri"));
		assertNotNull(response.get("error-message"));
	}
	
	@Test 
	public void testNegativeTitleId() throws Exception
	{
		params.put("titleId", "-1");
		params.put("assetId", String.valueOf(assetId));
		
		logger.debug("Test_02_Get_Original_File_Info testNegativeTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> " + params.get("assetId"));
		
		assertTrue(assetId > 1);
		
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_02_Get_Original_File_Info testNegativeTitleId - FileUri : " + response.get("fileUri"));
		logger.debug("Test_02_Get_Original_File_Info testNegativeTitleId - Error Message : " + response.get("error-message"));
		
		assertNull(response.get("fileUri"));
		assertNotNull(response.get("error-message"));
	}
	
	@Test 
	public void testStringAsTitleId() throws Exception
	{
		params.put("titleId", "abcd");
		params.put("assetId", String.valueOf(assetId));
		
		logger.debug("Test_02_Get_Original_File_Info testStringAsTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> " + params.get("assetId"));
		
		assertTrue(assetId > 1);
		
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_02_Get_Original_File_Info testStringAsTitleId - FileUri : " + response.get("fileUri"));
		logger.debug("Test_02_Get_Original_File_Info testStringAsTitleId - Error Message : " + response.get("error-message"));
		
		assertNull(response.get("fileUri"));
		assertNotNull(response.get("error-message"));
	}
	
	@Test 
	public void testEmptyAssetId() throws Exception
	{
		params.put("titleId", String.valueOf(titleId));
		// From this case on, the title id stays valid and the asset id is the one that is broken.
		params.put("assetId", "");
		
		logger.debug("Test_02_Get_Original_File_Info testEmptyAssetId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> " + params.get("assetId"));
		
		// titleId is now the id kept valid, so it is the one checked before the request is sent.
		assertTrue(titleId > 1);
		
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_02_Get_Original_File_Info testEmptyAssetId - FileUri : " + response.get("fileUri"));
		logger.debug("Test_02_Get_Original_File_Info testEmptyAssetId - Error Message : " + response.get("error-message"));
		
		assertNull(response.get("fileUri"));
		assertNotNull(response.get("error-message"));
	}
	
	@Test 
	public void testNegativeAssetId() throws Exception
	{
		params.put("titleId", String.valueOf(titleId));
		params.put("assetId", "-1");
		
		logger.debug("Test_02_Get_Original_File_Info testNegativeAssetId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> " + params.get("assetId"));
		
		assertTrue(titleId > 1);
		
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_02_Get_Original_File_Info testNegativeAssetId - FileUri : " + response.get("fileUri"));
		logger.debug("Test_02_Get_Original_File_Info testNegativeAssetId - Error Message : " + response.get("error-message"));
		
		assertNull(response.get("fileUri"));
		assertNotNull(response.get("error-message"));
	}
	
	@Test 
	public void testStringAsAssetId() throws Exception
	{
		params.put("titleId", String.valueOf(titleId));
		params.put("assetId", "abcd");
		
		logger.debug("Test_02_Get_Original_File_Info testStringAsAssetId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> " + params.get("assetId"));
		
		assertTrue(titleId > 1);
		
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_02_Get_Original_File_Info testStringAsAssetId - FileUri : " + response.get("fileUri"));
		logger.debug("Test_02_Get_Original_File_Info testStringAsAssetId - Error Message : " + response.get("error-message"));
		
		assertNull(response.get("fileUri"));
		assertNotNull(response.get("error-message"));
	}
	
}
