/*
 * Checks that the operation with code 01CM89, which takes a documentId, rejects bad ids. Empty,
 * negative and non-numeric values must each yield no titleId and a non-null error-message. No
 * fixture data is needed, so the class setup only builds the SoapCaller and message key that all
 * tests share. Each test gets fresh request and response maps.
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

public class Test_89_Get_TitleId_from_DocumentId {

static SoapCaller soapCaller;
	
    /**
     * Shared by every request this class sends.
     */
    static String msgOrigin = "171219";
    static MessageKeyImpl messageKey;
    static IMessageKey messageOrigin;
        
    Map<String,String> params;
    Map<String,Object> response; 
    
    private static final String UID = "01CM89";
    
        
    private static Logger logger=Logger.getLogger(Test_89_Get_TitleId_from_DocumentId.class);
    
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		soapCaller = new SoapCaller(); 
		messageKey = new MessageKeyImpl(msgOrigin);
    	messageOrigin = messageKey;
	}

	@Before
	public void setUp() throws Exception {
		params=new HashMap<String,String>();
		response=new HashMap<String,Object>();
	}

	@After
	public void tearDown() throws Exception {
		// Dropping the maps after each test means nothing from one request is visible to the next.
		params=null;
		response=null;	
		
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		soapCaller = null;
	    messageKey = null;
	    messageOrigin = null;
		
	}

	@Test
	public void testEmptyDocumentId() throws Exception {
	
		// Sends an empty string, which is distinct from leaving documentId out of params.
		params.put("documentId", "");
		logger.debug("Test_89_Get_TitleId_from_DocumentId testEmptyDocumentId Request Params");
		logger.debug("TitleID -> "+params.get("documentId"));
		response=soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_89_Get_TitleId_from_DocumentId testEmptyDocumentId - TitleId : "+response.get("titleId")); 
		logger.debug("Test_89_Get_TitleId_from_DocumentId testEmptyDocumentId - Error Message : "+response.get("error-message"));
		Assert.assertNull(response.get("titleId"));
		Assert.assertNotNull(response.get("error-message")); 	
	
		
	}
	
	@Test
	public void testNegativeDocumentId() throws Exception {
	
		// Sends a numeric but negative id.
		params.put("documentId", "-1");
		logger.debug("Test_89_Get_TitleId_from_DocumentId testNegativeDocumentId Request Params");
		logger.debug("TitleID -> "+params.get("documentId"));
		response=soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_89_Get_TitleId_from_DocumentId testNegativeDocumentId - TitleId : "+response.get("titleId")); 
		logger.debug("Test_89_Get_TitleId_from_DocumentId testNegativeDocumentId - Error Message : "+response.get("error-message"));
		Assert.assertNull(response.get("titleId"));
		Assert.assertNotNull(response.get("error-message")); 	
	
		
	}
	
	@Test
	public void testStringAsDocumentId() throws Exception {
	
				// Sends non-numeric text, so validation of the id's form is exercised rather than
				// a lookup.
				params.put("documentId", "abcd");
				logger.debug("Test_89_Get_TitleId_from_DocumentId testStringAsDocumentId Request Params");
				logger.debug("TitleID -> "+params.get("documentId"));
				response=soapCaller.invokeApi(UID, messageOrigin, params);
				logger.debug("Test_89_Get_TitleId_from_DocumentId testStringAsDocumentId - TitleId : "+response.get("titleId")); 
				logger.debug("Test_89_Get_DocumentId_from_DocumentId testStringAsTitleId - Error Message : "+response.get("error-message"));
				// The call must return normally, with the failure reported in the map rather than
				// thrown, for these assertions to be reached.
				Assert.assertNull(response.get("titleId"));
				Assert.assertNotNull(response.get("error-message")); 	
	
	}
}
