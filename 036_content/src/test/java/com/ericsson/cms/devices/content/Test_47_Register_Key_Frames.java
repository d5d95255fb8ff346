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
 * Negative-input tests for register-key-frames. The valid ids come from a title created once for
 * the class, and each test breaks one field.
 */
public class Test_47_Register_Key_Frames
{
	static SoapCaller soapCaller;
	static UtilApi utilApi;

	/**
	 * A different origin from the Test_40 and Test_43 classes.
	 */
	static String msgOrigin = "171219";
	static MessageKeyImpl messageKey;
	static IMessageKey messageOrigin;

	Map<String,String> params;
	Map<String, Object> response;

	static int titleId;
	static int assetId;
	/**
	 * The asset type looked up on the created title to get assetId.
	 */
	static String assetType = "POSTER";

	private static final String UID = "01CM47";

	private static final String KEY_FRAMES_PATH = "/opt/sysavio/cms/workflow/lib/content-management-template/keyFrames";

	private static Logger logger = Logger.getLogger(Test_47_Register_Key_Frames.class);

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
		utilApi = new UtilApi();
		messageKey = new MessageKeyImpl(msgOrigin);
		messageOrigin = messageKey;
		// The title must be created before getAssetId, which needs its id.
		titleId = utilApi.createTitleForMetadata();
		assetId = utilApi.getAssetId(titleId, assetType);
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
		// Removes the title made for this class before the helper is cleared.
		utilApi.deleteMasterTitle(titleId);
		utilApi = null;
		soapCaller = null;
		messageKey = null; 
		messageOrigin = null;
	}

	/**
	 * <b>Scenario: </b>Negative Test Case - Invokes the registerKeyFrames() method with empty Title Id.<br>
	 * 
	 * <b>Input: </b>Title Id = ""<br>
	 * 
	 * <b>Expected Result: </b>Error Message should display failure message.
	 */
	@Test
	public void testEmptyTitleId() throws Exception
	{
		// The titleId tests always pair the bad title with the real assetId, so the error is tied
		// to the title field.
		params.put("titleId", "");
		params.put("assetId", String.valueOf(assetId));
		params.put("keyFramesPath", KEY_FRAMES_PATH);

		logger.debug("Test_47_Register_Key_Frames testEmptyTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> " + params.get("assetId") + " KeyFrames Path -> " + params.get("keyFramesPath"));
		// Guards the setup. If getAssetId gave zero or less, the test fails here instead of
		// passing on an error caused by the asset id.
		Assert.assertTrue(assetId > 0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);

		logger.debug("Test_47_Register_Key_Frames testEmptyTitleId - Error Message : " + response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}

	/**
	 * <b>Scenario: </b>Negative Test Case - Invokes the registerKeyFrames() method with negative Title Id.<br>
	 * 
	 * <b>Input: </b>Title Id = -1<br>
	 * 
	 * <b>Expected Result: </b>Error Message should display failure message.
	 */
	@Test
	public void testNegativeTitleId() throws Exception
	{
		// A negative number that still parses as an integer. This is kept apart from the
		// non-numeric case below.
		params.put("titleId", "-1");
		params.put("assetId", String.valueOf(assetId));
		params.put("keyFramesPath", KEY_FRAMES_PATH);

		logger.debug("Test_47_Register_Key_Frames testNegativeTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> " + params.get("assetId") + " KeyFrames Path -> " + params.get("keyFramesPath"));
		Assert.assertTrue(assetId > 0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);

		logger.debug("Test_47_Register_Key_Frames testNegativeTitleId - Error Message : " + response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}

	/**
	 * <b>Scenario: </b>Negative Test Case - Invokes the registerKeyFrames() method by passing a string as Title Id.<br>
	 * 
	 * <b>Input: </b>Title Id = abcd<br>
	 * 
	 * <b>Expected Result: </b>Error Message should display failure message.
	 */
	@Test
	public void testStringAsTitleId() throws Exception
	{
		// Text that cannot parse as a number.
		params.put("titleId", "abcd");
		params.put("assetId", String.valueOf(assetId));
		params.put("keyFramesPath", KEY_FRAMES_PATH);

		logger.debug("Test_47_Register_Key_Frames testStringAsTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> " + params.get("assetId") + " KeyFrames Path -> " + params.get("keyFramesPath"));
		Assert.assertTrue(assetId > 0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);

		logger.debug("Test_47_Register_Key_Frames testStringAsTitleId - Error Message : " + response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}

	/**
	 * <b>Scenario: </b>Negative Test Case - Invokes the registerKeyFrames() method with empty Asset Id.<br>
	 * 
	 * <b>Input: </b>Asset Id = ""<br>
	 * 
	 * <b>Expected Result: </b>Error Message should display failure message.
	 */
	@Test
	public void testEmptyAssetId() throws Exception
	{
		// The assetId tests use the real titleId, so only the asset field is wrong.
		params.put("titleId", String.valueOf(titleId));
		params.put("assetId", "");
		params.put("keyFramesPath", KEY_FRAMES_PATH);

		logger.debug("Test_47_Register_Key_Frames testEmptyAssetId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> " + params.get("assetId") + " KeyFrames Path -> " + params.get("keyFramesPath"));
		// Confirms that title creation gave a positive id before relying on it as the valid field.
		Assert.assertTrue(titleId > 0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);

		logger.debug("Test_47_Register_Key_Frames testEmptyAssetId - Error Message : " + response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}

	/**
	 * <b>Scenario: </b>Negative Test Case - Invokes the registerKeyFrames() method with negative Asset Id.<br>
	 * 
	 * <b>Input: </b>Asset Id = -1<br>
	 * 
	 * <b>Expected Result: </b>Error Message should display failure message.
	 */
	@Test
	public void testNegativeAssetId() throws Exception
	{
		params.put("titleId", String.valueOf(titleId));
		params.put("assetId", "-1");
		params.put("keyFramesPath", KEY_FRAMES_PATH);

		logger.debug("Test_47_Register_Key_Frames testNegativeAssetId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> " + params.get("assetId") + " KeyFrames Path -> " + params.get("keyFramesPath"));
		Assert.assertTrue(titleId > 0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);

		logger.debug("Test_47_Register_Key_Frames testNegativeAssetId - Error Message : " + response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}

	/**
	 * <b>Scenario: </b>Negative Test Case - Invokes the registerKeyFrames() method by passing a string as Asset Id.<br>
	 * 
	 * <b>Input: </b>Asset Id = abcd<br>
	 * 
	 * <b>Expected Result: </b>Error Message should display failure message.
	 */
	@Test
	public void testStringAsAssetId() throws Exception
	{
		params.put("titleId", String.valueOf(titleId));
		params.put("assetId", "abcd");
		params.put("keyFramesPath", KEY_FRAMES_PATH);

		logger.debug("Test_47_Register_Key_Frames testStringAsAssetId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> " + params.get("assetId") + " KeyFrames Path -> " + params.get("keyFramesPath"));
		Assert.assertTrue(titleId > 0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);

		logger.debug("Test_47_Register_Key_Frames testStringAsAssetId - Error Message : " + response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}

	/**
	 * <b>Scenario: </b>Negative Test Case - Invokes the registerKeyFrames() method with empty Key Frames Path.<br>
	 * 
	 * <b>Input: </b>KeyFrames Path = ""<br>
	 * 
	 * <b>Expected Result: </b>Error Message should display failure message.
	 */
	@Test
	public void testEmptyKeyFramesPath() throws Exception
	{
		params.put("titleId", String.valueOf(titleId));
		params.put("assetId", String.valueOf(assetId));
		// Both ids are real here, and both are checked below, so the only bad input is the empty
		// path.
		params.put("keyFramesPath", "");

		logger.debug("Test_47_Register_Key_Frames testEmptyKeyFramesPath Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> " + params.get("assetId") + " KeyFrames Path -> " + params.get("keyFramesPath"));
		Assert.assertTrue(titleId > 0);
		Assert.assertTrue(assetId > 0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
 
		logger.debug("Test_47_Register_Key_Frames testEmptyKeyFramesPath - Error Message : " + response.get("error-message"));
		Assert.assertNotNull(response.get("error-message"));
	}


}
