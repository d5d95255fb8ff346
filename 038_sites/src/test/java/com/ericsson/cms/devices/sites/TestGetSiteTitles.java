/*
 * Sends an empty, a negative and a non-numeric TitleID to one SOAP operation through
 * SoapCaller.invokeApi. Each response map must hold an error-message and no SiteTitleIDs entry.
 * SoapCaller and UtilApi are created once for the class, and each test builds fresh params and
 * response maps.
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

public class TestGetSiteTitles {

	/**
	 * Per-test request and result, reset before and after every test.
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
		// The URL comes from soapCaller, so both clients point at the same server.
		soapCaller = new SoapCaller();
		destUrl = soapCaller.getUrl();
		utilApi = new UtilApi(destUrl);
	}

	@Before
	public void setUp() throws Exception {
		// Fresh maps stop a TitleID from one case carrying over into another.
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

	/* To test get site titles operation of device management API by passing invalid value for its key parameter. */

	/*
	 * Title ID is empty.
	 */
	@Test
	public void testEmptyTitleId() throws Exception {
		UID = "01SM07";
		params.put("TitleID", "");
		response = soapCaller.invokeApi(UID, params);
		logger.debug("TestGetSiteTitles EmptyTitleId: SiteTitleIds -"
				+ response.get("SiteTitleIDs")
				+ " Response Message -"
				+ response.toString());
		// A failure response is recognised by two checks together: no SiteTitleIDs value and a
		// non-null error-message.
		Assert.assertNull(response.get("SiteTitleIDs"));
		Assert.assertNotNull(response.get("error-message"));
	}

	/*
	 * Title ID is negative.
	 */
	@Test
	public void testNegativeTitleId() throws Exception {
		UID = "01SM07";
		params.put("TitleID", "-25");
		response = soapCaller.invokeApi(UID, params);
		logger.debug("TestGetSiteTitles NegativeTitleId: SiteTitleIds -"
				+ response.get("SiteTitleIDs")
				+ " Response Message -"
				+ response.toString());
		Assert.assertNull(response.get("SiteTitleIDs"));
		Assert.assertNotNull(response.get("error-message"));
	}

	/*
	 * Title ID is String type.
	 */
	@Test
	public void testStringAsTitleId() throws Exception {
		UID = "01SM07";
		// Mixes letters, a dollar sign, a plus and a digit, so the value is neither empty nor a
		// plain number.
		params.put("TitleID", "abc$+9");
		response = soapCaller.invokeApi(UID, params);
		logger.debug("TestGetSiteTitles StringAsTitleId: SiteTitleIds -"
				+ response.get("SiteTitleIDs")
				+ " Response Message -"
				+ response.toString());
		Assert.assertNull(response.get("SiteTitleIDs"));
		Assert.assertNotNull(response.get("error-message"));
	}
}
