/*
 * Negative tests for a title merge call. setUpBeforeClass creates one real title through utilApi
 * and keeps its id in the static titleId. tearDownAfterClass deletes that title, so the same title
 * is shared by every test. The first three tests send a bad title id. The remaining tests send the
 * real id with one other parameter emptied or invalid, and first assert the id is positive so a
 * failed setup is reported directly. Every test expects no "validationSucceeded" entry and a
 * non-null "error-message".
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

public class Test_66_Merge_Title {

	static SoapCaller soapCaller;
	static UtilApi utilApi;
	static String msgOrigin = "171219";
	static MessageKeyImpl messageKey;
	static IMessageKey messageOrigin;

	Map<String, String> params;
	Map<String, Object> response;

	/**
	 * Set once by createTitleForMetadata and read by every test that needs a real title; stays 0
	 * if setup never assigns it.
	 */
	static int titleId;

	/**
	 * Sent unchanged in every test except the two that target the metadata path, so one bad
	 * parameter is the only difference.
	 */
	private static final String MEATDATA_FILE_PATH = "/opt/sysavio/cms/workflow/lib/content-management-template/New_ADI_TTV_474080.xml";
	private static final String SOURCE_COMPONENT_NAME = "WatchPoint";
	private static final String SOURCE_ENTITY_NAME = "Workflow";
	/**
	 * Holds the same string as msgOrigin; used as the valid source id baseline.
	 */
	private static final String SOURCEID = "171219";
	/**
	 * Passed as the first argument of every invokeApi call in this class.
	 */
	private static final String UID = "01CM66";

	private static Logger logger = Logger.getLogger(Test_66_Merge_Title.class);

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		soapCaller = new SoapCaller();
		utilApi = new UtilApi();
		messageKey = new MessageKeyImpl(msgOrigin);
		messageOrigin = messageKey;
		// Creates the title used by the tests that need a valid id; it is removed again in
		// tearDownAfterClass.
		titleId = utilApi.createTitleForMetadata();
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

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		// The title has to be deleted before utilApi is set to null, because the delete call goes
		// through that reference.
		utilApi.deleteMasterTitle(titleId);
		utilApi = null;
		soapCaller = null;
		messageKey = null;
		messageOrigin = null;
	}

	@Test
	public void testEmptyTitleId() throws Exception {
		// An empty title id; the created title is not used, so the test does not rely on setup
		// having succeeded.
		params.put("titleId", "");
		params.put("metadataFilePath", MEATDATA_FILE_PATH);
		params.put("sourceComponentName", SOURCE_COMPONENT_NAME);
		params.put("sourceEntityName", SOURCE_ENTITY_NAME);
		params.put("sourceId", SOURCEID);

		logger.debug("Test_66_Merge_Title testEmptyTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " Metadata File Path -> " + params.get("metadataFilePath")
				+ " Source Component Name -> " + params.get("sourceComponentName") + " Source Entity Name -> "
				+ params.get("sourceEntityName") + " Source Id -> " + params.get("sourceId"));

		// The response map is read by key; a failed merge must not report a validation result.
		response = soapCaller.invokeApi(UID, messageOrigin, params);

		logger.debug("Test_66_Merge_Title testEmptyTitleId - Validation Succeeded : "
				+ response.get("validationSucceeded"));
		logger.debug("Test_66_Merge_Title testEmptyTitleId - Error Message : " + response.get("error-message"));

		// Both assertions together require a clean failure: no validation flag at all (not even
		// false) and an error message.
		Assert.assertNull(response.get("validationSucceeded"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testNegativeTitleId() throws Exception {
		// A negative id, which cannot match a title created by setup.
		params.put("titleId", "-1");
		params.put("metadataFilePath", MEATDATA_FILE_PATH);
		params.put("sourceComponentName", SOURCE_COMPONENT_NAME);
		params.put("sourceEntityName", SOURCE_ENTITY_NAME);
		params.put("sourceId", SOURCEID);

		logger.debug("Test_66_Merge_Title testNegativeTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " Metadata File Path -> " + params.get("metadataFilePath")
				+ " Source Component Name -> " + params.get("sourceComponentName") + " Source Entity Name -> "
				+ params.get("sourceEntityName") + " Source Id -> " + params.get("sourceId"));

		response = soapCaller.invokeApi(UID, messageOrigin, params);

		logger.debug("Test_66_Merge_Title testNegativeTitleId - Validation Succeeded : "
				+ response.get("validationSucceeded"));
		logger.debug("Test_66_Merge_Title testNegativeTitleId - Error Message : " + response.get("error-message"));

		Assert.assertNull(response.get("validationSucceeded"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testStringAsTitleId() throws Exception {
		// A non-numeric id, checking that text is rejected rather than parsed.
		params.put("titleId", "abcd");
		params.put("metadataFilePath", MEATDATA_FILE_PATH);
		params.put("sourceComponentName", SOURCE_COMPONENT_NAME);
		params.put("sourceEntityName", SOURCE_ENTITY_NAME);
		params.put("sourceId", SOURCEID);

		logger.debug("Test_66_Merge_Title testStringAsTitleId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " Metadata File Path -> " + params.get("metadataFilePath")
				+ " Source Component Name -> " + params.get("sourceComponentName") + " Source Entity Name -> "
				+ params.get("sourceEntityName") + " Source Id -> " + params.get("sourceId"));

		response = soapCaller.invokeApi(UID, messageOrigin, params);

		logger.debug("Test_66_Merge_Title testStringAsTitleId - Validation Succeeded : "
				+ response.get("validationSucceeded"));
		logger.debug("Test_66_Merge_Title testStringAsTitleId - Error Message : " + response.get("error-message"));

		Assert.assertNull(response.get("validationSucceeded"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testEmptySourceComponentName() throws Exception {
		// The real id as a string, so that only the emptied source component name can make the
		// call fail; for example, 1234 becomes "1234".
		params.put("titleId", String.valueOf(titleId));
		params.put("metadataFilePath", MEATDATA_FILE_PATH);
		params.put("sourceComponentName", "");
		params.put("sourceEntityName", SOURCE_ENTITY_NAME);
		params.put("sourceId", SOURCEID);

		logger.debug("Test_66_Merge_Title testEmptySourceComponentName Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " Metadata File Path -> " + params.get("metadataFilePath")
				+ " Source Component Name -> " + params.get("sourceComponentName") + " Source Entity Name -> "
				+ params.get("sourceEntityName") + " Source Id -> " + params.get("sourceId"));

		// Checked before the call so that a failed title creation shows up as a failure here
		// instead of as an error response that would wrongly pass this test.
		Assert.assertTrue(titleId > 0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);

		logger.debug("Test_66_Merge_Title testEmptySourceComponentName - Validation Succeeded : "
				+ response.get("validationSucceeded"));
		logger.debug("Test_66_Merge_Title testEmptySourceComponentName - Error Message : "
				+ response.get("error-message"));

		Assert.assertNull(response.get("validationSucceeded"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testEmptySourcedId() throws Exception {
		params.put("titleId", String.valueOf(titleId));
		params.put("metadataFilePath", MEATDATA_FILE_PATH);
		params.put("sourceComponentName", SOURCE_COMPONENT_NAME);
		params.put("sourceEntityName", SOURCE_ENTITY_NAME);
		// An empty source id, with all other parameters valid.
		params.put("sourceId", "");

		logger.debug("Test_66_Merge_Title testEmptySourcedId Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " Metadata File Path -> " + params.get("metadataFilePath")
				+ " Source Component Name -> " + params.get("sourceComponentName") + " Source Entity Name -> "
				+ params.get("sourceEntityName") + " Source Id -> " + params.get("sourceId"));

		Assert.assertTrue(titleId > 0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);

		logger.debug("Test_66_Merge_Title testEmptySourcedId - Validation Succeeded : "
				+ response.get("validationSucceeded"));
		logger.debug("Test_66_Merge_Title testEmptySourcedId - Error Message : " + response.get("error-message"));

		Assert.assertNull(response.get("validationSucceeded"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testEmptyMetadataFilePath() throws Exception {
		params.put("titleId", String.valueOf(titleId));
		// An empty metadata path, with a valid title id and valid source fields.
		params.put("metadataFilePath", "");
		params.put("sourceComponentName", SOURCE_COMPONENT_NAME);
		params.put("sourceEntityName", SOURCE_ENTITY_NAME);
		params.put("sourceId", SOURCEID);

		logger.debug("Test_66_Merge_Title testEmptyMetadataFilePath Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " Metadata File Path -> " + params.get("metadataFilePath")
				+ " Source Component Name -> " + params.get("sourceComponentName") + " Source Entity Name -> "
				+ params.get("sourceEntityName") + " Source Id -> " + params.get("sourceId"));

		Assert.assertTrue(titleId > 0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);

		logger.debug("Test_66_Merge_Title testEmptyMetadataFilePath - Validation Succeeded : "
				+ response.get("validationSucceeded"));
		logger.debug("Test_66_Merge_Title testEmptyMetadataFilePath - Error Message : " + response.get("error-message"));

		Assert.assertNull(response.get("validationSucceeded"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testInvalidMetadataFilePath() throws Exception {
		params.put("titleId", String.valueOf(titleId));
		// A non-empty path that is not the template file, which covers a different case from the
		// empty path.
		params.put("metadataFilePath", "abcd1234");
		params.put("sourceComponentName", SOURCE_COMPONENT_NAME);
		params.put("sourceEntityName", SOURCE_ENTITY_NAME);
		params.put("sourceId", SOURCEID);

		logger.debug("Test_66_Merge_Title testInvalidMetadataFilePath Request Params");
		logger.debug("TitleID -> " + params.get("titleId") + " Metadata File Path -> " + params.get("metadataFilePath")
				+ " Source Component Name -> " + params.get("sourceComponentName") + " Source Entity Name -> "
				+ params.get("sourceEntityName") + " Source Id -> " + params.get("sourceId"));

		Assert.assertTrue(titleId > 0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);

		logger.debug("Test_66_Merge_Title testInvalidMetadataFilePath - Validation Succeeded : "
				+ response.get("validationSucceeded"));
		logger.debug(
				"Test_66_Merge_Title testInvalidMetadataFilePath - Error Message : " + response.get("error-message"));

		Assert.assertNull(response.get("validationSucceeded"));
		Assert.assertNotNull(response.get("error-message"));
	}
}
