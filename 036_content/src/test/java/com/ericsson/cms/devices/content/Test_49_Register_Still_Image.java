/*
 * Runs negative checks against the still-image registration call: each test fills `params` with a
 * title id, asset id and image path, sends them through `soapCaller.invokeApi` and expects the
 * response map to carry an `error-message`. Every test makes exactly one of the three fields
 * invalid (empty, `-1` or `abcd`) and keeps the others real. That way an error can only come from
 * the field under test. The real ids come from a title created once in `setUpBeforeClass` and
 * deleted in `tearDownAfterClass`. Each test builds its own fresh `params`, so no test depends on
 * another or on run order.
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

public class Test_49_Register_Still_Image {

	/**
	 * Static and shared by every test in the class; assigned once in `setUpBeforeClass` and nulled
	 * in `tearDownAfterClass`.
	 */
	static SoapCaller soapCaller;
	static UtilApi utilApi;
	static String msgOrigin = "171219";
	static MessageKeyImpl messageKey;
	static IMessageKey messageOrigin;
	Map<String, String> params;
	Map<String, Object> response;
	/**
	 * Real ids used as the valid values in each request. `titleId` comes from the title created
	 * for this class, and `assetId` is the asset of type `assetType` under it.
	 */
	static int titleId, assetId;
	static String assetType = "POSTER";

	/**
	 * Sent as the first argument of every `invokeApi` call in this class.
	 */
	private static final String UID 		 = "01CM49";
	/**
	 * The valid image path; every test except `testEmptyImagePath` sends it unchanged.
	 */
	private static final String IMAGE_PATH 	 = "/opt/sysavio/cms/workflow/lib/content-management-template/ericsson.gif";
	private static Logger logger = Logger.getLogger(Test_49_Register_Still_Image.class);

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		soapCaller = new SoapCaller();
		utilApi = new UtilApi();
		messageKey = new MessageKeyImpl(msgOrigin);
		messageOrigin = messageKey;
		// The title must exist first, because `getAssetId` looks the asset up by this `titleId`.
		titleId = utilApi.createTitleForMetadata();
		assetId = utilApi.getAssetId(titleId, assetType );
	}

	@Before
	public void setUp() throws Exception {
		// New maps for each test, so keys put by one test are never seen by the next. JUnit 4 does
		// not fix the order of test methods.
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
		// Removes the title made in `setUpBeforeClass`; this is the only server-side cleanup the
		// class does.
		utilApi.deleteMasterTitle(titleId);
		utilApi = null;
		soapCaller = null;
		messageKey = null;
		messageOrigin = null;
	}

	@Test
	public void testEmptyTitleId() throws Exception
	{
		// The title id is empty while asset id and image path stay valid, so the expected error
		// can only come from the title id.
		params.put("titleId"       	, "");
		params.put("assetId"       	, String.valueOf(assetId));
		params.put("imagePath" 	 	, IMAGE_PATH);
		logger.debug("Test_49_Register_Still_Image testEmptyTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " " +
				"AssetId -> " + params.get("assetId") + " " +
				"Image Path -> " + params.get("imagePath"));

		// Makes sure the valid field really holds an id, so a failure here points at the fixture
		// rather than at the service under test.
		Assert.assertTrue( assetId > 0 );
		response = soapCaller.invokeApi(UID, messageOrigin, params );
		logger.debug("Test_49_Register_Still_Image testEmptyTitleId - Error Message : " + response.get("error-message"));
		// The test passes on any non-null `error-message` value; its text is only logged, never
		// compared.
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testNegativeTitleId() throws Exception
	{
		params.put("titleId"       	, "-1");
		params.put("assetId"       	, String.valueOf(assetId));
		params.put("imagePath" 	 	, IMAGE_PATH);
		logger.debug("Test_49_Register_Still_Image testNegativeTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " " +
				"AssetId -> " + params.get("assetId") + " " +
				"Image Path -> " + params.get("imagePath"));
		Assert.assertTrue( assetId > 0 );
		response = soapCaller.invokeApi(UID, messageOrigin, params );
		logger.debug("Test_49_Register_Still_Image testNegativeTitleId - Error Message : " + response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testStringAsTitleId() throws Exception
	{
		params.put("titleId"       	, "abcd");
		params.put("assetId"       	, String.valueOf(assetId));
		params.put("imagePath" 	 	, IMAGE_PATH);
		logger.debug("Test_49_Register_Still_Image testStringAsTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " " +
				"AssetId -> " + params.get("assetId") + " " +
				"Image Path -> " + params.get("imagePath"));
		Assert.assertTrue( assetId > 0 );
		response = soapCaller.invokeApi(UID, messageOrigin, params );
		logger.debug("Test_49_Register_Still_Image testStringAsTitleId - Error Message : " + response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}
	@Test
	public void testEmptyAssetId() throws Exception
	{
		params.put("titleId"       	, String.valueOf(titleId));
		// Same pattern with the roles swapped: a real title id and an empty asset id.
		params.put("assetId"       	, "");
		params.put("imagePath" 	 	, IMAGE_PATH);
		logger.debug("Test_49_Register_Still_Image testEmptyAssetId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " " +
				"AssetId -> " + params.get("assetId") + " " +
				"Image Path -> " + params.get("imagePath"));
		Assert.assertTrue( titleId > 0 );
		response = soapCaller.invokeApi(UID, messageOrigin, params );
		logger.debug("Test_49_Register_Still_Image testEmptyAssetId - Error Message : " + response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}
	@Test
	public void testNegativeAssetId() throws Exception
	{
		params.put("titleId"       	, String.valueOf(titleId));
		params.put("assetId"       	, "-1");
		params.put("imagePath" 	 	, IMAGE_PATH);
		logger.debug("Test_49_Register_Still_Image testNegativeAssetId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " " +
				"AssetId -> " + params.get("assetId") + " " +
				"Image Path -> " + params.get("imagePath"));
		Assert.assertTrue( titleId > 0 );
		response = soapCaller.invokeApi(UID, messageOrigin, params );
		logger.debug("Test_49_Register_Still_Image testNegativeAssetId - Error Message : " + response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testStringAsAssetId() throws Exception
	{
		params.put("titleId"       	, String.valueOf(titleId));
		params.put("assetId"       	, "abcd");
		params.put("imagePath" 	 	, IMAGE_PATH);
		logger.debug("Test_49_Register_Still_Image testStringAsAssetId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " " +
				"AssetId -> " + params.get("assetId") + " " +
				"Image Path -> " + params.get("imagePath"));
		Assert.assertTrue( titleId > 0 );
		response = soapCaller.invokeApi(UID, messageOrigin, params );
		logger.debug("Test_49_Register_Still_Image testStringAsAssetId - Error Message : " + response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testEmptyImagePath() throws Exception
	{
		params.put("titleId"       	, String.valueOf(titleId));
		params.put("assetId"       	, String.valueOf(assetId));
		// Both ids are real here, so both are checked below before the call.
		params.put("imagePath" 	 	, "");
		logger.debug("Test_49_Register_Still_Image testEmptyImagePath Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " " +
				"AssetId -> " + params.get("assetId") + " " +
				"Image Path -> " + params.get("imagePath"));

		Assert.assertTrue( titleId > 0 );
		Assert.assertTrue( assetId > 0 );
		response = soapCaller.invokeApi(UID, messageOrigin, params );
		logger.debug("Test_49_Register_Still_Image testEmptyImagePath - Error Message : " + response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}
}
