/*
 * Sends "01SM01" requests with an invalid TitleID or SiteID, or aimed at a deactivated site, and
 * expects a reply with an "error-message" and no "SiteTitleID". Class setup reads the endpoint
 * through SoapCaller and builds a UtilApi on the same URL. It also creates one title whose id all
 * tests share, and class teardown deletes that title. Each test gets fresh parameter and response
 * maps, and site ids are looked up by name on the server before use.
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

public class TestCreateSiteTitle {

	static String destUrl;
	static SoapCaller soapCaller;
	static UtilApi utilApi;
	String UID;
	/**
	 * Static because it is created once in setUpBeforeClass and shared by every test until
	 * tearDownAfterClass removes it.
	 */
	static int titleId;
	Map<String, String> params;
	Map<String, Object> response;

	private static Logger logger = Logger.getLogger(TestCreateSiteTitle.class);

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		soapCaller = new SoapCaller();
		destUrl = soapCaller.getUrl();
		utilApi = new UtilApi(destUrl);

		// A real title lets the SiteID tests pair a valid TitleID with a bad SiteID, so only the
		// site value can cause the rejection.
		titleId = utilApi.createTitleForMetadata();
		logger.debug("TestCreateSiteTitle setUpBeforeClass titleId ->"
				+ titleId);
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
		// Runs once after all tests and removes the title this class created on the server.
		utilApi.deleteMasterTitle(titleId);
		destUrl = null;
		soapCaller = null;
		utilApi = null;

	}

	@Test
	public void testEmptyTitleId() throws Exception {
		// prepare
		int sId = utilApi.getSiteId("TestMediaPathSite");
		// The site must resolve to a positive id, so the rejection can only come from the TitleID
		// being tested.
		Assert.assertTrue(sId > 0);

		logger.debug("TestCreateSiteTitle EmptyTitleId: SiteId - " + sId);

		// request
		UID = "01SM01";

		// An empty TitleID is sent together with a real site id.
		params.put("TitleID", "");
		params.put("SiteID",
				String.valueOf(sId));

		response = soapCaller.invokeApi(UID, params);

		// response
		logger.debug("TestCreateSiteTitle EmptyTitleId: SiteTitleId -"
				+ response.get("SiteTitleID") + " Response Message -"
				+ response.toString());
		// Rejections arrive as parameters in the reply, because send turns SOAP faults into
		// exceptions. No SiteTitleID may be returned, and an error-message must be present.
		Assert.assertNull(response.get("SiteTitleID"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testNegativeTitleId() throws Exception {
		// prepare
		int sId = utilApi.getSiteId("TestLogicalSite");
		Assert.assertTrue(sId > 0);

		logger.debug("TestCreateSiteTitle NegativeTitleId: SiteId - " + sId);

		// request
		UID = "01SM01";
		// A negative title id, which no title can have.
		params.put("TitleID", "-642");
		params.put("SiteID",
				String.valueOf(sId));

		response = soapCaller.invokeApi(UID, params);

		// response
		logger.debug("TestCreateSiteTitle NegativeTitleId: SiteTitleId -"
				+ response.get("SiteTitleID") + " Response Message -"
				+ response.toString());
		Assert.assertNull(response.get("SiteTitleID"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testStringAsTitleId() throws Exception {
		// prepare
		int sId = utilApi.getSiteId("TestLogicalSite");
		Assert.assertTrue(sId > 0);

		logger.debug("TestCreateSiteTitle StringAsTitleId: SiteId - " + sId);

		// request
		UID = "01SM01";
		// A non-numeric title id.
		params.put("TitleID", "abcd");
		params.put("SiteID",
				String.valueOf(sId));

		response = soapCaller.invokeApi(UID, params);

		// response
		logger.debug("TestCreateSiteTitle StringAsTitleId: SiteTitleId -"
				+ response.get("SiteTitleID") + " Response Message -"
				+ response.toString());
		Assert.assertNull(response.get("SiteTitleID"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testEmptySiteId() throws Exception {
		// request
		UID = "01SM01";

		// The valid shared title is sent with an empty SiteID, so the SiteID is the only bad
		// input.
		params.put("TitleID", String.valueOf(titleId));
		params.put("SiteID", "");

		response = soapCaller.invokeApi(UID, params);

		// response
		logger.debug("TestCreateSiteTitle EmptySiteId: SiteTitleId -"
				+ response.get("SiteTitleID") + " Response Message -"
				+ response.toString());
		Assert.assertNull(response.get("SiteTitleID"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testNegativeSiteId() throws Exception {
		// request
		UID = "01SM01";

		params.put("TitleID", String.valueOf(titleId));
		// A negative site id with the valid title.
		params.put("SiteID", "-20");

		response = soapCaller.invokeApi(UID, params);

		// response
		logger.debug("TestCreateSiteTitle NegativeSiteId : SiteTitleId -"
				+ response.get("SiteTitleID") + " Response Message -"
				+ response.toString());
		Assert.assertNull(response.get("SiteTitleID"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testStringAsSiteId() throws Exception {
		// request
		UID = "01SM01";

		params.put("TitleID", String.valueOf(titleId));
		// A non-numeric site id with the valid title.
		params.put("SiteID", "abcd");

		response = soapCaller.invokeApi(UID, params);

		// response
		logger.debug("TestCreateSiteTitle NegativeSiteId : SiteTitleId -"
				+ response.get("SiteTitleID") + " Response Message -"
				+ response.toString());
		Assert.assertNull(response.get("SiteTitleID"));
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testInactiveSite() throws Exception {
		// prepare
		int sId = utilApi.getSiteId("TestLogicalSite");
		Assert.assertTrue(sId > 0);

		logger.debug("TestCreateSiteTitle InactiveSite: SiteId - " + sId);

		// request
		UID = "01SM01";

		// Both ids are valid here, so the only reason for rejection is that the site is inactive.
		params.put("TitleID", String.valueOf(titleId));
		params.put("SiteID", String.valueOf(sId));

		logger.debug("TestCreateSiteTitle-Deactivating the Site : SiteID " + sId);
		// Deactivation changes shared server state; the activateSite call below runs even if an
		// assertion fails, so the site does not stay inactive for later tests and classes.
		utilApi.deactivateSite(sId);
		try {

		response = soapCaller.invokeApi(UID, params);

		// response
		logger.debug("TestCreateSiteTitle InactiveSite: SiteTitleId -"
				+ response.get("SiteTitleID") + " Response Message -"
				+ response.toString());
		Assert.assertNull(response.get("SiteTitleID"));
		Assert.assertNotNull(response.get("error-message"));

		} finally {
			logger.debug("TestCreateSiteTitle-Activating back the Site : SiteID "
					+ sId);
			utilApi.activateSite(sId);
		}
	}

}
