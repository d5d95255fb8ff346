/*
 * JUnit tests that send invalid input to the SOAP operation with code 01SM18. Each test builds a
 * request in which exactly one of SiteTitleID or TrackingSiteExternalId is empty, negative or
 * non-numeric, and sends it through soapCaller.invokeApi. The test passes when the returned map
 * contains an error-message entry. The shared static SoapCaller and UtilApi are created once for
 * the class. Each test gets a new params map and a new response map, and both are cleared
 * afterwards.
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

/*
 * Unit Test case for NotifyUnknownDeploymentStatus API (Code: 01SM18)
 */

public class TestNotifyUnknownDeploymentStatus {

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
		// The endpoint reported by this SoapCaller is passed on to UtilApi.
		destUrl = soapCaller.getUrl();
		utilApi = new UtilApi(destUrl);
	}

	@Before
	public void setUp() throws Exception {

		// Recreated for every test so that keys from one test are never sent with another.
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
	 * 01SM18 : NotifyUnknownDeploymentStatus
	 */


	/**
	 * Passing Blank Value as Site Title Id
	 * 
	 * @throws Exception
	 */
	@Test
	public void testEmptySiteTitleId() throws Exception {
		// The invalid value is an empty SiteTitleID; "tts" is kept as the tracking id so that only
		// the id can cause the error.
		UID = "01SM18";
		params.put("SiteTitleID", "");
		params.put("TrackingSiteExternalId", "tts");
		response = soapCaller.invokeApi(UID, params);
		logger.debug("TestNotifyUnknownDeploymentStatus EmptySiteTitleId: Response Message -" + response.toString());
		// Any non-null error-message counts as success; its content is not examined.
		Assert.assertNotNull(response.get("error-message"));
	}

	/**
	 * Passing Negative Value as SiteTitle Id
	 * 
	 * @throws Exception
	 */
	@Test
	public void testNegativeSiteTitleId() throws Exception {
		UID = "01SM18";
		// -24 is numeric but negative, so it tests range checking rather than parsing.
		params.put("SiteTitleID", "-24");
		params.put("TrackingSiteExternalId", "tts");
		response = soapCaller.invokeApi(UID, params);
		logger.debug("TestNotifyUnknownDeploymentStatus NegativeSiteTitleId: Response Message -" + response.toString());
		Assert.assertNotNull(response.get("error-message"));
	}

	/**
	 * Passing String Value as SiteTitle Id
	 * 
	 * @throws Exception
	 */
	@Test
	public void testStringAsSiteTitleId() throws Exception {
		UID = "01SM18";
		// "abcd" is not a number, so it tests whether the id is parsed and rejected.
		params.put("SiteTitleID", "abcd");
		params.put("TrackingSiteExternalId", "tts");
		response = soapCaller.invokeApi(UID, params);
		logger.debug("TestNotifyUnknownDeploymentStatus StringAsSiteTitleId: Response Message -" + response.toString());
		Assert.assertNotNull(response.get("error-message"));
	}

	/**
	 * Passing Blank Value as TrackingSiteExternalId
	 * 
	 * @throws Exception
	 */
	@Test
	public void testEmptyTrackingSiteExternalId() throws Exception {
		UID = "01SM18";
		// 653 is kept fixed as the id while the tracking id is varied in the last two tests.
		params.put("SiteTitleID", "653");
		params.put("TrackingSiteExternalId", "");
		response = soapCaller.invokeApi(UID, params);
		logger.debug(
				"TestNotifyUnknownDeploymentStatus EmptyTrackingSiteExternalId: Response Message -" + response.toString());
		Assert.assertNotNull(response.get("error-message"));
	}

	/**
	 * Passing Negative Value as TrackingSiteExternalId
	 * 
	 * @throws Exception
	 */
	@Test
	public void testNegativeTrackingSiteExternalId() throws Exception {
		UID = "01SM18";
		params.put("SiteTitleID", "653");
		// -26 supplies a negative tracking id; the test expects an error-message just like the id
		// cases.
		params.put("TrackingSiteExternalId", "-26");
		response = soapCaller.invokeApi(UID, params);
		logger.debug("TestNotifyUnknownDeploymentStatus NegativeTrackingSiteExternalId: Response Message -"
				+ response.toString());
		Assert.assertNotNull(response.get("error-message"));
	}

}
