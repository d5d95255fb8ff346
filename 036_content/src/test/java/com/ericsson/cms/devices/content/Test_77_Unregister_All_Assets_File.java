/*
 * Sends one remote call, picked by UID, whose only parameter is a titleId that is empty, "-1" or
 * "abcd", and checks that each response carries an error-message. No fixture data is created,
 * because every test uses literal values, so setup only builds the shared soapCaller and message
 * key. The only assertion is that error-message is present.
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

public class Test_77_Unregister_All_Assets_File
{
    static SoapCaller soapCaller;

    static String msgOrigin = "171219";
    static MessageKeyImpl messageKey;
    static IMessageKey messageOrigin;

    /**
     * JUnit 4 makes a new instance for each test method, so these start fresh every time; response
     * is then replaced by the map invokeApi returns.
     */
    Map<String, String> params;
    Map<String, Object> response;

    private static final String UID = "01CM77";

    private static Logger logger = Logger.getLogger(Test_77_Unregister_All_Assets_File.class);

    @BeforeClass
    public static void setUpBeforeClass() throws Exception
    {
        soapCaller = new SoapCaller();

        messageKey = new MessageKeyImpl(msgOrigin);
        messageOrigin = messageKey;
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
        soapCaller = null;
        messageKey = null;
        messageOrigin = null;
    }

    @Test
    public void testEmptyTitleId() throws Exception
    {
        // titleId is the only key sent, so the request is judged on this value alone.
        params.put("titleId", "");

        logger.debug("Test_77_Unregister_All_Assets_File testEmptyTitleId Request Params");
        logger.debug("TitleID -> " + params.get("titleId"));
        response = soapCaller.invokeApi(UID, messageOrigin, params);

        logger.debug("Test_77_Unregister_All_Assets_File testEmptyTitleId - Error Message : " + response.get("error-message"));
        // Passes whenever error-message is non-null, whatever other keys the response holds.
        Assert.assertNotNull(response.get("error-message"));
    }

    @Test
    public void testNegativeTitleId() throws Exception
    {
        params.put("titleId", "-1");

        logger.debug("Test_77_Unregister_All_Assets_File testNegativeTitleId Request Params");
        logger.debug("TitleID -> " + params.get("titleId"));
        response = soapCaller.invokeApi(UID, messageOrigin, params);

        logger.debug("Test_77_Unregister_All_Assets_File testNegativeTitleId - Error Message : " + response.get("error-message"));
        Assert.assertNotNull(response.get("error-message"));
    }

    @Test
    public void testStringAsTitleId() throws Exception
    {
        params.put("titleId", "abcd");

        logger.debug("Test_77_Unregister_All_Assets_File testStringAsTitleId Request Params");
        logger.debug("TitleID -> " + params.get("titleId"));
        response = soapCaller.invokeApi(UID, messageOrigin, params);

        logger.debug("Test_77_Unregister_All_Assets_File testStringAsTitleId - Error Message : " + response.get("error-message"));
        Assert.assertNotNull(response.get("error-message"));
    }
}
