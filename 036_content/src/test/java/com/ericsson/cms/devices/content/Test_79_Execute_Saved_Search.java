/*
 * Calls one remote operation, picked by UID, with a searchId and a resultsFilename, and makes one
 * of them invalid in each test. searchId is empty, "-1" or "abcd" in three tests, and
 * resultsFilename is empty in the fourth. The other parameter in each request is a constant,
 * SEARCH_ID or RESULTS_FILE_NAME, so no fixture has to be created or removed. Every test expects
 * the response to hold an error-message and no success value.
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

public class Test_79_Execute_Saved_Search
{
    static SoapCaller soapCaller;

    static String msgOrigin = "171219";
    static MessageKeyImpl messageKey;
    static IMessageKey messageOrigin;

    Map<String, String> params;
    Map<String, Object> response;

    /**
     * Sent only in testEmptyResultsFileName, converted to text with String.valueOf, so that the
     * search id is well formed while the file name is blank.
     */
    private static final int SEARCH_ID = 3;
    /**
     * Absolute path sent unchanged as resultsFilename in the three searchId tests, so only
     * searchId differs between those requests.
     */
    private static final String RESULTS_FILE_NAME = "/opt/sysavio/cms/workflow/lib/content-management-template/Results.txt";

    private static final String UID = "01CM79";

    private static Logger logger = Logger.getLogger(Test_79_Execute_Saved_Search.class);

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
    public void testEmptySearchId() throws Exception
    {
        // Both keys are sent in every test; here only searchId carries the bad value.
        params.put("searchId", "");
        params.put("resultsFilename", RESULTS_FILE_NAME);

        logger.debug("Test_79_Execute_Saved_Search testEmptySearchId Request Params");
        logger.debug("SearchId -> " + params.get("searchId") + " Results File Name : " + params.get("resultsFilename"));
        response = soapCaller.invokeApi(UID, messageOrigin, params);

        logger.debug("Test_79_Execute_Saved_Search testEmptySearchId - Success : " + response.get("success"));
        logger.debug("Test_79_Execute_Saved_Search testEmptySearchId - Error Message : " + response.get("error-message"));
        // success must be null or absent. Map.get returns null in both cases, so the assertion
        // does not tell them apart.
        Assert.assertNull(response.get("success"));
        Assert.assertNotNull(response.get("error-message"));
    }

    @Test
    public void testNegativeSearchId() throws Exception
    {
        params.put("searchId", "-1");
        params.put("resultsFilename", RESULTS_FILE_NAME);

        logger.debug("Test_79_Execute_Saved_Search testNegativeSearchId Request Params");
        logger.debug("SearchId -> " + params.get("searchId") + " Results File Name : " + params.get("resultsFilename"));
        response = soapCaller.invokeApi(UID, messageOrigin, params);

        logger.debug("Test_79_Execute_Saved_Search testNegativeSearchId - Success : " + response.get("success"));
        logger.debug("Test_79_Execute_Saved_Search testNegativeSearchId - Error Message : " + response.get("error-message"));
        Assert.assertNull(response.get("success"));
        Assert.assertNotNull(response.get("error-message"));
    }

    @Test
    public void testStringAsSearchId() throws Exception
    {
        params.put("searchId", "abcd");
        params.put("resultsFilename", RESULTS_FILE_NAME);

        logger.debug("Test_79_Execute_Saved_Search testStringAsSearchId Request Params");
        logger.debug("SearchId -> " + params.get("searchId") + " Results File Name : " + params.get("resultsFilename"));
        response = soapCaller.invokeApi(UID, messageOrigin, params);

        logger.debug("Test_79_Execute_Saved_Search testStringAsSearchId - Success : " + response.get("success"));
        logger.debug("Test_79_Execute_Saved_Search testStringAsSearchId - Error Message : " + response.get("error-message"));
        Assert.assertNull(response.get("success"));
        Assert.assertNotNull(response.get("error-message"));
    }

    @Test
    public void testEmptyResultsFileName() throws Exception
    {
        params.put("searchId", String.valueOf(SEARCH_ID));
        // Empty file name with a well-formed search id; the request must still produce an
        // error-message and no success.
        params.put("resultsFilename", "");

        logger.debug("Test_79_Execute_Saved_Search testEmptyResultsFileName Request Params");
        logger.debug("SearchId -> " + params.get("searchId") + " Results File Name : " + params.get("resultsFilename"));
        response = soapCaller.invokeApi(UID, messageOrigin, params);

        logger.debug("Test_79_Execute_Saved_Search testEmptyResultsFileName - Success : " + response.get("success"));
        logger.debug("Test_79_Execute_Saved_Search testEmptyResultsFileName - Error Message : " + response.get("error-message"));
        Assert.assertNull(response.get("success"));
        Assert.assertNotNull(response.get("error-message"));
    }
}
