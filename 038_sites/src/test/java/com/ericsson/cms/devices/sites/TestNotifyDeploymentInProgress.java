/*
 * Exercises a SOAP notification call that takes two inputs, SiteTitleID and
 * TrackingSiteExternalId, sending one invalid value at a time while the other stays fixed. The
 * SiteTitleID cases pair a bad id with the tracking id "tts", and the tracking-id cases pair an
 * empty or negative value with SiteTitleID 653. Each test only requires that the response map
 * carries an error-message. The SoapCaller and UtilApi are shared across the class and built once.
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

public class TestNotifyDeploymentInProgress {

	/**
	 * Per-test request parameters and result, rebuilt in setUp and cleared in tearDown.
	 */
	String UID;
	Map<String, String> params;
	Map<String, Object> response;
	static String destUrl;
	static SoapCaller soapCaller;
	static UtilApi utilApi;
	/**
	 * This class logs under its own category.
	 */
	private Logger logger = Logger
			.getLogger(TestNotifyDeploymentInProgress.class);

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// soapCaller must be built before its URL is read for UtilApi.
		soapCaller = new SoapCaller();
		destUrl = soapCaller.getUrl();
		utilApi = new UtilApi(destUrl);
	}

	@Before
	public void setUp() throws Exception {
		// New maps each time, so both keys are set afresh by every test.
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
	 * Site Title ID is empty.
	 */

	@Test
	public void testEmptySiteTitleId() throws Exception {
		UID = "01SM19";
		params.put("SiteTitleID", "");
		// The tracking id is given a non-empty value so that the SiteTitleID is the only invalid
		// input.
		params.put("TrackingSiteExternalId", "tts");
		response = soapCaller.invokeApi(UID, params);
		logger.debug("TestNotifyDEploymentInProgress EmptySiteTitleId: Response Message -"
				+ response.toString());
		// Only the presence of error-message is checked; the rest of the response is just logged.
		Assert.assertNotNull(response.get("error-message"));
	}

	/*
	 * Site Title ID is negative.
	 */

	@Test
	public void testNegativeSiteTitleId() throws Exception {
		UID = "01SM19";
		params.put("SiteTitleID", "-24");
		params.put("TrackingSiteExternalId", "tts");
		response = soapCaller.invokeApi(UID, params);
		logger.debug("TestNotifyDEploymentInProgress NegativeSiteTitleId: Response Message -"
				+ response.toString());
		Assert.assertNotNull(response.get("error-message"));
	}

	/*
	 * Site Title ID is String type.
	 */

	@Test
	public void testStringAsSiteTitleId() throws Exception {
		UID = "01SM19";
		params.put("SiteTitleID", "abcd");
		params.put("TrackingSiteExternalId", "tts");
		response = soapCaller.invokeApi(UID, params);
		logger.debug("TestNotifyDEploymentInProgress StringAsSiteTitleId: Response Message -"
				+ response.toString());
		Assert.assertNotNull(response.get("error-message"));
	}

	/*
	 * Tracking site external ID is empty.
	 */

	@Test
	public void testEmptyTrackingSiteExternalId() throws Exception {
		UID = "01SM19";
		// SiteTitleID is held at 653 while the tracking id varies; the test only checks that an
		// error comes back, not whether that title exists.
		params.put("SiteTitleID", "653");
		params.put("TrackingSiteExternalId", "");
		response = soapCaller.invokeApi(UID, params);
		logger.debug("TestNotifyDEploymentInProgress EmptyTrackingSiteExternalId: Response Message -"
				+ response.toString());
		Assert.assertNotNull(response.get("error-message"));
	}

	/*
	 * Tracking site external ID is negative.
	 */

	@Test
	public void testNegativeTrackingSiteExternalId() throws Exception {
		UID = "01SM19";
		params.put("SiteTitleID", "653");
		params.put("TrackingSiteExternalId", "-26");
		response = soapCaller.invokeApi(UID, params);
		logger.debug("TestNotifyDEploymentInProgress NegativeTrackingSiteExternalId: Response Message -"
				+ response.toString());
		Assert.assertNotNull(response.get("error-message"));
	}

}
