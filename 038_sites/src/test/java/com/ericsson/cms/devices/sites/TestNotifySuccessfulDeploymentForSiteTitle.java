/*
 * JUnit tests that send invalid input to the SOAP operation with code 01SM16. Each test puts a
 * SiteTitleID and a TrackingSiteExternalId into params, with one of them empty, negative or
 * non-numeric. It then calls soapCaller.invokeApi and passes only if the reply map holds an
 * error-message entry. The static SoapCaller and UtilApi are built once before the class runs and
 * set to null after it. params and response are recreated before each test and cleared after it,
 * so each test starts with an empty map.
 */
package com.ericsson.cms.devices.sites;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestNotifySuccessfulDeploymentForSiteTitle {
	
	static String destUrl;
	static SoapCaller soapCaller;
	static UtilApi utilApi;
	String UID;
	Map<String, String> params;
	Map<String, Object> response;
	private Logger logger = Logger.getLogger(TestCreateSiteTitle.class);

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		soapCaller = new SoapCaller();
    	// UtilApi gets the same endpoint URL that this SoapCaller reports.
    	destUrl = soapCaller.getUrl();
		utilApi = new UtilApi(destUrl);
	}

	@Before
	public void setUp() throws Exception {
		
		// A fresh map per test keeps one test's two keys out of the next test's request.
		params = new HashMap<String, String>();
		response = new HashMap<String, Object>();
	}

	@After
	public void tearDown() throws Exception {
		
		UID = null;
		params = null;
		response = null;
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		
		destUrl = null;
		soapCaller = null;
		utilApi = null;
	}

	/* 
	 * 	01SM16 : NotifySuccessfulDeploymentForSiteTitle
	 */
	
	/**
	 * Passing Blank Value as Site Title Id
	 * @throws Exception
	 */
	@Test
	public void testEmptySiteTitleId() throws Exception {
		// Only SiteTitleID is invalid here; the tracking id "tts" is the same in all three
		// SiteTitleID tests, so an error points at the id.
		UID = "01SM16";
		params.put("SiteTitleID", "");
		params.put("TrackingSiteExternalId", "tts");
		response = soapCaller.invokeApi(UID, params);
		logger.debug("TestNotifySuccessfulDeploymentForSiteTitle EmptySiteTitleId: Response Message -"+response.toString());
		// Passes for any non-null error-message; the text of the message is not checked.
		Assert.assertNotNull(response.get("error-message"));
	}
	
	/**
	 * Passing Negative Value as Site Title Id
	 * @throws Exception
	 */
	@Test
	public void testNegativeSiteTitleId() throws Exception {
		UID = "01SM16";
		// A negative id, -24, is numeric but below any valid id.
		params.put("SiteTitleID", "-24");
		params.put("TrackingSiteExternalId", "tts");
		response = soapCaller.invokeApi(UID, params);
		logger.debug("TestNotifySuccessfulDeploymentForSiteTitle NegativeSiteTitleId: Response Message -"+response.toString());
		Assert.assertNotNull(response.get("error-message"));
	}
	
	/**
	 * Passing String Value as Site Title Id
	 * @throws Exception
	 */
	@Test
	public void testStringAsSiteTitleId() throws Exception {
		UID = "01SM16";
		// "abcd" cannot be parsed as a number, so it tests type checking rather than range.
		params.put("SiteTitleID", "abcd");
		params.put("TrackingSiteExternalId", "tts");
		response = soapCaller.invokeApi(UID, params);
		logger.debug("TestNotifySuccessfulDeploymentForSiteTitle StringAsSiteTitleId: Response Message -"+response.toString());
		Assert.assertNotNull(response.get("error-message"));
	}
	
	/**
	 * Passing Blank Value as TrackingSiteExternalId
	 * @throws Exception
	 */
	@Test
	public void testEmptyTrackingSiteExternalId() throws Exception {
		UID = "01SM16";
		// The valid-looking id 653 stays the same, so only the tracking id differs between the
		// last two tests.
		params.put("SiteTitleID", "653");
		params.put("TrackingSiteExternalId", "");
		response = soapCaller.invokeApi(UID, params);
		logger.debug("TestNotifySuccessfulDeploymentForSiteTitle EmptyTrackingSiteExternalId: Response Message -"+response.toString());
		Assert.assertNotNull(response.get("error-message"));
	}
	
	/**
	 * Passing Negative Value as TrackingSiteExternalId
	 * @throws Exception
	 */
	@Test
	public void testNegativeTrackingSiteExternalId() throws Exception {
		UID = "01SM16";
		params.put("SiteTitleID", "653");
		// A negative tracking id, -26; the same assertion as the other cases applies.
		params.put("TrackingSiteExternalId", "-26");
		response = soapCaller.invokeApi(UID, params);
		logger.debug("TestNotifySuccessfulDeploymentForSiteTitle NegativeTrackingSiteExternalId: Response Message -"+response.toString());
		Assert.assertNotNull(response.get("error-message"));
	}
}
