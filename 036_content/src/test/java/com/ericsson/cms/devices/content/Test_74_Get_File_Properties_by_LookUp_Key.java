/*
 * Negative tests for a service call taking a titleId, an assetId and a lookupKey, with each test
 * spoiling exactly one of the three and keeping the others valid. A title and its POSTER asset are
 * created once in setUpBeforeClass, shared through static fields by all seven tests and deleted in
 * tearDownAfterClass. setUp gives each test empty params and response maps. Each test puts its
 * three values, logs them, calls invokeApi with UID 01CM74 and expects a response with no fileId
 * and a non-null error-message.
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

public class Test_74_Get_File_Properties_by_LookUp_Key {

    static SoapCaller soapCaller;
    static UtilApi utilApi;
    /**
     * Wrapped into messageKey in setup; the key is the origin argument for every invokeApi call.
     */
    static String msgOrigin = "171219";
    static MessageKeyImpl messageKey;
    static IMessageKey messageOrigin;
    Map<String, String> params;
    /**
     * Replaced by the map invokeApi returns; the map made in setUp is only a placeholder until
     * then.
     */
    Map<String, Object> response;
    static int titleId;
    /**
     * Id of the title's POSTER asset, looked up once and used as the valid assetId in the tests
     * that spoil another value.
     */
    static int assetId;
    static String assetType = "POSTER";
    /**
     * Valid lookupKey sent in every test but testEmptyLookupKey, so in the other six the ids are
     * the only bad input.
     */
    private static final String LOOKUP_KEY = "ORIGINAL";
    /**
     * First argument of every invokeApi call in this class.
     */
    private static final String UID = "01CM74";
    private static Logger logger = Logger.getLogger(Test_74_Get_File_Properties_by_LookUp_Key.class);

    @BeforeClass
    public static void setUpBeforeClass() throws Exception {
        soapCaller = new SoapCaller();
        utilApi = new UtilApi();
        messageKey = new MessageKeyImpl(msgOrigin);
        messageOrigin = messageKey;
        // Must run before getAssetId, which needs the new title's id to find its asset.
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
        // Deletes the fixture title; it must come before utilApi is set to null, or this call
        // would throw NullPointerException.
        utilApi.deleteMasterTitle(titleId);
        utilApi = null;
        soapCaller = null;
        messageKey = null;
        messageOrigin = null;
    }

    @Test
    public void testEmptyTitleId() throws Exception {
        // Empty titleId with a valid assetId and lookupKey, so the title id is the only fault.
        params.put("titleId", "");
        params.put("assetId", String.valueOf(assetId));
        params.put("lookupKey", LOOKUP_KEY);
        logger.debug("Test_74_Get_File_Properties_by_LookUp_Key testEmptyTitleId Request Params");
        logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> " + params.get("assetId") + " LookupKey ->  " + params.get("lookupKey"));
        // Fails before the service call if setup produced an asset id of 1 or less, keeping
        // fixture problems apart from the behaviour under test.
        Assert.assertTrue(assetId > 1);
        response = soapCaller.invokeApi(UID, messageOrigin, params);
        logger.debug("Test_74_Get_File_Properties_by_LookUp_Key testEmptyTitleId - FileId : " + response.get("fileId"));
        logger.debug("Test_74_Get_File_Properties_by_LookUp_Key testEmptyTitleId - Error Message : " + response.get("error-message"));
        // Map.get also gives null for a missing key, so this passes whether fileId is left out or
        // sent as null.
        Assert.assertNull(response.get("fileId"));
        Assert.assertNotNull(response.get("error-message"));
    }

    @Test
    public void testNegativeTitleId() throws Exception {
        // Negative but well-formed titleId.
        params.put("titleId", "-1");
        params.put("assetId", String.valueOf(assetId));
        params.put("lookupKey", LOOKUP_KEY);
        logger.debug("Test_74_Get_File_Properties_by_LookUp_Key testNegativeTitleId Request Params");
        logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> " + params.get("assetId") + " LookupKey ->  " + params.get("lookupKey"));
        Assert.assertTrue(assetId > 1);
        response = soapCaller.invokeApi(UID, messageOrigin, params);
        logger.debug("Test_74_Get_File_Properties_by_LookUp_Key testNegativeTitleId - FileId : " + response.get("fileId"));
        logger.debug("Test_74_Get_File_Properties_by_LookUp_Key testNegativeTitleId - Error Message : " + response.get("error-message"));
        Assert.assertNull(response.get("fileId"));
        Assert.assertNotNull(response.get("error-message"));
    }

    @Test
    public void testStringAsTitleId() throws Exception {
        // Non-numeric titleId.
        params.put("titleId", "abcd");
        params.put("assetId", String.valueOf(assetId));
        params.put("lookupKey", LOOKUP_KEY);
        logger.debug("Test_74_Get_File_Properties_by_LookUp_Key testStringAsTitleId Request Params");
        logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> " + params.get("assetId") + " LookupKey ->  " + params.get("lookupKey"));
        Assert.assertTrue(assetId > 1);
        response = soapCaller.invokeApi(UID, messageOrigin, params);
        logger.debug("Test_74_Get_File_Properties_by_LookUp_Key testStringAsTitleId - FileId : " + response.get("fileId"));
        logger.debug("Test_74_Get_File_Properties_by_LookUp_Key testStringAsTitleId - Error Message : " + response.get("error-message"));
        Assert.assertNull(response.get("fileId"));
        Assert.assertNotNull(response.get("error-message"));
    }

    @Test
    public void testEmptyAssetId() throws Exception {
        // From here the titleId is the valid fixture id and assetId carries the bad value.
        params.put("titleId", String.valueOf(titleId));
        params.put("assetId", "");
        params.put("lookupKey", LOOKUP_KEY);
        logger.debug("Test_74_Get_File_Properties_by_LookUp_Key testEmptyAssetId Request Params");
        logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> " + params.get("assetId") + " LookupKey ->  " + params.get("lookupKey"));
        // Checks titleId here, since it is the valid id in this test.
        Assert.assertTrue(titleId > 1);
        response = soapCaller.invokeApi(UID, messageOrigin, params);
        logger.debug("Test_74_Get_File_Properties_by_LookUp_Key testEmptyAssetId - FileId : " + response.get("fileId"));
        logger.debug("Test_74_Get_File_Properties_by_LookUp_Key testEmptyAssetId - Error Message : " + response.get("error-message"));
        Assert.assertNull(response.get("fileId"));
        Assert.assertNotNull(response.get("error-message"));
    }

    @Test
    public void testNegativeAssetId() throws Exception {
        params.put("titleId", String.valueOf(titleId));
        // Negative assetId alongside the real titleId.
        params.put("assetId", "-1");
        params.put("lookupKey", LOOKUP_KEY);
        logger.debug("Test_74_Get_File_Properties_by_LookUp_Key testNegativeAssetId Request Params");
        logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> " + params.get("assetId") + " LookupKey ->  " + params.get("lookupKey"));
        Assert.assertTrue(titleId > 1);
        response = soapCaller.invokeApi(UID, messageOrigin, params);
        logger.debug("Test_74_Get_File_Properties_by_LookUp_Key testNegativeAssetId - FileId : " + response.get("fileId"));
        logger.debug("Test_74_Get_File_Properties_by_LookUp_Key testNegativeAssetId - Error Message : " + response.get("error-message"));
        Assert.assertNull(response.get("fileId"));
        Assert.assertNotNull(response.get("error-message"));
    }

    @Test
    public void testStringAsAssetId() throws Exception {
        params.put("titleId", String.valueOf(titleId));
        // Non-numeric assetId.
        params.put("assetId", "abcd");
        params.put("lookupKey", LOOKUP_KEY);
        logger.debug("Test_74_Get_File_Properties_by_LookUp_Key testStringAsAssetId Request Params");
        logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> " + params.get("assetId") + " LookupKey ->  " + params.get("lookupKey"));
        Assert.assertTrue(titleId > 1);
        response = soapCaller.invokeApi(UID, messageOrigin, params);
        logger.debug("Test_74_Get_File_Properties_by_LookUp_Key testStringAsAssetId - FileId : " + response.get("fileId"));
        logger.debug("Test_74_Get_File_Properties_by_LookUp_Key testStringAsAssetId - Error Message : " + response.get("error-message"));
        Assert.assertNull(response.get("fileId"));
        Assert.assertNotNull(response.get("error-message"));
    }

    @Test
    public void testEmptyLookupKey() throws Exception {
        params.put("titleId", String.valueOf(titleId));
        params.put("assetId", String.valueOf(assetId));
        // Both ids are valid, so an error in the response can only come from the empty lookupKey.
        params.put("lookupKey", "");
        logger.debug("Test_74_Get_File_Properties_by_LookUp_Key testEmptyLookupKey Request Params");
        logger.debug("TitleID -> " + params.get("titleId") + " AssetId -> " + params.get("assetId") + " LookupKey ->  " + params.get("lookupKey"));
        // Both ids are checked because this is the one test where both must be valid fixture ids.
        Assert.assertTrue(titleId > 1);
        Assert.assertTrue(assetId > 1);
        response = soapCaller.invokeApi(UID, messageOrigin, params);
        logger.debug("Test_74_Get_File_Properties_by_LookUp_Key testEmptyLookupKey - FileId : " + response.get("fileId"));
        logger.debug("Test_74_Get_File_Properties_by_LookUp_Key testEmptyLookupKey - Error Message : " + response.get("error-message"));
        Assert.assertNull(response.get("fileId"));
        Assert.assertNotNull(response.get("error-message"));
    }
}
