/*
 * Runs negative-path checks against the call identified by UID. Each test builds a four-entry
 * parameter map (titleId, sourceComponentName, sourceEntityName, sourceId) with one entry emptied
 * or malformed, then expects a response map that has no "result" but has an "error-message". One
 * real title is created before any test runs and deleted after all of them, so the tests that
 * blank a source field still send a valid titleId and the error can come only from that one field.
 * The SoapCaller, message origin and title id are static and shared by every test, while params
 * and response are rebuilt for each test.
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

public class Test_04_Nationalize_Title {

	
	/**
	 * Shared by all tests and created once in setUpBeforeClass, so no test can use it before class
	 * setup has run.
	 */
	static SoapCaller soapCaller;	
	static UtilApi utilApi;
	/**
	 * Wrapped into messageKey at class setup. It holds the same literal as SOURCEID, but the two
	 * are used apart: this one as the message origin, SOURCEID as the "sourceId" parameter.
	 */
	static String msgOrigin = "171219";
	static MessageKeyImpl messageKey;
	static IMessageKey messageOrigin;
	Map<String,String> params;
	Map<String,Object> response;
	/**
	 * Id of the title created for this class. It stays 0 until setUpBeforeClass assigns it, and
	 * the tests that need a valid id assert that it is positive.
	 */
	static int titleId;
	private static final String SOURCE_COMPONENT_NAME = "WatchPoint";
	private static final String SOURCE_ENTITY_NAME = "Workflow";
	private static final String SOURCEID = "171219";
	/**
	 * First argument to every invokeApi call in this class, selecting the call under test.
	 */
	private static final String UID = "01CM04";
	private static Logger logger = Logger.getLogger(Test_04_Nationalize_Title.class);

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		soapCaller = new SoapCaller();
		utilApi = new UtilApi();
		messageKey = new MessageKeyImpl(msgOrigin); 
		messageOrigin = messageKey;
		// Created once so every test reuses one real title; tearDownAfterClass deletes it by this
		// same id.
		titleId = utilApi.createTitleForMetadata();
	}

	@Before
	public void setUp() throws Exception {
		// New maps before each test, so entries put by one test never reach the next request.
		params = new HashMap<>();
		response = new HashMap<>();
	}

	@After
	public void tearDown() throws Exception {
		params = null;
		response = null;
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		// Must run before utilApi is set to null, because the delete goes through it.
		utilApi.deleteMasterTitle(titleId);
		utilApi = null;
		soapCaller = null;
		messageKey = null;
		messageOrigin = null;
	}



	@Test
	public void testEmptyTitleId() throws Exception{
		// Empty titleId with the other three fields valid, so a rejection can come only from the
		// id.
		params.put("titleId", "");
		params.put("sourceComponentName", SOURCE_COMPONENT_NAME);
		params.put("sourceEntityName", SOURCE_ENTITY_NAME);
		params.put("sourceId", SOURCEID);

		logger.debug("Test_04_Nationalize_Title testEmptyTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " Source Component Name -> "+ params.get("sourceComponentName") + " Source Entity Name -> " + params.get("sourceEntityName") + " Source Id -> " + params.get("sourceId"));
		// invokeApi returns a map keyed by output name; the assertions below read "result" and
		// "error-message" from it.
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_04_Nationalize_Title testEmptyTitleId - Result : " + response.get("result"));
		logger.debug("Test_04_Nationalize_Title testEmptyTitleId - Error Message : " + response.get("error-message"));
		// Both conditions are checked, so a response that carries an error and still has a result
		// fails the test.
		Assert.assertNull(response.get("result"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testNegativeTitleId() throws Exception{
		
		// "-1" parses as a number but is not a usable id.
		params.put("titleId", "-1");
		params.put("sourceComponentName", SOURCE_COMPONENT_NAME);
		params.put("sourceEntityName", SOURCE_ENTITY_NAME);
		params.put("sourceId", SOURCEID);

		logger.debug("Test_04_Nationalize_Title testNegativeTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " Source Component Name -> "+ params.get("sourceComponentName") + " Source Entity Name -> " + params.get("sourceEntityName") + " Source Id -> " + params.get("sourceId"));
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_04_Nationalize_Title testNegativeTitleId - Result : " + response.get("result"));
		logger.debug("Test_04_Nationalize_Title testNegativeTitleId - Error Message : " + response.get("error-message"));
		Assert.assertNull(response.get("result"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testStringAsTitleId() throws Exception{
		
		// Non-numeric id, "abcd", which cannot be read as an integer.
		params.put("titleId", "abcd");
		params.put("sourceComponentName", SOURCE_COMPONENT_NAME);
		params.put("sourceEntityName", SOURCE_ENTITY_NAME);
		params.put("sourceId", SOURCEID);

		logger.debug("Test_04_Nationalize_Title testStringAsTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " Source Component Name -> "+ params.get("sourceComponentName") + " Source Entity Name -> " + params.get("sourceEntityName") + " Source Id -> " + params.get("sourceId"));
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_04_Nationalize_Title testStringAsTitleId - Result : " + response.get("result"));
		logger.debug("Test_04_Nationalize_Title testStringAsTitleId - Error Message : " + response.get("error-message"));
		Assert.assertNull(response.get("result"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testEmptySourceComponentName() throws Exception{
		// Uses the real title id, so only the blank component name can cause the error.
		params.put("titleId", String.valueOf(titleId));
		params.put("sourceComponentName", "");
		params.put("sourceEntityName", SOURCE_ENTITY_NAME);
		params.put("sourceId", SOURCEID);

		logger.debug("Test_04_Nationalize_Title testEmptySourceComponentName Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " Source Component Name -> "+ params.get("sourceComponentName") + " Source Entity Name -> " + params.get("sourceEntityName") + " Source Id -> " + params.get("sourceId"));
		// Guards that class setup produced a real id. If titleId were still 0, the test stops here
		// instead of sending a bad id and passing for the wrong reason.
		Assert.assertTrue(titleId > 0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_04_Nationalize_Title testEmptySourceComponentName - Result : " + response.get("result"));
		logger.debug("Test_04_Nationalize_Title testEmptySourceComponentName - Error Message : " + response.get("error-message"));
		Assert.assertNull(response.get("result"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testEmptySourcedId() throws Exception{
		params.put("titleId", String.valueOf(titleId));
		params.put("sourceComponentName", SOURCE_COMPONENT_NAME);
		params.put("sourceEntityName", SOURCE_ENTITY_NAME);
		// Blank sourceId while titleId, component name and entity name stay valid.
		params.put("sourceId", "");

		logger.debug("Test_04_Nationalize_Title testEmptySourcedId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " Source Component Name -> "+ params.get("sourceComponentName") + " Source Entity Name -> " + params.get("sourceEntityName") + " Source Id -> " + params.get("sourceId"));
		Assert.assertTrue(titleId > 0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_04_Nationalize_Title testEmptySourcedId - Result : " + response.get("result"));
		logger.debug("Test_04_Nationalize_Title testEmptySourcedId - Error Message : " + response.get("error-message"));
		Assert.assertNull(response.get("result"));
		Assert.assertNotNull(response.get("error-message"));
	}


}
