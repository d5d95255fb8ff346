/*
 * Checks that the title-to-asset mapping URL call rejects bad input. Each test sends a `titleId`
 * and a `listOfAssetIds` through `soapCaller.invokeApi` and expects no `urlForTitleAssetMapping`
 * but a non-null `error-message`. One title, and the asset of type `assetType` under it, are
 * created once in `setUpBeforeClass`. Their ids supply the valid side of each request, and
 * `tearDownAfterClass` deletes the title again. Each test corrupts just one of the two fields,
 * with an empty string, `-1` or `abcd`.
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

public class Test_52_Generate_URL_for_Title_Asset_Mapping {

	static SoapCaller soapCaller;
	static UtilApi utilApi;
	static String msgOrigin = "171219";
	static MessageKeyImpl messageKey;
	static IMessageKey messageOrigin;
	Map<String, String> params;
	Map<String, Object> response;
	static int titleId, assetId;
	static String assetType = "POSTER";

	/**
	 * Sent as the first argument of every `invokeApi` call in this class.
	 */
	private static final String UID 		 = "01CM02";
	private static Logger logger = Logger.getLogger(Test_52_Generate_URL_for_Title_Asset_Mapping.class);

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		soapCaller = new SoapCaller();
		utilApi = new UtilApi();
		messageKey = new MessageKeyImpl(msgOrigin);
		messageOrigin = messageKey;
		// The title must be created before `getAssetId`, which looks the asset up by `titleId`.
		titleId = utilApi.createTitleForMetadata();
		assetId = utilApi.getAssetId(titleId, assetType );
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
		// Deletes the title created in `setUpBeforeClass`, so repeated runs do not pile up test
		// titles.
		utilApi.deleteMasterTitle(titleId);
		utilApi = null;
		soapCaller = null;
		messageKey = null;
		messageOrigin = null;
	}

	@Test
	public void testEmptyTitleId() throws Exception
	{
		params.put("titleId"       	, "");
		// The list is sent as one id turned into a string; for example, an `assetId` of 57 gives
		// `"57"`.
		params.put("listOfAssetIds", String.valueOf(assetId));

		logger.debug("Test_52_Generate_URL_for_Title_Asset_Mapping testEmptyTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " " +
				"AssetId -> " + params.get("listOfAssetIds") );

		// The guard here needs the id to be at least 2, not just positive. An asset id of 1 would
		// fail the test before the call is made.
		Assert.assertTrue( assetId > 1 );
		//Negative Test
		response = soapCaller.invokeApi(UID, messageOrigin, params );
		logger.debug("Test_52_Generate_URL_for_Title_Asset_Mapping testEmptyTitleId - urlForTitleAssetMapping : " + response.get("urlForTitleAssetMapping"));
		logger.debug("Test_52_Generate_URL_for_Title_Asset_Mapping testEmptyTitleId - Error Message : " + response.get("error-message"));
		// Passes only when no URL is returned and an error is present; the error text is logged,
		// not compared.
		Assert.assertNull(response.get("urlForTitleAssetMapping"));
		Assert.assertNotNull(response.get("error-message"));
	}

 	@Test
	public void testNegativeTitleId() throws Exception
	{
		params.put("titleId"       	, "-1");
		params.put("listOfAssetIds", String.valueOf(assetId));

		logger.debug("Test_52_Generate_URL_for_Title_Asset_Mapping testNegativeTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " " +
				"AssetId -> " + params.get("listOfAssetIds") );

		Assert.assertTrue( assetId > 1 );
		
		//Negative Test
		response = soapCaller.invokeApi(UID, messageOrigin, params );
		
		logger.debug("Test_52_Generate_URL_for_Title_Asset_Mapping testNegativeTitleId - urlForTitleAssetMapping : " + response.get("urlForTitleAssetMapping"));
		logger.debug("Test_52_Generate_URL_for_Title_Asset_Mapping testNegativeTitleId - Error Message : " + response.get("error-message"));
		
		Assert.assertNull(response.get("urlForTitleAssetMapping"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testStringAsTitleId() throws Exception
	{
		params.put("titleId"       	, "abcd");
		params.put("listOfAssetIds", String.valueOf(assetId));

		logger.debug("Test_52_Generate_URL_for_Title_Asset_Mapping testStringAsTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " " +
				"AssetId -> " + params.get("listOfAssetIds") );

		Assert.assertTrue( assetId > 1 );
		//Negative Test
		response = soapCaller.invokeApi(UID, messageOrigin, params );
		logger.debug("Test_52_Generate_URL_for_Title_Asset_Mapping testStringAsTitleId - urlForTitleAssetMapping : " + response.get("urlForTitleAssetMapping"));
		logger.debug("Test_52_Generate_URL_for_Title_Asset_Mapping testStringAsTitleId - Error Message : " + response.get("error-message"));
		Assert.assertNull(response.get("urlForTitleAssetMapping"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testEmptyListOfAssetIds() throws Exception
	{
		params.put("titleId"       	, String.valueOf(titleId) );
		// Real title with an empty asset list, so the error has to come from the list.
		params.put("listOfAssetIds", "");

		logger.debug("Test_52_Generate_URL_for_Title_Asset_Mapping testEmptyListOfAssetIds Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " " +
				"ListOfAssetIds -> " + params.get("listOfAssetIds") );

		// The title id is checked instead, since it is the valid field in this group of tests.
		Assert.assertTrue( titleId > 1 );
		//Negative Test
		response = soapCaller.invokeApi(UID, messageOrigin, params );
		logger.debug("Test_52_Generate_URL_for_Title_Asset_Mapping testEmptyListOfAssetIds - urlForTitleAssetMapping : " + response.get("urlForTitleAssetMapping"));
		logger.debug("Test_52_Generate_URL_for_Title_Asset_Mapping testEmptyListOfAssetIds - Error Message : " + response.get("error-message"));
		Assert.assertNull(response.get("urlForTitleAssetMapping"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testNegativeListOfAssetIds() throws Exception
	{
		params.put("titleId"       	, String.valueOf(titleId) );
		// A negative id inside the list, next to a real title id.
		params.put("listOfAssetIds", "-1");

		logger.debug("Test_52_Generate_URL_for_Title_Asset_Mapping testNegativeListOfAssetIds Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " " +
				"ListOfAssetIds -> " + params.get("listOfAssetIds") );

		Assert.assertTrue( titleId > 1 );
		//Negative Test
		response = soapCaller.invokeApi(UID, messageOrigin, params );
		logger.debug("Test_52_Generate_URL_for_Title_Asset_Mapping testNegativeListOfAssetIds - urlForTitleAssetMapping : " + response.get("urlForTitleAssetMapping"));
		logger.debug("Test_52_Generate_URL_for_Title_Asset_Mapping testNegativeListOfAssetIds - Error Message : " + response.get("error-message"));
		Assert.assertNull(response.get("urlForTitleAssetMapping"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testStringAsListOfAssetIds() throws Exception
	{
		params.put("titleId"       	, String.valueOf(titleId) );
		// A list value that cannot be parsed as a number.
		params.put("listOfAssetIds", "abcd");

		logger.debug("Test_52_Generate_URL_for_Title_Asset_Mapping testStringAsListOfAssetIds Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " " +
				"ListOfAssetIds -> " + params.get("listOfAssetIds") );

		Assert.assertTrue( titleId > 1 );

		//Negative Test
		response = soapCaller.invokeApi(UID, messageOrigin, params );
		logger.debug("Test_52_Generate_URL_for_Title_Asset_Mapping testStringAsListOfAssetIds - urlForTitleAssetMapping : " + response.get("urlForTitleAssetMapping"));
		logger.debug("Test_52_Generate_URL_for_Title_Asset_Mapping testStringAsListOfAssetIds - Error Message : " + response.get("error-message"));
		Assert.assertNull(response.get("urlForTitleAssetMapping"));
		Assert.assertNotNull(response.get("error-message"));
	}

}
