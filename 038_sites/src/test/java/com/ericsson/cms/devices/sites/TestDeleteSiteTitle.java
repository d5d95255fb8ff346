/*
 * Sends "01SM02" requests whose only parameter is an invalid TitleID (empty, negative or
 * non-numeric). Each test expects an "error-message" in the reply. A SoapCaller built from the
 * properties file and a UtilApi for the same URL are created once per class, and fresh maps are
 * made for each test.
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

public class TestDeleteSiteTitle {

	static String destUrl;
	static SoapCaller soapCaller;
	static UtilApi utilApi;
	String UID;
	Map<String, String> params;
	Map<String, Object> response;

	private static Logger logger = Logger.getLogger(TestDeleteSiteTitle.class);

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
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

	@Test
	public void testEmptyTitleId() throws Exception {

		// request
		UID = "01SM02";
		// An empty TitleID, and no other parameter is sent.
		params.put("TitleID", "");

		response = soapCaller.invokeApi(UID, params);

		// response
		logger.debug("TestDeleteSiteTitle EmptyTitleId: Response Message -" + response.toString());
		// Only the error-message key is checked, and it must be non-null. The request carries no
		// SiteID.
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testNegativeTitleId() throws Exception {

		// request
		UID = "01SM02";
		// A negative title id, which no title can have.
		params.put("TitleID", "-642");

		response = soapCaller.invokeApi(UID, params);

		// response
		logger.debug("TestDeleteSiteTitle NegativeTitleId: Response Message -" + response.toString());
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testStringAsTitleId() throws Exception {

		// request
		UID = "01SM02";
		// A non-numeric title id.
		params.put("TitleID", "abcd");

		response = soapCaller.invokeApi(UID, params);

		// response
		logger.debug("TestDeleteSiteTitle StringAsTitleId: Response Message -" + response.toString());
		Assert.assertNotNull(response.get("error-message"));
	}

}
