/*
 * Negative tests for the service call sent with UID 01CM72 and a single titleListId parameter,
 * covering an empty, a negative and a non-numeric id. Shared objects are built once in
 * setUpBeforeClass and cleared in tearDownAfterClass, which deletes nothing. Before each test,
 * params and response are rebuilt. Every test expects no assetIdList and a non-null error-message
 * in the response.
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

public class Test_72_Get_Asset_Id_List_from_Title_List {

    static SoapCaller soapCaller;
    static UtilApi utilApi;
    /**
     * Wrapped into messageKey in setup; the resulting key is passed to every invokeApi call.
     */
    static String msgOrigin = "171219";
    static MessageKeyImpl messageKey;
    static IMessageKey messageOrigin;
    Map<String, String> params;
    Map<String, Object> response;
    static int titleListId;
    /**
     * First argument of each invokeApi call here; the neighbouring test classes each pass their
     * own value.
     */
    private static final String UID = "01CM72";
    private static Logger logger = Logger.getLogger(Test_72_Get_Asset_Id_List_from_Title_List.class);

    @BeforeClass
    public static void setUpBeforeClass() throws Exception {
        soapCaller = new SoapCaller();
        utilApi = new UtilApi();
        messageKey = new MessageKeyImpl(msgOrigin);
        messageOrigin = messageKey;
        titleListId = utilApi.getTitleListId();
    }

    @Before
    public void setUp() throws Exception {
        // Fresh per test, so each request holds only the titleListId that test puts.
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
        // Only references are dropped; no title was created by this class, so there is nothing to
        // delete.
        utilApi = null;
        soapCaller = null;
        messageKey = null;
        messageOrigin = null;
    }

    @Test
    public void testEmptyTitleListId() throws Exception {
        // Empty string rather than a missing key, so the parameter is present but has no value.
        params.put("titleListId", "");
        logger.debug("Test_72_Get_Asset_Id_List_from_Title_List testEmptyTitleListId Request Params");
        logger.debug("Title List Id -> " + params.get("titleListId"));
        response = soapCaller.invokeApi(UID, messageOrigin, params);
        logger.debug("Test_72_Get_Asset_Id_List_from_Title_List testEmptyTitleListId - AssetId List : " + response.get("assetIdList"));
        logger.debug("Test_72_Get_Asset_Id_List_from_Title_List testEmptyTitleListId - Error Message : " + response.get("error-message"));
        // Map.get returns null for an absent key too, so this passes whether the service omits
        // assetIdList or returns it as null.
        Assert.assertNull(response.get("assetIdList"));
        Assert.assertNotNull(response.get("error-message"));
    }

    @Test
    public void testNegativeTitleListId() throws Exception {
        // Numeric but negative titleListId.
        params.put("titleListId", "-1");
        logger.debug("Test_72_Get_Asset_Id_List_from_Title_List testNegativeTitleListId Request Params");
        logger.debug("Title List Id -> " + params.get("titleListId"));
        response = soapCaller.invokeApi(UID, messageOrigin, params);
        logger.debug("Test_72_Get_Asset_Id_List_from_Title_List testNegativeTitleListId - AssetId List : " + response.get("assetIdList"));
        logger.debug("Test_72_Get_Asset_Id_List_from_Title_List testNegativeTitleListId - Error Message : " + response.get("error-message"));
        Assert.assertNull(response.get("assetIdList"));
        Assert.assertNotNull(response.get("error-message"));
    }

    @Test
    public void testStringAsTitleListId() throws Exception {
        // Non-numeric titleListId.
        params.put("titleListId", "abcd");
        logger.debug("Test_72_Get_Asset_Id_List_from_Title_List testStringAsTitleListId Request Params");
        logger.debug("Title List Id -> " + params.get("titleListId"));
        response = soapCaller.invokeApi(UID, messageOrigin, params);
        logger.debug("Test_72_Get_Asset_Id_List_from_Title_List testStringAsTitleListId - AssetId List : " + response.get("assetIdList"));
        logger.debug("Test_72_Get_Asset_Id_List_from_Title_List testStringAsTitleListId - Error Message : " + response.get("error-message"));
        Assert.assertNull(response.get("assetIdList"));
        Assert.assertNotNull(response.get("error-message"));
    }
}
