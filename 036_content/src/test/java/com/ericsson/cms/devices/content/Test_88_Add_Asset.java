/*
 * Checks that the add-asset operation, called directly through SoapCaller with code 01CM88,
 * rejects bad input. Each test sends one invalid titleId, assetType or parentAssetId and expects
 * no assetId and a non-null error-message. A single title is created through UtilApi before all
 * tests and deleted after all of them. Tests that need a real title share its id through the
 * static titleId. Fresh params and response maps are built before each test and dropped after it.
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

public class Test_88_Add_Asset {
	
	 /**
	  * Used by the tests themselves; UtilApi builds and keeps its own caller for the fixture
	  * calls.
	  */
	 static SoapCaller soapCaller;
	 static UtilApi utilApi;
    static String msgOrigin = "171219";
    static MessageKeyImpl messageKey;
    static IMessageKey messageOrigin;
    /**
     * Set once in setUpBeforeClass; it holds -1 if title creation returned an error-message.
     */
    static int titleId;
    
    Map<String,String> params;
    Map<String,Object> response; 
    
    private static final String UID = "01CM88";
    private static final String ASSET_TYPE = "POSTER";
        
    private static Logger logger=Logger.getLogger(Test_88_Add_Asset.class);
    
    

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		soapCaller = new SoapCaller(); 
		utilApi =new UtilApi();
		messageKey = new MessageKeyImpl(msgOrigin);
    	messageOrigin = messageKey;
    	// Runs before any test, so every test that sends String.valueOf(titleId) targets this one
    	// title.
    	titleId=utilApi.createTitleForMetadata();
    	
	}

	@Before
	public void setUp() throws Exception {
		// Each test starts from empty maps, so only the keys it puts are sent, and a parentAssetId
		// from one case never reaches another.
		params=new HashMap<String,String>();
		response=new HashMap<String,Object>();
	}

	@After
	public void tearDown() throws Exception {
		
		params=null;
		response=null;
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		
		// Deletes the shared title after the last test, using whatever titleId holds, including
		// -1.
		utilApi.deleteMasterTitle(titleId);
		
		utilApi=null;
		soapCaller = null;
	    messageKey = null;
	    messageOrigin = null;
		
	}


	@Test
	public void testEmptyTitleId() throws Exception {
		// Sends an empty titleId with a valid asset type; this case needs no real title.
		params.put("titleId", "");
		params.put("assetType", ASSET_TYPE);
		logger.debug("Test_88_Add_Asset testEmptyTitleId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" Asset Type -> "+params.get("assetType"));
		response=soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_88_Add_Asset testEmptyTitleId - Asset Id : "+response.get("assetId")); 
		logger.debug("Test_88_Add_Asset testEmptyTitleId - Error Message : "+response.get("error-message"));
		// Together, the two checks require a rejected request to carry no assetId and to carry an
		// error message.
		Assert.assertNull(response.get("assetId"));
		Assert.assertNotNull(response.get("error-message")); 	
	
	}
	@Test
	public void testNegativeTitleId() throws Exception {
		
		// Sends a negative id with the same valid POSTER type, so titleId is the only bad input.
		params.put("titleId", "-1");;
		params.put("assetType", ASSET_TYPE);
		logger.debug("Test_88_Add_Asset testNegativeTitleId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" Asset Type -> "+params.get("assetType"));
		response=soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_88_Add_Asset testNegativeTitleId - Asset Id : "+response.get("assetId")); 
		logger.debug("Test_88_Add_Asset testNegativeTitleId - Error Message : "+response.get("error-message"));
		Assert.assertNull(response.get("assetId"));
		Assert.assertNotNull(response.get("error-message"));	
		
	}
	@Test
	public void testStringAsTitleId() throws Exception {
		params.put("titleId", "abcd");;
		params.put("assetType", ASSET_TYPE);
		logger.debug("Test_88_Add_Asset testStringAsTitleId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" Asset Type -> "+params.get("assetType"));
		response=soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_88_Add_Asset testStringAsTitleId - Asset Id : "+response.get("assetId")); 
		logger.debug("Test_88_Add_Asset testStringAsTitleId - Error Message : "+response.get("error-message"));
		Assert.assertNull(response.get("assetId"));
		Assert.assertNotNull(response.get("error-message"));	
		
	}
	
	@Test
	public void testEmptyAssetType() throws Exception {
		// Here the title is real and only assetType is empty, so the error must come from the
		// type.
		params.put("titleId", String.valueOf(titleId));
		params.put("assetType","");
		logger.debug("Test_88_Add_Asset testEmptyAssetType Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" Asset Type -> "+params.get("assetType"));
		// Fails with an assertion if fixture creation failed. Otherwise the call's error-message
		// would let the test pass for the wrong reason.
		Assert.assertTrue(titleId>0);
		response=soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_88_Add_Asset testEmptyAssetType - Asset Id : "+response.get("assetId")); 
		logger.debug("Test_88_Add_Asset testEmptyAssetType - Error Message : "+response.get("error-message"));
		Assert.assertNull(response.get("assetId"));
		Assert.assertNotNull(response.get("error-message"));
	}
	
	@Test
	public void testInvalidAssetType() throws Exception {
		params.put("titleId", String.valueOf(titleId));
		// Sends a non-empty value that is not an asset type, with a real title.
		params.put("assetType","abcd1234");
		logger.debug("Test_88_Add_Asset testInvalidAssetType Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" Asset Type -> "+params.get("assetType"));
		Assert.assertTrue(titleId>0);
		response=soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_88_Add_Asset testInvalidAssetType - Asset Id : "+response.get("assetId")); 
		logger.debug("Test_88_Add_Asset testInvalidAssetType - Error Message : "+response.get("error-message"));
		Assert.assertNull(response.get("assetId"));
		Assert.assertNotNull(response.get("error-message"));
		
	}
	
    @Test
    public void testNegativeParentAssetId() throws Exception {
    	// Sends a valid title and type plus a negative parentAssetId, so only the parent id is at
    	// fault.
    	params.put("titleId", String.valueOf(titleId));
		params.put("assetType", ASSET_TYPE);
		params.put("parentAssetId", "-1");
		logger.debug("Test_88_Add_Asset testNegativeParentAssetId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" Asset Type -> "+params.get("assetType")+ 
				" Parent Asset ID -> "+params.get("parentAssetId"));
		Assert.assertTrue(titleId>0);
		response=soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_88_Add_Asset testNegativeParentAssetId - Asset Id : "+response.get("assetId")); 
		logger.debug("Test_88_Add_Asset testNegativeParentAssetId - Error Message : "+response.get("error-message"));
		Assert.assertNull(response.get("assetId"));
		Assert.assertNotNull(response.get("error-message")); 
   	
    }
    
    
    @Test
	public void testStringAsParentAssetId() throws Exception {
    	params.put("titleId", String.valueOf(titleId));
		params.put("assetType", ASSET_TYPE);
		// Sends a non-numeric parentAssetId with otherwise valid inputs, to test type checking of
		// the parent id.
		params.put("parentAssetId", "abcd");
		logger.debug("Test_88_Add_Asset testStringAsParentAssetId Request Params");
		logger.debug("TitleID -> "+params.get("titleId")+" Asset Type -> "+params.get("assetType")+ 
				" Parent Asset ID -> "+params.get("parentAssetId"));
		Assert.assertTrue(titleId>0);
		response=soapCaller.invokeApi(UID, messageOrigin, params);
		logger.debug("Test_88_Add_Asset testStringAsParentAssetId - Asset Id : "+response.get("assetId")); 
		logger.debug("Test_88_Add_Asset testStringAsParentAssetId - Error Message : "+response.get("error-message"));
		Assert.assertNull(response.get("assetId"));
		Assert.assertNotNull(response.get("error-message"));	
    }

}
