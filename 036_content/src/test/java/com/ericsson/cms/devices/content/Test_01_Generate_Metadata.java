/*
 * Negative tests for one content-management request sent through SoapCaller. Each case fills a
 * parameter map with titleId, spec and outputMetadataFilePath, sets one of the three to a bad
 * value, and expects the reply payload to carry an error-message and no result. A single title is
 * created once before all cases, and its id is shared through a static field until it is deleted
 * after the last case. SoapCaller reads its endpoint URL from the properties file in its
 * no-argument constructor, so that file must exist before the class can run.
 */
package com.ericsson.cms.devices.content;

import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.MessageKeyImpl;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class Test_01_Generate_Metadata
{
	/**
	 * Built once in setUpBeforeClass and reused by every case; if the properties file is missing,
	 * its constructor throws IOException and no case in the class runs.
	 */
	static SoapCaller soapCaller;
	static UtilApi utilApi;
	
	/**
	 * Wrapped into messageKey and passed as the message origin of every request.
	 */
	static String msgOrigin = "171381";
	static MessageKeyImpl messageKey;
	static IMessageKey messageOrigin;
	
	/**
	 * Rebuilt in setUp before each case, so keys put by one case never reach the next.
	 */
	Map<String, String> params;
	/**
	 * Holds the payload map returned by invokeApi; the empty map from setUp is always replaced by
	 * the call's result before it is read.
	 */
	Map<String, Object> response;

	
	/**
	 * Id returned by createTitleForMetadata; it is shared by all cases and passed to
	 * deleteMasterTitle after the last one.
	 */
	static int titleId;
	
	/**
	 * SoapCaller wraps this in a MessageUIDImpl as the UID of each control message; every case
	 * here sends the same value.
	 */
	private static final String UID = "01CM01";
	
	private static Logger logger=Logger.getLogger(Test_01_Generate_Metadata.class);
	
	/**
	 * Runs once before any case, so the title exists before any test reads titleId; messageOrigin
	 * ends up as the same object as messageKey.
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception
	{
		soapCaller = new SoapCaller();
		utilApi = new UtilApi();
		
		titleId = utilApi.createTitleForMetadata();
		
		messageKey = new MessageKeyImpl(msgOrigin);
		messageOrigin = messageKey;
	}
	
	@Before
	public void setUp() throws Exception
	{
		params = new HashMap<String,String>();
		response = new HashMap<String,Object>();
	}

	@After
	public void tearDown() throws Exception
	{
		params = null;
		response = null;
	}

	/**
	 * Runs once after all cases and removes the title created in setUpBeforeClass.
	 */
	@AfterClass
	public static void tearDownAfterClass() throws Exception
	{
		utilApi.deleteMasterTitle(titleId);
		utilApi = null;
		soapCaller = null;
		messageKey = null;
		messageOrigin = null;
	}
	
	@Test 
	public void testEmptySpec() throws Exception
	{
		logger.debug("Test_01_Generate_Metadata - Inside testEmptySpec TitleId: " + titleId);
		// Checks the setup: if no usable title id came back (for example 0 or 1), the case fails
		// here before any request is sent.
		assertTrue(titleId > 1);
		
		String ouputMetadataFilePath = "/opt/sysavio/cms/workflow/lib/content-management-template/DummyDepricated.xml";
		
		params.put("titleId", String.valueOf(titleId));
		params.put("spec", "");
		params.put("outputMetadataFilePath", ouputMetadataFilePath);
		
		// If the reply holds a SOAP fault, invokeApi throws SOAPException and the case ends as an
		// error instead of reaching the assertions; a nack reply is only logged, and its payload
		// is still returned.
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_01_Generate_Metadata testEmptySpec - Success : " + response.get("result"));
		logger.debug("Test_01_Generate_Metadata testEmptySpec - Error Message : " + response.get("error-message"));
		
		// The service's rejection is expected as a payload with an error-message entry and no
		// result entry.
		assertNull(response.get("result"));
		assertNotNull(response.get("error-message"));
	}
	
	@Test 
	public void testInValidSpec() throws Exception
	{
		logger.debug("Test_01_Generate_Metadata - Inside testInValidSpec TitleId: " + titleId);
		assertTrue(titleId > 1);
		
		String ouputMetadataFilePath = "/opt/sysavio/cms/workflow/lib/content-management-template/DummyDepricated.xml";
		
		params.put("titleId", String.valueOf(titleId));
		params.put("spec", "Xyz45");
		params.put("outputMetadataFilePath", ouputMetadataFilePath);
		
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_01_Generate_Metadata testInValidSpec - Success : " + response.get("result"));
		logger.debug("Test_01_Generate_Metadata testInValidSpec - Error Message : " + response.get("error-message"));
		
		assertNull(response.get("result"));
		assertNotNull(response.get("error-message"));
	}
	
	@Test 
	public void testEmptyOMDPath() throws Exception
	{
		logger.debug("Test_01_Generate_Metadata - Inside testEmptyOMDPath TitleId: " + titleId);
		assertTrue(titleId > 1);
		
		// A single space rather than an empty string, so this case checks that a blank path is
		// rejected.
		String ouputMetadataFilePath = " ";
		
		params.put("titleId", String.valueOf(titleId));
		params.put("spec", "CL1_1");
		params.put("outputMetadataFilePath", ouputMetadataFilePath);
		
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_01_Generate_Metadata testEmptyOMDPath - Success : " + response.get("result"));
		logger.debug("Test_01_Generate_Metadata testEmptyOMDPath - Error Message : " + response.get("error-message"));
		
		assertNull(response.get("result"));
		assertNotNull(response.get("error-message"));
	}
	
	@Test 
	public void testInValidOMDPath() throws Exception
	{
		logger.debug("Test_01_Generate_Metadata - Inside testInValidOMDPath TitleId: " + titleId);
		assertTrue(titleId > 1);
		
		// A relative path, unlike the absolute template-directory path the other cases use.
		String ouputMetadataFilePath = "Xyz/lmn/abdc1234";
		
		params.put("titleId", String.valueOf(titleId));
		params.put("spec", "CL1_1");
		params.put("outputMetadataFilePath", ouputMetadataFilePath);
		
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_01_Generate_Metadata testInValidOMDPath - Success : " + response.get("result"));
		logger.debug("Test_01_Generate_Metadata testInValidOMDPath - Error Message : " + response.get("error-message"));
		
		assertNull(response.get("result"));
		assertNotNull(response.get("error-message"));
	}
	
	@Test 
	public void testEmptyTitleId() throws Exception
	{
		String ouputMetadataFilePath = "/opt/sysavio/cms/workflow/lib/content-management-template/DummyDepricated.xml";
		
		// The title-id cases skip the titleId check because they replace the id with an empty,
		// negative (-1) or non-numeric value.
		params.put("titleId", "");
		params.put("spec", "CL1_1");
		params.put("outputMetadataFilePath", ouputMetadataFilePath);
		
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_01_Generate_Metadata testEmptyTitleId - Success : " + response.get("result"));
		logger.debug("Test_01_Generate_Metadata testEmptyTitleId - Error Message : " + response.get("error-message"));
		
		assertNull(response.get("result"));
		assertNotNull(response.get("error-message"));
	}
	
	@Test 
	public void testNegativeTitleId() throws Exception
	{
		String ouputMetadataFilePath = "/opt/sysavio/cms/workflow/lib/content-management-template/DummyDepricated.xml";
		
		params.put("titleId", "-1");
		params.put("spec", "CL1_1");
		params.put("outputMetadataFilePath", ouputMetadataFilePath);
		
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_01_Generate_Metadata testNegativeTitleId - Success : " + response.get("result"));
		logger.debug("Test_01_Generate_Metadata testNegativeTitleId - Error Message : " + response.get("error-message"));
		
		assertNull(response.get("result"));
		assertNotNull(response.get("error-message"));
	}
	
	@Test 
	public void testStringAsTitleId() throws Exception
	{
		String ouputMetadataFilePath = "/opt/sysavio/cms/workflow/lib/content-management-template/DummyDepricated.xml";
		
		params.put("titleId", "abcd");
		params.put("spec", "CL1_1");
		params.put("outputMetadataFilePath", ouputMetadataFilePath);
		
		response = soapCaller.invokeApi(UID, messageOrigin, params);
		
		logger.debug("Test_01_Generate_Metadata testStringAsTitleId - Success : " + response.get("result"));
		logger.debug("Test_01_Generate_Metadata testStringAsTitleId - Error Message : " + response.get("error-message"));
		
		assertNull(response.get("result"));
		assertNotNull(response.get("error-message"));
	}
}
