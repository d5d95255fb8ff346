/*
 * Runs negative-input tests against the API named by UID. Each test sends four string parameters
 * through soapCaller.invokeApi: a title id plus the source component name, entity name and id.
 * Every test requires the returned map to hold a non-null "error-message". The first three tests
 * break only the title id ("", "-1", "abcd") and keep the three source constants. The last three
 * send the shared title's id and blank one source field each. That title is made once in
 * setUpBeforeClass and deleted in tearDownAfterClass, and params is rebuilt before every test.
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

public class Test_14_Unregister_All_Files {

	/**
	 * Static so one caller serves all tests; set in setUpBeforeClass and set to null in
	 * tearDownAfterClass.
	 */
	static SoapCaller soapCaller;
	static UtilApi utilApi;
	
	/**
	 * Passed to the MessageKeyImpl constructor. SOURCEID below holds the same string but is sent
	 * on its own as the sourceId parameter.
	 */
	static String msgOrigin = "171219";
	static MessageKeyImpl messageKey;
	/**
	 * Same object as messageKey, held by its interface type; every test passes it to invokeApi.
	 */
	static IMessageKey messageOrigin;

	Map<String, String> params;
	Map<String, Object> response;

	/**
	 * Id of the title created once for the class. Only the tests that blank a source field send
	 * it.
	 */
	static int titleId;

	/**
	 * Default values for the three source parameters. Each is replaced by an empty string in
	 * exactly one test, so a failure points at one field.
	 */
	private static final String SOURCE_COMPONENT_NAME = "WatchPoint";
	private static final String SOURCE_ENTITY_NAME = "Workflow";
	private static final String SOURCEID = "171219";
	
	/** Identifier of the API under test */
	private static final String UID = "01CM14";
	private static Logger logger = Logger.getLogger(Test_14_Unregister_All_Files.class);

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {

		soapCaller = new SoapCaller();
		// This helper also creates the shared title at the end of this method, and the class
		// teardown needs it again to delete that title.
		utilApi = new UtilApi();
				
		// Creates the test message key to use with the API
		messageKey = new MessageKeyImpl(msgOrigin);
		messageOrigin = messageKey;
		
		// Create title for test cases
		titleId = utilApi.createTitleForMetadata();		

	}

	@Before
	public void setUp() throws Exception {

		// A fresh map per test means each test starts with no keys and must put all four itself.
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

		// Runs once after all tests, so the title stays present whatever order JUnit picks for
		// them.
		utilApi.deleteMasterTitle(titleId);
		
		utilApi = null;

		soapCaller = null;

		messageKey = null;
		messageOrigin = null;

	}

//////////////////////////////////////
	/// TEST CASES
//////////////////////////////////////

	/**
	 * Testing with empty Title ID
	 * @throws Exception
	 */
	@Test
	public void testEmptyTitleId() throws Exception {
		
		// All three source fields hold their defaults, so the empty title id is the only bad value
		// here.
		params.put("titleId", "");
		params.put("sourceComponentName", SOURCE_COMPONENT_NAME);
		params.put("sourceEntityName", SOURCE_ENTITY_NAME);
		params.put("sourceId", SOURCEID);

		logger.debug("Test_14_Unregister_All_Files testEmptyTitleId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" Source Component Name -> "+params.get("sourceComponentName")+" Source Entity Name -> "+params.get("sourceEntityName")+" Source Id -> "+params.get("sourceId"));
		
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_14_Unregister_All_Files testEmptyTitleId - Error Message : "+response.get("error-message"));

		// Only the presence of an error-message is checked; its wording and any other reply keys
		// are not.
		Assert.assertNotNull(response.get("error-message"));

	}

	/**
	 * Testing with negative Title ID
	 * @throws Exception
	 */
	@Test
	public void testNegativeTitleId() throws Exception {

		// -1 parses as an integer, so this case expects an error even for a well-formed but
		// negative id.
		params.put("titleId", "-1");
		params.put("sourceComponentName", SOURCE_COMPONENT_NAME);
		params.put("sourceEntityName", SOURCE_ENTITY_NAME);
		params.put("sourceId", SOURCEID);

		logger.debug("Test_14_Unregister_All_Files testNegativeTitleId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" Source Component Name -> "+params.get("sourceComponentName")+" Source Entity Name -> "+params.get("sourceEntityName")+" Source Id -> "+params.get("sourceId"));
		
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_14_Unregister_All_Files testNegativeTitleId - Error Message : "+response.get("error-message"));
		
		Assert.assertNotNull(response.get("error-message"));

	}

	/**
	 * Testing with string as Title ID
	 * @throws Exception
	 */
	@Test
	public void testStringAsTitleId() throws Exception {

		// Non-numeric title id, sent with valid source fields.
		params.put("titleId", "abcd");
		params.put("sourceComponentName", SOURCE_COMPONENT_NAME);
		params.put("sourceEntityName", SOURCE_ENTITY_NAME);
		params.put("sourceId", SOURCEID);

		logger.debug("Test_14_Unregister_All_Files testStringAsTitleId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" Source Component Name -> "+params.get("sourceComponentName")+" Source Entity Name -> "+params.get("sourceEntityName")+" Source Id -> "+params.get("sourceId"));
		
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_14_Unregister_All_Files testStringAsTitleId - Error Message : "+response.get("error-message"));
		
		Assert.assertNotNull(response.get("error-message"));

	}

	/**
	 * Testing with empty source component name
	 * @throws Exception
	 */
	@Test
	public void testEmptySourceComponentName() throws Exception {
		
		// The real title id keeps the title valid, so the blank component name is the one bad
		// input.
		params.put("titleId", String.valueOf(titleId));
		params.put("sourceComponentName", "");
		params.put("sourceEntityName", SOURCE_ENTITY_NAME);
		params.put("sourceId", SOURCEID);

		logger.debug("Test_14_Unregister_All_Files testEmptySourceComponentName Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" Source Component Name -> "+params.get("sourceComponentName")+" Source Entity Name -> "+params.get("sourceEntityName")+" Source Id -> "+params.get("sourceId"));
		
		// Stops the test before the call if the shared title has no positive id; otherwise an
		// error caused by a bad title would let this test pass for the wrong reason.
		Assert.assertTrue(titleId > 0);

		response = soapCaller.invokeApi(UID, messageOrigin, params);

		logger.debug("Test_14_Unregister_All_Files testEmptySourceComponentName - Error Message : "+response.get("error-message"));
		
		Assert.assertNotNull(response.get("error-message"));

	}
	
	/**
	 * Testing with empty source entity name
	 * @throws Exception
	 */
	@Test
	public void testEmptySourceEntityName() throws Exception {
		
		params.put("titleId", String.valueOf(titleId));
		params.put("sourceComponentName", SOURCE_COMPONENT_NAME);
		// Only the entity name is blanked; the title and the other source fields keep working
		// values.
		params.put("sourceEntityName", "");
		params.put("sourceId", SOURCEID);

		logger.debug("Test_14_Unregister_All_Files testEmptySourceEntityName Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" Source Component Name -> "+params.get("sourceComponentName")+" Source Entity Name -> "+params.get("sourceEntityName")+" Source Id -> "+params.get("sourceId"));
		
		Assert.assertTrue(titleId > 0);

		response = soapCaller.invokeApi(UID, messageOrigin, params);

		logger.debug("Test_14_Unregister_All_Files testEmptySourceEntityName - Error Message : "+response.get("error-message"));
		
		Assert.assertNotNull(response.get("error-message"));

	}
	
	/**
	 * Testing with empty source ID
	 * @throws Exception
	 */
	@Test
	public void testEmptySourcedId() throws Exception {
		
		params.put("titleId", String.valueOf(titleId));
		params.put("sourceComponentName", SOURCE_COMPONENT_NAME);
		params.put("sourceEntityName", SOURCE_ENTITY_NAME);
		// Only the source id is blanked; the other fields match the defaults.
		params.put("sourceId", "");

		logger.debug("Test_14_Unregister_All_Files testEmptySourcedId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" Source Component Name -> "+params.get("sourceComponentName")+" Source Entity Name -> "+params.get("sourceEntityName")+" Source Id -> "+params.get("sourceId"));
		
		// Same guard as in the other blank-field tests.
		Assert.assertTrue(titleId > 0);

		response = soapCaller.invokeApi(UID, messageOrigin, params);

		logger.debug("Test_14_Unregister_All_Files testEmptySourcedId - Error Message : "+response.get("error-message"));
		
		Assert.assertNotNull(response.get("error-message"));

	}
}
