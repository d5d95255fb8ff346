/*
 * Negative tests for a title list export call. setUpBeforeClass fetches the id of an existing
 * title list through utilApi; nothing is created, so tearDownAfterClass only clears references.
 * Each test corrupts either the title list id or the target directory, sends both through the
 * shared SoapCaller, and expects no "filePath" and a non-null "error-message".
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

public class Test_70_Export_Title_List {

	static SoapCaller soapCaller;
	static UtilApi utilApi;
	static String msgOrigin = "171219";
	static MessageKeyImpl messageKey;
	static IMessageKey messageOrigin;

	Map<String, String> params;
	Map<String, Object> response;

	/**
	 * Read once in setUpBeforeClass and used only by testEmptyDirPath, where a valid id is needed.
	 */
	static int titleListId;

	/**
	 * The temporary directory of the JVM running the tests, read once when the class loads; used
	 * as the valid directory in the id tests.
	 */
	private static final String dirPath = System.getProperty("java.io.tmpdir");
	/**
	 * Passed as the first argument of every invokeApi call in this class.
	 */
	private static final String UID = "01CM70";

	private static Logger logger = Logger.getLogger(Test_70_Export_Title_List.class);

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		soapCaller = new SoapCaller();
		utilApi = new UtilApi();
		messageKey = new MessageKeyImpl(msgOrigin);
		messageOrigin = messageKey;
		// Looks up an existing title list id instead of creating one, so there is nothing to
		// delete afterwards.
		titleListId = utilApi.getTitleListId();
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
		utilApi = null;
		soapCaller = null;
		messageKey = null;
		messageOrigin = null;
	}

	@Test
	public void testEmptyTitleListId() throws Exception {
		// An empty id with a valid directory, so only the id can cause the failure.
		params.put("titleListId", "");
		params.put("dirPath", dirPath);

		logger.debug("Test_70_Export_Title_List testEmptyTitleListId Request Params");
		logger.debug("Title List Id -> " + params.get("titleListId") + " DirPath -> " + params.get("dirPath"));

		response = soapCaller.invokeApi(UID, messageOrigin, params);

		logger.debug("Test_70_Export_Title_List testEmptyTitleListId - File Path : " + response.get("filePath"));
		logger.debug(
				"Test_70_Export_Title_List testEmptyTitleListId - Error Message : " + response.get("error-message"));

		Assert.assertNull(response.get("filePath"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testNegativeTitleListId() throws Exception {
		// A negative id, which should not match any existing title list.
		params.put("titleListId", "-1");

		params.put("dirPath", dirPath);

		logger.debug("Test_70_Export_Title_List testNegativeTitleListId Request Params");
		logger.debug("Title List Id -> " + params.get("titleListId") + " DirPath -> " + params.get("dirPath"));

		response = soapCaller.invokeApi(UID, messageOrigin, params);

		logger.debug("Test_70_Export_Title_List testNegativeTitleListId - File Path : " + response.get("filePath"));
		logger.debug(
				"Test_70_Export_Title_List testNegativeTitleListId - Error Message : " + response.get("error-message"));

		Assert.assertNull(response.get("filePath"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testStringAsTitleListId() throws Exception {
		// A non-numeric id, checking that text is rejected rather than parsed.
		params.put("titleListId", "abcd");

		params.put("dirPath", dirPath);

		logger.debug("Test_70_Export_Title_List testStringAsTitleListId Request Params");
		logger.debug("Title List Id -> " + params.get("titleListId") + " DirPath -> " + params.get("dirPath"));

		response = soapCaller.invokeApi(UID, messageOrigin, params);

		logger.debug("Test_70_Export_Title_List testStringAsTitleListId - File Path : " + response.get("filePath"));
		logger.debug(
				"Test_70_Export_Title_List testStringAsTitleListId - Error Message : " + response.get("error-message"));

		Assert.assertNull(response.get("filePath"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testEmptyDirPath() throws Exception {
		// A real id paired with an empty directory, so the directory is the only bad parameter.
		params.put("titleListId", String.valueOf(titleListId));

		params.put("dirPath", "");

		logger.debug("Test_70_Export_Title_List testEmptyDirPath Request Params");
		logger.debug("Title List Id -> " + params.get("titleListId") + " DirPath -> " + params.get("dirPath"));

		// Guards against setup having returned no usable id, which would otherwise let the id,
		// rather than the empty directory, cause the expected error.
		Assert.assertTrue(titleListId > 0);
		response = soapCaller.invokeApi(UID, messageOrigin, params);

		logger.debug("Test_70_Export_Title_List testEmptyDirPath - File Path : " + response.get("filePath"));
		logger.debug("Test_70_Export_Title_List testEmptyDirPath - Error Message : " + response.get("error-message"));

		// A failed export must produce no file path at all and must report an error message.
		Assert.assertNull(response.get("filePath"));
		Assert.assertNotNull(response.get("error-message"));
	}
}
