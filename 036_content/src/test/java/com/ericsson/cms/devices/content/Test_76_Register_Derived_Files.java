/*
 * Exercises one remote call, picked by UID, with the parameters titleId, originalFileId and
 * fileURI. In each test one of them holds an empty, "-1" or "abcd" string, and the other two hold
 * real values. Those real values come from setUpBeforeClass, which takes a title id from
 * utilApi.createTitleForMetadata and reads an asset id, an original file id and a file URI for it;
 * every test shares them through static fields. Each test fills a fresh params map, calls
 * soapCaller.invokeApi and requires an error-message and no derivedFileId in the response.
 * tearDownAfterClass passes titleId to deleteMasterTitle once all tests have run.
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

public class Test_76_Register_Derived_Files
{
    /**
     * Created once in setUpBeforeClass and shared by every test; its invokeApi sends the params
     * map and returns the response map that the assertions read.
     */
    static SoapCaller soapCaller;

    static UtilApi utilApi;

    /**
     * Wrapped into messageKey once in setUpBeforeClass; that same key object goes to invokeApi as
     * the message origin on every call.
     */
    static String msgOrigin = "171219";
    static MessageKeyImpl messageKey;
    static IMessageKey messageOrigin;

    /**
     * Instance fields, so each test gets its own copies: JUnit 4 builds a new instance of the
     * class for each test method, unlike the static fields, which every test shares.
     */
    Map<String, String> params;
    Map<String, Object> response;

    /**
     * Filled once by setUpBeforeClass and only read by the tests; titleId is also the value
     * tearDownAfterClass hands to deleteMasterTitle.
     */
    static int titleId;
    static int assetId;
    static int originalFileId;
    static String fileUri;
    /**
     * Both are used only in setUpBeforeClass, as arguments to the utilApi lookups.
     */
    static String lookUpKey = "ORIGINAL";
    static String assetType = "PACKAGE";

    /**
     * Handed to invokeApi as its first argument in every test here; the other test classes make
     * the same call with their own value.
     */
    private static final String UID = "01CM76";

    private static Logger logger = Logger.getLogger(Test_76_Register_Derived_Files.class);

    @BeforeClass
    public static void setUpBeforeClass() throws Exception
    {
        soapCaller = new SoapCaller();

        utilApi = new UtilApi();

        messageKey = new MessageKeyImpl(msgOrigin);
        messageOrigin = messageKey;

        // The order matters: getAssetId needs titleId, and the file id and URI lookups need both
        // titleId and assetId, so these calls must stay in this sequence.
        titleId = utilApi.createTitleForMetadata();
        assetId = utilApi.getAssetId(titleId, assetType);
        originalFileId = utilApi.getOriginalFileId(titleId, assetId, lookUpKey);
        fileUri = utilApi.getFileURI(titleId, assetId, lookUpKey);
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
        // JUnit runs this after all tests, failed ones included. deleteMasterTitle must come
        // before utilApi is set to null, because it is called through utilApi.
        utilApi.deleteMasterTitle(titleId);
        utilApi = null;
        soapCaller = null;
        messageKey = null;
        messageOrigin = null;
    }

    @Test
    public void testEmptyTitleId() throws Exception
    {
        // Only titleId is invalid here; the other two values are real, so the expected error can
        // be tied to the title id.
        params.put("titleId", "");
        params.put("originalFileId", String.valueOf(originalFileId));
        params.put("fileURI", fileUri);

        logger.debug("Test_76_Register_Derived_Files testEmptyTitleId Request Params");
        logger.debug("TitleID -> " + params.get("titleId") + " Original FileId -> " + params.get("originalFileId") + " File URI : " + params.get("fileURI"));
        // Checks the fixture first. If setup did not produce a positive file id or a URI, the test
        // fails here instead of passing on an error caused by bad setup data.
        Assert.assertTrue(originalFileId > 0);
        Assert.assertNotNull(fileUri);

        // The map returned here replaces the empty one made in setUp.
        response = soapCaller.invokeApi(UID, messageOrigin, params);

        // String concatenation turns a missing key into the text null, so these log lines do not
        // throw when the response lacks a key.
        logger.debug("Test_76_Register_Derived_Files testEmptyTitleId - Derived FileId : " + response.get("derivedFileId"));
        logger.debug("Test_76_Register_Derived_Files testEmptyTitleId - Error Message : " + response.get("error-message"));
        // Rejection is judged only from the response map: derivedFileId must be null or absent,
        // and error-message non-null. An exception from invokeApi propagates instead and marks the
        // test as an error.
        Assert.assertNull(response.get("derivedFileId"));
        Assert.assertNotNull(response.get("error-message"));
    }

    @Test
    public void testNegativeTitleId() throws Exception
    {
        // A numeric but negative id, next to the empty and "abcd" cases for the same parameter.
        params.put("titleId", "-1");
        params.put("originalFileId", String.valueOf(originalFileId));
        params.put("fileURI", fileUri);

        logger.debug("Test_76_Register_Derived_Files testNegativeTitleId Request Params");
        logger.debug("TitleID -> " + params.get("titleId") + " Original FileId -> " + params.get("originalFileId") + " File URI : " + params.get("fileURI"));
        Assert.assertTrue(originalFileId > 0);
        Assert.assertNotNull(fileUri);

        response = soapCaller.invokeApi(UID, messageOrigin, params);

        logger.debug("Test_76_Register_Derived_Files testNegativeTitleId - Derived FileId : " + response.get("derivedFileId"));
        logger.debug("Test_76_Register_Derived_Files testNegativeTitleId - Error Message : " + response.get("error-message"));
        Assert.assertNull(response.get("derivedFileId"));
        Assert.assertNotNull(response.get("error-message"));
    }

    @Test
    public void testStringAsTitleId() throws Exception
    {
        params.put("titleId", "abcd");
        params.put("originalFileId", String.valueOf(originalFileId));
        params.put("fileURI", fileUri);

        logger.debug("Test_76_Register_Derived_Files testStringAsTitleId Request Params");
        logger.debug("TitleID -> " + params.get("titleId") + " Original FileId -> " + params.get("originalFileId") + " File URI : " + params.get("fileURI"));
        Assert.assertTrue(originalFileId > 0);
        Assert.assertNotNull(fileUri);

        response = soapCaller.invokeApi(UID, messageOrigin, params);

        logger.debug("Test_76_Register_Derived_Files testStringAsTitleId - Derived FileId : " + response.get("derivedFileId"));
        logger.debug("Test_76_Register_Derived_Files testStringAsTitleId - Error Message : " + response.get("error-message"));
        Assert.assertNull(response.get("derivedFileId"));
        Assert.assertNotNull(response.get("error-message"));
    }

    @Test
    public void testEmptyOriginalFileId() throws Exception
    {
        // From here the roles swap: titleId carries the real value, so the guard below checks
        // titleId instead of originalFileId.
        params.put("titleId", String.valueOf(titleId));
        params.put("originalFileId", "");
        params.put("fileURI", fileUri);

        logger.debug("Test_76_Register_Derived_Files testEmptyOriginalFileId Request Params");
        logger.debug("TitleID -> " + params.get("titleId") + " Original FileId -> " + params.get("originalFileId") + " File URI : " + params.get("fileURI"));
        Assert.assertTrue(titleId > 0);
        Assert.assertNotNull(fileUri);

        response = soapCaller.invokeApi(UID, messageOrigin, params);

        logger.debug("Test_76_Register_Derived_Files testEmptyOriginalFileId - Derived FileId : " + response.get("derivedFileId"));
        logger.debug("Test_76_Register_Derived_Files testEmptyOriginalFileId - Error Message : " + response.get("error-message"));
        Assert.assertNull(response.get("derivedFileId"));
        Assert.assertNotNull(response.get("error-message"));
    }

    @Test
    public void testNegativeOriginalFileId() throws Exception
    {
        params.put("titleId", String.valueOf(titleId));
        params.put("originalFileId", "-1");
        params.put("fileURI", fileUri);

        logger.debug("Test_76_Register_Derived_Files testNegativeOriginalFileId Request Params");
        logger.debug("TitleID -> " + params.get("titleId") + " Original FileId -> " + params.get("originalFileId") + " File URI : " + params.get("fileURI"));
        Assert.assertTrue(titleId > 0);
        Assert.assertNotNull(fileUri);

        response = soapCaller.invokeApi(UID, messageOrigin, params);

        logger.debug("Test_76_Register_Derived_Files testNegativeOriginalFileId - Derived FileId : " + response.get("derivedFileId"));
        logger.debug("Test_76_Register_Derived_Files testNegativeOriginalFileId - Error Message : " + response.get("error-message"));
        Assert.assertNull(response.get("derivedFileId"));
        Assert.assertNotNull(response.get("error-message"));
    }

    @Test
    public void testStringAsOriginalFileId() throws Exception
    {
        params.put("titleId", String.valueOf(titleId));
        params.put("originalFileId", "abcd");
        params.put("fileURI", fileUri);

        logger.debug("Test_76_Register_Derived_Files testStringAsOriginalFileId Request Params");
        logger.debug("TitleID -> " + params.get("titleId") + " Original FileId -> " + params.get("originalFileId") + " File URI : " + params.get("fileURI"));
        Assert.assertTrue(titleId > 0);
        Assert.assertNotNull(fileUri);

        response = soapCaller.invokeApi(UID, messageOrigin, params);

        logger.debug("Test_76_Register_Derived_Files testStringAsOriginalFileId - Derived FileId : " + response.get("derivedFileId"));
        logger.debug("Test_76_Register_Derived_Files testStringAsOriginalFileId - Error Message : " + response.get("error-message"));
        Assert.assertNull(response.get("derivedFileId"));
        Assert.assertNotNull(response.get("error-message"));
    }

    @Test
    public void testEmptyFileURI() throws Exception
    {
        params.put("titleId", String.valueOf(titleId));
        params.put("originalFileId", String.valueOf(originalFileId));
        // fileURI is the parameter under test, so only the two id guards remain below.
        params.put("fileURI", "");

        logger.debug("Test_76_Register_Derived_Files testEmptyFileURI Request Params");
        logger.debug("TitleID -> " + params.get("titleId") + " Original FileId -> " + params.get("originalFileId") + " File URI : " + params.get("fileURI"));
        Assert.assertTrue(titleId > 0);
        Assert.assertTrue(originalFileId > 0);

        response = soapCaller.invokeApi(UID, messageOrigin, params);

        logger.debug("Test_76_Register_Derived_Files testEmptyFileURI - Derived FileId : " + response.get("derivedFileId"));
        logger.debug("Test_76_Register_Derived_Files testEmptyFileURI - Error Message : " + response.get("error-message"));
        Assert.assertNull(response.get("derivedFileId"));
        Assert.assertNotNull(response.get("error-message"));
    }
}
