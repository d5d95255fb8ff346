/*
 * Calls one remote operation, picked by UID, with a titleListId and a name1 parameter, and makes
 * one of them invalid in each test. setUpBeforeClass reads one title list id from utilApi. Only
 * testEmptyName1 uses it, and its guard requires the id to be positive. The three id tests send
 * literal ids together with the constant NAME1. Each test expects the response to hold an
 * error-message and no value1.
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

public class Test_82_Get_Title_List_Properties
{
    static SoapCaller soapCaller;

    static UtilApi utilApi;

    static String msgOrigin = "171219";
    static MessageKeyImpl messageKey;
    static IMessageKey messageOrigin;

    Map<String, String> params;
    Map<String, Object> response;

    /**
     * Read once in setUpBeforeClass through utilApi.getTitleListId and shared by all tests;
     * tearDownAfterClass only clears references and does not pass this id anywhere.
     */
    static int titleListId;

    private static final String UID = "01CM82";
    /**
     * Sent as name1 in the three titleListId tests, so only the id is bad in those requests; the
     * constant's value matches its key name.
     */
    private static final String NAME1 = "name1";

    private static Logger logger = Logger.getLogger(Test_82_Get_Title_List_Properties.class);

    @BeforeClass
    public static void setUpBeforeClass() throws Exception
    {
        soapCaller = new SoapCaller();

        utilApi = new UtilApi();

        messageKey = new MessageKeyImpl(msgOrigin);
        messageOrigin = messageKey;

        titleListId = utilApi.getTitleListId();
    }

    @Before
    public void setUp() throws Exception
    {
        params = new HashMap<String, String>();
        response = new HashMap<String, Object>();
    }

    @After
    public void tearDown() throws Exception
    {
        params = null;
        response = null;
    }

    @AfterClass
    public static void tearDownAfterClass() throws Exception
    {
        utilApi = null;
        soapCaller = null;
        messageKey = null;
        messageOrigin = null;
    }

    @Test
    public void testEmptyTitleListId() throws Exception
    {
        // The id tests need no fixture, which is why they have no positivity assertion like
        // testEmptyName1.
        params.put("titleListId", "");
        params.put("name1", NAME1);

        logger.debug("Test_82_Get_Title_List_Properties testEmptyTitleListId Request Params");
        logger.debug("Title List Id -> " + params.get("titleListId") + " Name1 -> " + params.get("name1"));
        response = soapCaller.invokeApi(UID, messageOrigin, params);

        logger.debug("Test_82_Get_Title_List_Properties testEmptyTitleListId - Value1 : " + response.get("value1"));
        logger.debug("Test_82_Get_Title_List_Properties testEmptyTitleListId - Error Message : " + response.get("error-message"));
        // value1 must be null or absent, and error-message must be non-null.
        Assert.assertNull(response.get("value1"));
        Assert.assertNotNull(response.get("error-message"));
    }

    @Test
    public void testNegativeTitleListId() throws Exception
    {
        params.put("titleListId", "-1");
        params.put("name1", NAME1);

        logger.debug("Test_82_Get_Title_List_Properties testNegativeTitleListId Request Params");
        logger.debug("Title List Id -> " + params.get("titleListId") + " Name1 -> " + params.get("name1"));
        response = soapCaller.invokeApi(UID, messageOrigin, params);

        logger.debug("Test_82_Get_Title_List_Properties testNegativeTitleListId - Value1 : " + response.get("value1"));
        logger.debug("Test_82_Get_Title_List_Properties testNegativeTitleListId - Error Message : " + response.get("error-message"));
        Assert.assertNull(response.get("value1"));
        Assert.assertNotNull(response.get("error-message"));
    }

    @Test
    public void testStringAsTitleListId() throws Exception
    {
        params.put("titleListId", "abcd");
        params.put("name1", NAME1);

        logger.debug("Test_82_Get_Title_List_Properties testStringAsTitleListId Request Params");
        logger.debug("Title List Id -> " + params.get("titleListId") + " Name1 -> " + params.get("name1"));
        response = soapCaller.invokeApi(UID, messageOrigin, params);

        logger.debug("Test_82_Get_Title_List_Properties testStringAsTitleListId - Value1 : " + response.get("value1"));
        logger.debug("Test_82_Get_Title_List_Properties testStringAsTitleListId - Error Message : " + response.get("error-message"));
        Assert.assertNull(response.get("value1"));
        Assert.assertNotNull(response.get("error-message"));
    }

    @Test
    public void testEmptyName1() throws Exception
    {
        // The real id from setup, so the blank name1 is the only bad input in this request.
        params.put("titleListId", String.valueOf(titleListId));
        params.put("name1", "");

        logger.debug("Test_82_Get_Title_List_Properties testEmptyName1 Request Params");
        logger.debug("Title List Id -> " + params.get("titleListId") + " Name1 -> " + params.get("name1"));
        // Fails early if setup gave no positive id, so the error-message checked below can only
        // come from the blank name, not from a bad titleListId.
        Assert.assertTrue(titleListId > 0);

        response = soapCaller.invokeApi(UID, messageOrigin, params);

        logger.debug("Test_82_Get_Title_List_Properties testEmptyName1 - Value1 : " + response.get("value1"));
        logger.debug("Test_82_Get_Title_List_Properties testEmptyName1 - Error Message : " + response.get("error-message"));
        Assert.assertNull(response.get("value1"));
        Assert.assertNotNull(response.get("error-message"));
    }
}
