/*
 * Runs negative-input tests against the API named by UID. Each test sends a title id and a spec as
 * string parameters through soapCaller.invokeApi and requires the reply map to carry a non-null
 * "error-message". One title is created before any test runs and deleted after all of them. The
 * two spec tests send that real title's id, while the title id tests send ids that are empty,
 * negative or non-numeric. A fresh params map is built before every test.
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

public class Test_11_Validate_Title_by_Spec {

	/**
	 * Static so one caller serves every test; it is set in setUpBeforeClass and set to null in
	 * tearDownAfterClass.
	 */
	static SoapCaller soapCaller;
	static UtilApi utilApi;
	
	static String msgOrigin = "171219";
	static MessageKeyImpl messageKey;
	/**
	 * Holds the same object as messageKey, typed as the interface, and is the key every test
	 * passes to invokeApi.
	 */
	static IMessageKey messageOrigin;

	Map<String, String> params;
	Map<String, Object> response;

	/**
	 * Id of the title made in setUpBeforeClass. The spec tests send it as text via String.valueOf,
	 * and the class teardown deletes it.
	 */
	static int titleId;

	/**
	 * Valid spec sent with the bad title ids, so in those tests only the title id varies.
	 */
	private static final String SPEC = "CL1_1";
	
	/** Identifier of the API under test */
	private static final String UID = "01CM11";
	private static Logger logger = Logger.getLogger(Test_11_Validate_Title_by_Spec.class);

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {

		soapCaller = new SoapCaller();
		// This helper also creates the shared title at the end of this method, and
		// tearDownAfterClass uses it again to delete that title.
		utilApi = new UtilApi();
		
		// Creates the test message key to use with the API
		messageKey = new MessageKeyImpl(msgOrigin);
		messageOrigin = messageKey;
		
		// Create title for test cases
		titleId = utilApi.createTitleForMetadata();		

	}

	@Before
	public void setUp() throws Exception {

		// Rebuilt before every test so keys put by one test never reach the next; each test puts
		// both keys it sends.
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

		// Deleting only after all tests keeps the title present whichever order JUnit runs the
		// tests in.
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
		
		// The check is only that an error-message is present; its text is logged, not compared.
		params.put("titleId", "");
		params.put("spec", SPEC);

		logger.debug("Test_11_Validate_Title_by_Spec testEmptyTitleId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" Spec -> "+params.get("spec"));
		
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_11_Validate_Title_by_Spec testEmptyTitleId - Error Message : "+response.get("error-message"));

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
		params.put("spec", SPEC);

		logger.debug("Test_11_Validate_Title_by_Spec testNegativeTitleId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" Spec -> "+params.get("spec"));
		
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_11_Validate_Title_by_Spec testNegativeTitleId - Error Message : "+response.get("error-message"));
		
		Assert.assertNotNull(response.get("error-message"));

	}

	/**
	 * Testing with string as Title ID
	 * @throws Exception
	 */
	@Test
	public void testStringAsTitleId() throws Exception {

		// Non-numeric id, checked the same way as the empty and negative ids.
		params.put("titleId", "abcd");
		params.put("spec", SPEC);

		logger.debug("Test_11_Validate_Title_by_Spec testStringAsTitleId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" Spec -> "+params.get("spec"));
		
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_11_Validate_Title_by_Spec testStringAsTitleId - Error Message : "+response.get("error-message"));
		
		Assert.assertNotNull(response.get("error-message"));

	}

	/**
	 * Testing with empty Spec
	 * @throws Exception
	 */
	@Test
	public void testEmptySpec() throws Exception {
		
		// The real title id is used so that the empty spec is the only bad input.
		params.put("titleId", String.valueOf(titleId));
		params.put("spec", "");

		logger.debug("Test_11_Validate_Title_by_Spec testEmptySpec Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" Spec -> "+params.get("spec"));
		
		// Fails before the call if title creation gave no positive id, so an error caused by a bad
		// title cannot pass as a rejected spec.
		Assert.assertTrue(titleId > 0);

		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_11_Validate_Title_by_Spec testEmptySpec - Error Message : "+response.get("error-message"));
		
		Assert.assertNotNull(response.get("error-message"));

	}
	
	/**
	 * Testing with invalid Spec
	 * @throws Exception
	 */
	@Test
	public void testInvalidSpec() throws Exception {
		
		params.put("titleId", String.valueOf(titleId));
		// An arbitrary spec string other than SPEC, sent with the real title.
		params.put("spec", "xyz123");

		logger.debug("Test_11_Validate_Title_by_Spec testInvalidSpec Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" Spec -> "+params.get("spec"));
		
		Assert.assertTrue(titleId > 0);

		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_11_Validate_Title_by_Spec testInvalidSpec - Error Message : "+response.get("error-message"));
		
		Assert.assertNotNull(response.get("error-message"));

	}

}
