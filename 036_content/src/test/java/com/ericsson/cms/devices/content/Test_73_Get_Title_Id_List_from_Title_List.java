/*
 * Negative tests for the service call sent with UID 01CM73 and one titleListId parameter, trying
 * an empty, a negative and a non-numeric value. setUpBeforeClass builds the SoapCaller, UtilApi
 * and message key once for all three tests. setUp gives each test new params and response maps, so
 * requests do not share keys. Each test expects the response to hold no titleIdList and a non-null
 * error-message.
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

public class Test_73_Get_Title_Id_List_from_Title_List {

    static SoapCaller soapCaller;
    static UtilApi utilApi;
    /**
     * Turned into messageKey in setup, which is the origin argument of every invokeApi call.
     */
    static String msgOrigin = "171219";
    static MessageKeyImpl messageKey;
    static IMessageKey messageOrigin;
    Map<String, String> params;
    Map<String, Object> response;
    static int titleListId;
    /**
     * Passed first to each invokeApi call in this class, where the other classes pass their own
     * value.
     */
    private static final String UID = "01CM73";
    private static Logger logger = Logger.getLogger(Test_73_Get_Title_Id_List_from_Title_List.class);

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
        // Recreated before every test, so only the single titleListId key is ever sent.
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
        // Only clears references; no fixture was created here, so there is no delete call as in
        // the title-based tests.
        utilApi = null;
        soapCaller = null;
        messageKey = null;
        messageOrigin = null;
    }

    @Test
    public void testEmptyTitleListId() throws Exception {
        // The key is present with an empty value rather than left out.
        params.put("titleListId", "");
        logger.debug("Test_73_Get_Title_Id_List_from_Title_List testEmptyTitleListId Request Params");
        logger.debug("Title List Id -> " + params.get("titleListId"));
        response = soapCaller.invokeApi(UID, messageOrigin, params);
        logger.debug("Test_73_Get_Title_Id_List_from_Title_List testEmptyTitleListId - TitleId List : " + response.get("titleIdList"));
        logger.debug("Test_73_Get_Title_Id_List_from_Title_List testEmptyTitleListId - Error Message : " + response.get("error-message"));
        // Null also when the key is missing, so either a missing or a null titleIdList passes.
        Assert.assertNull(response.get("titleIdList"));
        Assert.assertNotNull(response.get("error-message"));
    }

    @Test
    public void testNegativeTitleListId() throws Exception {
        // A negative number, unlike the empty and text cases.
        params.put("titleListId", "-1");
        logger.debug("Test_73_Get_Title_Id_List_from_Title_List testNegativeTitleListId Request Params");
        logger.debug("Title List Id -> " + params.get("titleListId"));
        response = soapCaller.invokeApi(UID, messageOrigin, params);
        logger.debug("Test_73_Get_Title_Id_List_from_Title_List testNegativeTitleListId - TitleId List : " + response.get("titleIdList"));
        logger.debug("Test_73_Get_Title_Id_List_from_Title_List testNegativeTitleListId - Error Message : " + response.get("error-message"));
        Assert.assertNull(response.get("titleIdList"));
        Assert.assertNotNull(response.get("error-message"));
    }

    @Test
    public void testStringAsTitleListId() throws Exception {
        // Text that is not a number at all.
        params.put("titleListId", "abcd");
        logger.debug("Test_73_Get_Title_Id_List_from_Title_List testStringAsTitleListId Request Params");
        logger.debug("Title List Id -> " + params.get("titleListId"));
        response = soapCaller.invokeApi(UID, messageOrigin, params);
        logger.debug("Test_73_Get_Title_Id_List_from_Title_List testStringAsTitleListId - TitleId List : " + response.get("titleIdList"));
        logger.debug("Test_73_Get_Title_Id_List_from_Title_List testStringAsTitleListId - Error Message : " + response.get("error-message"));
        Assert.assertNull(response.get("titleIdList"));
        Assert.assertNotNull(response.get("error-message"));
    }
}
