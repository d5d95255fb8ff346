/*
 * Negative tests for the service call made through SoapCaller.invokeApi with a titleId and an
 * assetId, where each test breaks one id (empty, "-1" or "abcd") and keeps the other valid. A
 * title and its POSTER asset are created once in setUpBeforeClass, shared through static fields by
 * all six tests, and removed by deleteMasterTitle after the last test. Each test fills a fresh
 * params map, logs the request, calls the service and expects a response with no fileCount and a
 * non-null error-message.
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

public class Test_71_Get_Unmapped_Content_Path_for_Title_Asset {

    static SoapCaller soapCaller;
    static UtilApi utilApi;
    /**
     * Wrapped into messageKey in setUpBeforeClass; that key object is what invokeApi receives.
     */
    static String msgOrigin = "171219";
    static MessageKeyImpl messageKey;
    /**
     * Same object as messageKey, held under the IMessageKey type that invokeApi is given.
     */
    static IMessageKey messageOrigin;
    /**
     * Instance fields are rebuilt by setUp before every test, so a key put by one test never
     * reaches another.
     */
    Map<String, String> params;
    Map<String, Object> response;
    /**
     * Set once from the fixture title; static so every test and tearDownAfterClass see the same
     * id.
     */
    static int titleId;
    static int assetId;
    /**
     * Type handed to getAssetId to pick the asset of the created title whose id serves as the
     * valid assetId.
     */
    static String assetType = "POSTER";
    /**
     * First argument of every invokeApi call in this class.
     */
    private static final String UID = "01CM71";
    private static Logger logger = Logger.getLogger(Test_71_Get_Unmapped_Content_Path_for_Title_Asset.class);

    @BeforeClass
    public static void setUpBeforeClass() throws Exception {
        soapCaller = new SoapCaller();
        utilApi = new UtilApi();
        messageKey = new MessageKeyImpl(msgOrigin);
        messageOrigin = messageKey;
        // The title must exist before getAssetId is asked for its asset, so these two calls must
        // stay in this order.
        titleId = utilApi.createTitleForMetadata();
        assetId = utilApi.getAssetId(titleId, assetType);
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
        // Deletes the title made in setup; it must run before utilApi is nulled below, or the call
        // would throw NullPointerException.
        utilApi.deleteMasterTitle(titleId);
        utilApi = null;
        soapCaller = null;
        messageKey = null;
        messageOrigin = null;
    }

    @Test
    public void testEmptyTitleId() throws Exception {
        // Empty titleId beside a valid assetId, so only the title id can be at fault.
        params.put("titleId", "");
        params.put("assetId", String.valueOf(assetId));
        logger.debug("Test_71_Get_Unmapped_Content_Path_for_Title_Asset testEmptyTitleId Request Params");
        logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> " + params.get("assetId"));
        // Guards the fixture: if setup gave an asset id of 1 or less, the test fails here before
        // the service is called, so the failure points at setup rather than at the id check.
        Assert.assertTrue(assetId>1);
        response = soapCaller.invokeApi(UID, messageOrigin, params);
        logger.debug("Test_71_Get_Unmapped_Content_Path_for_Title_Asset testEmptyTitleId - File Count : " + response.get("fileCount"));
        logger.debug("Test_71_Get_Unmapped_Content_Path_for_Title_Asset testEmptyTitleId - Error Message : " + response.get("error-message"));
        // Map.get is null for an absent key as well as a null value, so this passes whether the
        // service omits fileCount or sends it empty.
        Assert.assertNull(response.get("fileCount"));
        Assert.assertNotNull(response.get("error-message"));
    }

    @Test
    public void testNegativeTitleId() throws Exception {
        // Well-formed but negative titleId, distinct from the empty and non-numeric cases in the
        // neighbouring tests.
        params.put("titleId", "-1");
        params.put("assetId", String.valueOf(assetId));
        logger.debug("Test_71_Get_Unmapped_Content_Path_for_Title_Asset testNegativeTitleId Request Params");
        logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> " + params.get("assetId"));
        Assert.assertTrue(assetId>1);
        response = soapCaller.invokeApi(UID, messageOrigin, params);
        logger.debug("Test_71_Get_Unmapped_Content_Path_for_Title_Asset testNegativeTitleId - File Count : " + response.get("fileCount"));
        logger.debug("Test_71_Get_Unmapped_Content_Path_for_Title_Asset testNegativeTitleId - Error Message : " + response.get("error-message"));         
        Assert.assertNull(response.get("fileCount"));
        Assert.assertNotNull(response.get("error-message"));
    }

    @Test
    public void testStringAsTitleId() throws Exception {
        // Non-numeric titleId, the third malformed form next to empty and negative.
        params.put("titleId", "abcd");
        params.put("assetId", String.valueOf(assetId));
        logger.debug("Test_71_Get_Unmapped_Content_Path_for_Title_Asset testStringAsTitleId Request Params");
        logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> " + params.get("assetId"));
        Assert.assertTrue(assetId>1);
        response = soapCaller.invokeApi(UID, messageOrigin, params);
        logger.debug("Test_71_Get_Unmapped_Content_Path_for_Title_Asset testStringAsTitleId - File Count : " + response.get("fileCount"));
        logger.debug("Test_71_Get_Unmapped_Content_Path_for_Title_Asset testStringAsTitleId - Error Message : " + response.get("error-message"));          
        Assert.assertNull(response.get("fileCount"));
        Assert.assertNotNull(response.get("error-message"));
    }

    @Test
    public void testEmptyAssetId() throws Exception {
        // From here on the roles swap: titleId is the valid fixture id and assetId carries the bad
        // value.
        params.put("titleId", String.valueOf(titleId));
        params.put("assetId", "");
        logger.debug("Test_71_Get_Unmapped_Content_Path_for_Title_Asset testEmptyAssetId Request Params");
        logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> " + params.get("assetId"));
        // Checks titleId, the valid input in this test, rather than assetId.
        Assert.assertTrue(titleId>1);
        response = soapCaller.invokeApi(UID, messageOrigin, params);
        logger.debug("Test_71_Get_Unmapped_Content_Path_for_Title_Asset testEmptyAssetId - File Count : " + response.get("fileCount"));
        logger.debug("Test_71_Get_Unmapped_Content_Path_for_Title_Asset testEmptyAssetId - Error Message : " + response.get("error-message"));          
        Assert.assertNull(response.get("fileCount"));
        Assert.assertNotNull(response.get("error-message"));
    }

    @Test
    public void testNegativeAssetId() throws Exception {
        // Negative assetId with the real titleId, mirroring testNegativeTitleId.
        params.put("titleId", String.valueOf(titleId));
        params.put("assetId", "-1");
        logger.debug("Test_71_Get_Unmapped_Content_Path_for_Title_Asset testNegativeAssetId Request Params");
        logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> " + params.get("assetId"));
        Assert.assertTrue(titleId>1);
        response = soapCaller.invokeApi(UID, messageOrigin, params);
        logger.debug("Test_71_Get_Unmapped_Content_Path_for_Title_Asset testNegativeAssetId - File Count : " + response.get("fileCount"));
        logger.debug("Test_71_Get_Unmapped_Content_Path_for_Title_Asset testNegativeAssetId - Error Message : " + response.get("error-message"));          
        Assert.assertNull(response.get("fileCount"));
        Assert.assertNotNull(response.get("error-message"));
    }

    @Test
    public void testStringAsAssetId() throws Exception {
        params.put("titleId", String.valueOf(titleId));
        // Non-numeric assetId, the last of the three malformed forms for this parameter.
        params.put("assetId", "abcd");
        logger.debug("Test_71_Get_Unmapped_Content_Path_for_Title_Asset testStringAsAssetId Request Params");
        logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> " + params.get("assetId"));
        Assert.assertTrue(titleId>1);
        response = soapCaller.invokeApi(UID, messageOrigin, params);
        logger.debug("Test_71_Get_Unmapped_Content_Path_for_Title_Asset testStringAsAssetId - File Count : " + response.get("fileCount"));
        logger.debug("Test_71_Get_Unmapped_Content_Path_for_Title_Asset testStringAsAssetId - Error Message : " + response.get("error-message"));        
        Assert.assertNull(response.get("fileCount"));
        Assert.assertNotNull(response.get("error-message"));
    }
}
