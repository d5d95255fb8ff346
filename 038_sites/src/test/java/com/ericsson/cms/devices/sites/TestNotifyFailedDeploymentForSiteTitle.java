/*
 * Sends one invalid SiteTitleID or TrackingSiteExternalId at a time to a SOAP operation through
 * SoapCaller.invokeApi and requires an error-message in the response map. The SiteTitleID cases
 * keep the tracking id at "tts", and the tracking-id cases keep SiteTitleID at 653. The last two
 * tests catch exceptions from the call themselves, so the empty response map built in setUp is
 * what gets checked if the call throws. SoapCaller and UtilApi are built once for the class.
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

public class TestNotifyFailedDeploymentForSiteTitle {

	/**
	 * Per-test state; response starts as an empty map, which matters when invokeApi throws in the
	 * catching tests.
	 */
	String UID;
	Map<String, String> params;
	Map<String, Object> response;
	static String destUrl;
	static SoapCaller soapCaller;
	static UtilApi utilApi;
	/**
	 * Log lines are written under the TestCreateSiteTitle category.
	 */
	private Logger logger = Logger.getLogger(TestCreateSiteTitle.class);

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// The URL is read from soapCaller, so UtilApi uses the same endpoint.
		soapCaller = new SoapCaller();
		destUrl = soapCaller.getUrl();
		utilApi = new UtilApi(destUrl);
	}

	@Before
	public void setUp() throws Exception {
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
		UID = "01SM17";
		params.put("SiteTitleID", "");
		// A valid-looking tracking id isolates the empty SiteTitleID as the only bad input.
		params.put("TrackingSiteExternalId", "tts");
		response = soapCaller.invokeApi(UID, params);
		logger.debug("TestNotifyFailedDeploymentForSiteTitle EmptySiteTitleId: Response Message -"
				+ response.toString());
		// Only the error-message key is asserted.
		Assert.assertNotNull(response.get("error-message"));
	}

	/*
	 * Site Title ID is negative.
	 */

	@Test
	public void testNegativeSiteTitleId() throws Exception {
		UID = "01SM17";
		params.put("SiteTitleID", "-24");
		params.put("TrackingSiteExternalId", "tts");
		response = soapCaller.invokeApi(UID, params);
		logger.debug("TestNotifyFailedDeploymentForSiteTitle NegativeSiteTitleId: Response Message -"
				+ response.toString());
		Assert.assertNotNull(response.get("error-message"));
	}

	/*
	 * Site Title ID is String type.
	 */

	@Test
	public void testStringAsSiteTitleId() throws Exception {
		UID = "01SM17";
		params.put("SiteTitleID", "abcd");
		params.put("TrackingSiteExternalId", "tts");
		response = soapCaller.invokeApi(UID, params);
		logger.debug("TestNotifyFailedDeploymentForSiteTitle StringAsSiteTitleId: Response Message -"
				+ response.toString());
		Assert.assertNotNull(response.get("error-message"));
	}

	/*
	 * Tracking site external ID is empty.
	 */

	@Test
	public void testEmptyTrackingSiteExternalId() {
		UID = "01SM17";
		params.put("SiteTitleID", "653");
		params.put("TrackingSiteExternalId", "");
		// The exception is printed, not rethrown; response then stays the empty map from setUp, so
		// the log shows {} and assertNotNull fails rather than the test erroring.
		try {
			response = soapCaller.invokeApi(UID, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		logger.debug("TestNotifyFailedDeploymentForSiteTitle EmptyTrackingSiteExternalId: Response Message -"
				+ response.toString());
		Assert.assertNotNull(response.get("error-message"));
	}

	/*
	 * Tracking site external ID is negative.
	 */

	@Test
	public void testNegativeTrackingSiteExternalId() {
		UID = "01SM17";
		params.put("SiteTitleID", "653");
		params.put("TrackingSiteExternalId", "-26");
		// Same handling as above: if the call throws, the assertion runs on the empty map from
		// setUp and fails.
		try {
			response = soapCaller.invokeApi(UID, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		logger.debug("TestNotifyFailedDeploymentForSiteTitle NegativeTrackingSiteExternalId: Response Message -"
				+ response.toString());
		Assert.assertNotNull(response.get("error-message"));
	}
}
