/*
 * Checks that a SOAP operation reached through SoapCaller.invokeApi rejects bad SiteTitleID
 * values: empty, negative and non-numeric. Each test fills a fresh params map, calls the API with
 * one fixed UID, and logs the MasterTitleId entry together with the whole response. It then
 * asserts that error-message is set while MasterTitleId, distributedVersion, distributionStatus
 * and SiteID are absent. The SoapCaller and UtilApi are built once before the first test and
 * dropped after the last.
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

/* To test get site title details operation of device management API by passing invalid value for its key parameter and other parameters. */
public class TestGetSiteTitleDetails {

	/**
	 * Instance state is rebuilt by setUp and cleared by tearDown; response is replaced by each
	 * invokeApi result.
	 */
	String UID;
	Map<String, String> params;
	Map<String, Object> response;
	static String destUrl;
	static SoapCaller soapCaller;
	static UtilApi utilApi;
	private Logger logger = Logger.getLogger(TestCreateSiteTitle.class);

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// getUrl is read after construction, so UtilApi targets the same endpoint as soapCaller.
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

	/* Site Title ID is empty. */

	@Test
	public void testEmptySiteTitleId() throws Exception {
		UID = "01SM15";
		params.put("SiteTitleID", "");
		response = soapCaller.invokeApi(UID, params);
		// The whole map is logged as well, so the server's error text can be read when an
		// assertion fails.
		logger.debug("TestGetSiteTitleDetails EmptySiteTitleId: MasterTitleId -"
				+ response.get("MasterTitleId")
				+ " Response Message -"
				+ response.toString());
		// These are exact, case-sensitive key lookups, so a data key spelled differently in the
		// response would still satisfy assertNull.
		Assert.assertNull(response.get("MasterTitleId"));
		Assert.assertNull(response.get("distributedVersion"));
		Assert.assertNull(response.get("distributionStatus"));
		Assert.assertNull(response.get("SiteID"));
		Assert.assertNotNull(response.get("error-message"));
	}

	/*
	 * Site Title ID is negative.
	 */
	@Test
	public void testNegativeSiteTitleId() throws Exception {
		UID = "01SM15";
		params.put("SiteTitleID", "-20");
		response = soapCaller.invokeApi(UID, params);
		logger.debug("TestGetSiteTitleDetails NegativeSiteTitleId: MasterTitleId -"
				+ response.get("MasterTitleId")
				+ " Response Message -"
				+ response.toString());
		Assert.assertNull(response.get("MasterTitleId"));
		Assert.assertNull(response.get("distributedVersion"));
		Assert.assertNull(response.get("distributionStatus"));
		Assert.assertNull(response.get("SiteID"));
		Assert.assertNotNull(response.get("error-message"));
	}

	/*
	 * Site Title ID is String type.
	 */
	@Test
	public void testStringAsSiteTitleId() throws Exception {
		UID = "01SM15";
		// Letters only, so the value cannot be read as a number.
		params.put("SiteTitleID", "abcd");
		response = soapCaller.invokeApi(UID, params);
		logger.debug("TestGetSiteTitleDetails StringAsSiteTitleId: MasterTitleId -"
				+ response.get("MasterTitleId")
				+ " Response Message -"
				+ response.toString());
		Assert.assertNull(response.get("MasterTitleId"));
		Assert.assertNull(response.get("distributedVersion"));
		Assert.assertNull(response.get("distributionStatus"));
		Assert.assertNull(response.get("SiteID"));

		Assert.assertNotNull(response.get("error-message"));
	}
}
