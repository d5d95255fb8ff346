/*
 * Checks that the operation reached through SoapCaller under UID 01CM61 rejects a request in which
 * contentFilePath or providerId is empty. Before any test runs, a title is created through UtilApi
 * and its int id is kept in unmappedContentPath; after all tests it is deleted. Each test fills a
 * fresh params map with one empty value, sends it with the shared message origin, and passes only
 * if the response has no unmappedContentPath entry but does have an error-message.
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

public class Test_61_Get_Unmapped_Content_Path {

	static SoapCaller soapCaller;
	/**
	 * Value the shared message key is built from; every request in this class carries that same
	 * key.
	 */
	static String msgOrigin = new String("171381");
	static MessageKeyImpl messageKey;
	static IMessageKey messageOrigin;
	static UtilApi utilApi;
	/**
	 * Holds the id returned by createTitleForMetadata and is handed to deleteMasterTitle in
	 * tearDownAfterClass, so setup must assign it before any cleanup can work.
	 */
	static int unmappedContentPath;
	
	Map <String, String> params;
	Map <String, Object> response;
	
	private static final String UID = "01CM61";
	private static final String CONTENT_FILE_PATH = "/opt/sysavio/cms/workflow/lib/content-management-template/MetaData/boxcover.jpg";
	private static final String PROVIDER_ID = "TTV.COM";
	private static Logger logger;
	
	static{
		logger = Logger.getLogger(Test_61_Get_Unmapped_Content_Path.class);
	}

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		soapCaller = new SoapCaller();
		messageKey = new MessageKeyImpl(msgOrigin);
		messageOrigin = messageKey;
		utilApi = new UtilApi();
		unmappedContentPath = utilApi.createTitleForMetadata();
	}

	/**
	 * Runs before each test so entries put by one test never reach the next; JUnit 4 fixes no test
	 * order, so each test must build its own map.
	 */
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
		// The title is deleted before utilApi is set to null, because the call needs the instance.
		utilApi.deleteMasterTitle(unmappedContentPath);
		utilApi = null;
		soapCaller = null;
		messageKey = null;
		messageOrigin = null;
	}

	@Test
	public void testEmptyContenFilePath() throws Exception {
	
		// Empty path paired with a valid provider id, so the path is the only bad input.
		params.put("contentFilePath", "");
		params.put("providerId",PROVIDER_ID);
		logger.debug("Test_61_Get_Unmapped_Content_Path testEmptyContenFilePath Request Params");
		logger.debug("Content File Path -> "+params.get("contentFilePath")+
				" Provider Id -> "+params.get("providerId"));
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_61_Get_Unmapped_Content_Path testEmptyContenFilePath - Unmapped Content Path : "
				+ response.get("unmappedContentPath"));
		logger.debug("Test_61_Get_Unmapped_Content_Path testEmptyContenFilePath - Error Message : "
				+ response.get("error-message"));
		// A null result and a non-null message are both required; a response carrying a path
		// alongside an error would fail.
		Assert.assertNull(response.get("unmappedContentPath"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
	@Test
	public void testEmptyProviderId() throws Exception {
	
		params.put("contentFilePath", CONTENT_FILE_PATH);
		// Mirror of the previous case: a valid path and an empty provider id.
		params.put("providerId","");
		logger.debug("Test_61_Get_Unmapped_Content_Path testEmptyProviderId Request Params");
		logger.debug("Content File Path -> "+params.get("contentFilePath")+
				" Provider Id -> "+params.get("providerId"));
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_61_Get_Unmapped_Content_Path testEmptyProviderId - Unmapped Content Path : "
				+ response.get("unmappedContentPath"));
		logger.debug("Test_61_Get_Unmapped_Content_Path testEmptyProviderId - Error Message : "
				+ response.get("error-message"));
		Assert.assertNull(response.get("unmappedContentPath"));
		Assert.assertNotNull(response.get("error-message"));
	}
}
