/*
 * Sends invalid SiteID values to one SOAP operation through SoapCaller.invokeApi and checks that
 * the returned map holds an error-message entry and none of the site property keys. A SoapCaller,
 * and a UtilApi built on its URL, are created once for the class, and each test gets fresh params
 * and response maps. The inactive-site case uses UtilApi to look up a named site, deactivate it
 * before the call and reactivate it afterwards.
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

public class TestGetSiteProperties {

	/**
	 * Per-test state: UID and params are the two arguments handed to invokeApi, and response holds
	 * its result; all three are reset around every test.
	 */
	String UID;
	Map<String, String> params;
	Map<String, Object> response;
	/**
	 * Class-wide clients, built once in setUpBeforeClass; destUrl is read from soapCaller so that
	 * utilApi works against the same endpoint.
	 */
	static String destUrl;
	static SoapCaller soapCaller;
	static UtilApi utilApi;
	/**
	 * Messages from this class are logged under the TestCreateSiteTitle category.
	 */
	private Logger logger = Logger.getLogger(TestCreateSiteTitle.class);

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// soapCaller has to exist before getUrl is read and before UtilApi is built from that URL.
		soapCaller = new SoapCaller();
		destUrl = soapCaller.getUrl();
		utilApi = new UtilApi(destUrl);
	}

	@Before
	public void setUp() throws Exception {		
		// New maps for every test keep one case's SiteID from leaking into the next, since JUnit
		// does not fix the order of tests.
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

	/* To test get site properties operation of device management API by passing invalid value for its key parameter. */

	/*
	 * Site ID is empty.
	 */
	@Test
	public void testEmptySiteId() throws Exception {
		// Every test here uses the same UID, so only the SiteID value tells the cases apart.
		UID = "01SM06";
		params.put("SiteID", "");
		response = soapCaller.invokeApi(UID, params);
		logger.debug("TestGetSiteProperties EmptySiteID: ErrorMessage -"
				+ response.get("error-message"));
		// A request counts as rejected only when all five property keys are absent and
		// error-message is present.
		Assert.assertNull(response.get("MetadataFormat"));
		Assert.assertNull(response.get("ExternalID"));
		Assert.assertNull(response.get("Type"));
		Assert.assertNull(response.get("LookupKeys"));
		Assert.assertNull(response.get("SiteName"));
		Assert.assertNotNull(response.get("error-message"));
	}

	/*
	 * Site ID is negative.
	 */
	@Test
	public void testNegativeSiteId() throws Exception {
		UID = "01SM06";
		params.put("SiteID", "-20");
		response = soapCaller.invokeApi(UID, params);
		logger.debug("TestGetSiteProperties NegativeSiteID: ErrorMessage -"
				+ response.get("error-message"));
		Assert.assertNull(response.get("MetadataFormat"));
		Assert.assertNull(response.get("ExternalID"));
		Assert.assertNull(response.get("Type"));
		Assert.assertNull(response.get("LookupKeys"));
		Assert.assertNull(response.get("SiteName"));
		Assert.assertNotNull(response.get("error-message"));
	}

	/*
	 * Site ID is String type.
	 */
	@Test
	public void testStringAsSiteId() throws Exception {
		UID = "01SM06";
		params.put("SiteID", "abcd");
		response = soapCaller.invokeApi(UID, params);
		logger.debug("TestGetSiteProperties StringAsSiteID: ErrorMessage -"
				+ response.get("error-message"));
		Assert.assertNull(response.get("MetadataFormat"));
		Assert.assertNull(response.get("ExternalID"));
		Assert.assertNull(response.get("Type"));
		Assert.assertNull(response.get("LookupKeys"));
		Assert.assertNull(response.get("SiteName"));
		Assert.assertNotNull(response.get("error-message"));
	}

	/*
	 * Site is deactivated.
	 */
	@Test
	public void testInActiveSite() throws Exception {
		// The assertion below requires a positive id, so a lookup that returns zero or less fails
		// the test before any site is deactivated.
		int sId = utilApi.getSiteId("TestLogicalSite");
		Assert.assertTrue(sId > 0);
		logger.debug("TestGetSiteProperties InactiveSite: SiteId - " + sId);
		UID = "01SM06";
		params.put("SiteID", "abcd");

		/* Deactivating the site */
		logger.debug("TestGetSiteProperties-Deactivating the Site : SiteID "
				+ sId);
		// Reactivation runs in a finally block, so the site is restored even if an assertion
		// below fails.
		utilApi.deactivateSite(sId);

		try {
		response = soapCaller.invokeApi(UID, params);
		logger.debug("TestGetSiteProperties InActiveSite: ErrorMessage -"
				+ response.get("error-message"));
		Assert.assertNull(response.get("MetadataFormat"));
		Assert.assertNull(response.get("ExternalID"));
		Assert.assertNull(response.get("Type"));
		Assert.assertNull(response.get("LookupKeys"));
		Assert.assertNull(response.get("SiteName"));
		Assert.assertNotNull(response.get("error-message"));
		} finally {

		/* Activating back the site */
		logger.debug("TestGetSiteProperties-Activating back the Site : SiteID "
				+ sId);
		utilApi.activateSite(sId);
		}

	}

}
