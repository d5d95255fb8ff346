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
 * Negative-input tests for the create-title-for-metadata call. Each test sends a parameter map to
 * the service named by UID and expects no titleId and a non-null error-message in the response.
 */
public class Test_40_Create_Title_for_Metadata
{
	
	static SoapCaller soapCaller;

	/**
	 * The message origin passed with every request. The same value is used by the Test_43 class.
	 */
	static String msgOrigin = "171381";
	static MessageKeyImpl messageKey;
	static IMessageKey messageOrigin;

	Map<String,String> params;
	Map<String, Object> response;

	/**
	 * Selects which remote operation invokeApi calls, so this must match the
	 * create-title-for-metadata entry and no other.
	 */
	private static final String UID = "01CM40";
	
	/**
	 * A path on the server's file system, not on the test machine. The provider and content-class
	 * tests use it so that only the field under test is wrong.
	 */
	private static final String METADATA_PATH = "/opt/sysavio/cms/workflow/lib/content-management-template/ADI_TTV_474080.xml";
	private static final String PROVIDER_ID = "TTV.COM";
	private static final String CONTENT_CLASS_NAME = "Default";
	
	private static Logger logger = Logger.getLogger(Test_40_Create_Title_for_Metadata.class);
	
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
		// Built once for the whole class, so every test shares one caller and one message key.
		soapCaller = new SoapCaller();
		messageKey = new MessageKeyImpl(msgOrigin);
		messageOrigin = messageKey;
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
		// Fresh maps before each test, so keys from one test cannot leak into the next one's
		// request.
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
		soapCaller = null;
		messageKey = null; 
		messageOrigin = null;
	}

	/**
	 * <b>Scenario: </b>Negative Test Case - Invokes the createTitleForMetadata() method with empty Metadata Path.<br>
	 * 
	 * <b>Input: </b>MetadataPath = ""<br>
	 * 
	 * <b>Expected Result: </b>Title Id should be null and Error Message should display failure message.
	 */
	@Test
	public void testEmptyMetadataPath() throws Exception
	{
		// All three keys are always sent. Only the value under test is empty or bad, so the
		// failure can be traced to that field alone.
		params.put("metadataPath", "");
		params.put("providerId", PROVIDER_ID);
		params.put("contentClassName", CONTENT_CLASS_NAME);
		
		logger.debug("Test_40_Create_Title_for_Metadata testEmptyMetadataPath Request Params");
		logger.debug("Metadata Path -> " + params.get("metadataPath") + " Provider Id -> " + params.get("providerId") + " ContentClass Name -> " + params.get("contentClassName"));
		// The response map replaces the one made in setUp, so the test reads only what the service
		// returned.
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_40_Create_Title_for_Metadata testEmptyMetadataPath - TitleId : " + response.get("titleId"));
		logger.debug("Test_40_Create_Title_for_Metadata testEmptyMetadataPath - Error Message : " + response.get("error-message"));
		// A null titleId shows that no title was created for the bad input.
		Assert.assertNull(response.get("titleId"));
		Assert.assertNotNull(response.get("error-message"));
	}

	/**
	 * <b>Scenario: </b>Negative Test Case - Invokes the createTitleForMetadata() method with invalid Metadata Path.<br>
	 * 
	 * <b>Input: </b>MetadataPath = "abcd1234"<br>
	 * 
	 * <b>Expected Result: </b>Title Id should be null and Error Message should display failure message.
	 */
	@Test
	public void testInvalidMetadataPath() throws Exception
	{
		// A value that is not a real file path. This checks the invalid case apart from the empty
		// case.
		params.put("metadataPath", "abcd1234");
		params.put("providerId", PROVIDER_ID);
		params.put("contentClassName", CONTENT_CLASS_NAME);
		
		logger.debug("Test_40_Create_Title_for_Metadata testInvalidMetadataPath Request Params");
		logger.debug("Metadata Path -> " + params.get("metadataPath") + " Provider Id -> " + params.get("providerId") + " ContentClass Name -> " + params.get("contentClassName"));
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_40_Create_Title_for_Metadata testInvalidMetadataPath - TitleId : " + response.get("titleId"));
		logger.debug("Test_40_Create_Title_for_Metadata testInvalidMetadataPath - Error Message : " + response.get("error-message"));
		Assert.assertNull(response.get("titleId"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
	/**
	 * <b>Scenario: </b>Negative Test Case - Invokes the createTitleForMetadata() method with empty Provider Id.<br>
	 * 
	 * <b>Input: </b>Provider Id = ""<br>
	 * 
	 * <b>Expected Result: </b>Title Id should be null and Error Message should display failure message.
	 */
	@Test
	public void testEmptyProviderId() throws Exception
	{
		params.put("metadataPath", METADATA_PATH);
		params.put("providerId", "");
		params.put("contentClassName", CONTENT_CLASS_NAME);
		
		logger.debug("Test_40_Create_Title_for_Metadata testEmptyProviderId Request Params");
		logger.debug("Metadata Path -> " + params.get("metadataPath") + " Provider Id -> " + params.get("providerId") + " ContentClass Name -> " + params.get("contentClassName"));
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_40_Create_Title_for_Metadata testEmptyProviderId - TitleId : " + response.get("titleId"));
		logger.debug("Test_40_Create_Title_for_Metadata testEmptyProviderId - Error Message : " + response.get("error-message"));
		Assert.assertNull(response.get("titleId"));
		Assert.assertNotNull(response.get("error-message"));
	}

	/**
	 * <b>Scenario: </b>Negative Test Case - Invokes the createTitleForMetadata() method with invalid Provider Id.<br>
	 * 
	 * <b>Input: </b>Provider Id = "xyz123"<br>
	 * 
	 * <b>Expected Result: </b>Title Id should be null and Error Message should display failure message.
	 */
	@Test
	public void testInvalidProviderId() throws Exception
	{
		params.put("metadataPath", METADATA_PATH);
		params.put("providerId", "xyz123");
		params.put("contentClassName", CONTENT_CLASS_NAME);
		
		logger.debug("Test_40_Create_Title_for_Metadata testInvalidProviderId Request Params");
		logger.debug("Metadata Path -> " + params.get("metadataPath") + " Provider Id -> " + params.get("providerId") + " ContentClass Name -> " + params.get("contentClassName"));
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_40_Create_Title_for_Metadata testInvalidProviderId - TitleId : " + response.get("titleId"));
		logger.debug("Test_40_Create_Title_for_Metadata testInvalidProviderId - Error Message : " + response.get("error-message"));
		Assert.assertNull(response.get("titleId"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
	/**
	 * <b>Scenario: </b>Negative Test Case - Invokes the createTitleForMetadata() method with invalid ContentClass Name.<br>
	 * 
	 * <b>Input: </b>ContentClass Name = "abcd"<br>
	 * 
	 * <b>Expected Result: </b>Title Id should be null and Error Message should display failure message.
	 */
	@Test
	public void testInvalidContentClassName() throws Exception
	{
		params.put("metadataPath", METADATA_PATH);
		params.put("providerId", PROVIDER_ID);
		// The provider and path are valid here, so an error must come from the content class name.
		params.put("contentClassName", "abcd");
		
		logger.debug("Test_40_Create_Title_for_Metadata testInvalidContentClassName Request Params");
		logger.debug("Metadata Path -> " + params.get("metadataPath") + " Provider Id -> " + params.get("providerId") + " ContentClass Name -> " + params.get("contentClassName"));
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_40_Create_Title_for_Metadata testInvalidContentClassName - TitleId : " + response.get("titleId"));
		logger.debug("Test_40_Create_Title_for_Metadata testInvalidContentClassName - Error Message : " + response.get("error-message"));
		Assert.assertNull(response.get("titleId"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
}
