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
 * Negative-input tests for the get-mapping-for-content call. A real title is made once for the
 * class and removed in tearDownAfterClass.
 */
public class Test_43_Get_Mapping_for_Content
{

	static SoapCaller soapCaller;

	static String msgOrigin = "171381";
	static MessageKeyImpl messageKey;
	static IMessageKey messageOrigin;

	Map<String,String> params;
	Map<String, Object> response;

	static UtilApi utilApi;
	static int titleId;

	private static final String UID = "01CM43";

	/**
	 * A path relative to the content package, unlike the absolute server path used in Test_40.
	 */
	private static final String ASSET_PATH = "PACKAGE/POSTER/TTV_Poster_474080.bmp";
	private static final String PROVIDER_ID = "TTV.COM";

	private static Logger logger = Logger.getLogger(Test_43_Get_Mapping_for_Content.class);

	/**
	 * <b>Scenario: </b>Setting up the environment.<br>
	 * 
	 * <b>Input: </b>NA<br>
	 * 
	 * <b>Expected Result: </b>NA
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception
	{
		soapCaller = new SoapCaller();
		messageKey = new MessageKeyImpl(msgOrigin);
		messageOrigin = messageKey;
		utilApi = new UtilApi();
		// Creates a title on the server before any test runs. If this throws, no test in the class
		// runs.
		titleId = utilApi.createTitleForMetadata();
	}

	/**
	 * <b>Scenario: </b>Initializing parameters required for the test cases.<br>
	 * 
	 * <b>Input: </b>NA<br>
	 * 
	 * <b>Expected Result: </b>NA
	 */
	@Before
	public void setUp() throws Exception
	{
		params = new HashMap<String,String>();
		response = new HashMap<String, Object>();
	}

	/**
	 * <b>Scenario: </b>Clears all the assigned parameters from the tests.<br>
	 * 
	 * <b>Input: </b>NA<br>
	 * 
	 * <b>Expected Result: </b>NA
	 */
	@After
	public void tearDown() throws Exception
	{
		params = null;
		response = null;
	}

	/**
	 * <b>Scenario: </b>Clears all the parameters assigned for this class.<br>
	 * 
	 * <b>Input: </b>NA<br>
	 * 
	 * <b>Expected Result: </b>NA
	 */
	@AfterClass
	public static void tearDownAfterClass() throws Exception
	{
		// Deletes the title made in setUpBeforeClass. It must run before utilApi is cleared, or
		// the title is left on the server.
		utilApi.deleteMasterTitle(titleId);
		utilApi = null;
		soapCaller = null;
		messageKey = null; 
		messageOrigin = null;
	}

	/**
	 * <b>Scenario: </b>Negative Test Case - Invokes the getMappingForContent() method with empty Asset Path.<br>
	 * 
	 * <b>Input: </b>Asset Path = ""<br>
	 * 
	 * <b>Expected Result: </b>Title Id should be null and Error Message should display failure message.
	 */
	@Test
	public void testEmptyAssetPath() throws Exception
	{
		// Only two keys are sent. An empty asset path with a valid provider must give an error and
		// no titleId.
		params.put("assetPath", "");
		params.put("providerId", PROVIDER_ID);

		logger.debug("Test_43_Get_Mapping_for_Content testEmptyAssetPath Request Params");
		logger.debug("Asset Path -> " + params.get("assetPath") + " Provider Id -> " + params.get("providerId"));
		response = soapCaller.invokeApi(UID, messageOrigin, params);

		logger.debug("Test_43_Get_Mapping_for_Content testEmptyAssetPath - TitleId : " + response.get("titleId"));
		logger.debug("Test_43_Get_Mapping_for_Content testEmptyAssetPath - Error Message : " + response.get("error-message"));
		Assert.assertNull(response.get("titleId"));
		Assert.assertNotNull(response.get("error-message"));
	}

	/**
	 * <b>Scenario: </b>Negative Test Case - Invokes the getMappingForContent() method with empty Provider Id.<br>
	 * 
	 * <b>Input: </b>Provider Id = ""<br>
	 * 
	 * <b>Expected Result: </b>Title Id should be null and Error Message should display failure message.
	 */
	@Test
	public void testEmptyProviderId() throws Exception
	{
		params.put("assetPath", ASSET_PATH);
		params.put("providerId", "");

		logger.debug("Test_43_Get_Mapping_for_Content testEmptyProviderId Request Params");
		logger.debug("Asset Path -> " + params.get("assetPath") + " Provider Id -> " + params.get("providerId"));
		response = soapCaller.invokeApi(UID, messageOrigin, params);

		logger.debug("Test_43_Get_Mapping_for_Content testEmptyProviderId - TitleId : " + response.get("titleId"));
		logger.debug("Test_43_Get_Mapping_for_Content testEmptyProviderId - Error Message : " + response.get("error-message"));
		Assert.assertNull(response.get("titleId"));
		Assert.assertNotNull(response.get("error-message"));
	}


}
