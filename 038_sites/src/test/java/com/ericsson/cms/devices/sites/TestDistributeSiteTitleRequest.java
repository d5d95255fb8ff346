/*
 * Sends "01SM04" requests carrying only an invalid TitleID (empty, negative or non-numeric) and
 * asserts that each reply holds an "error-message". A SoapCaller reads the endpoint from the
 * properties file, and a UtilApi for the same URL is created once per class. The per-test maps are
 * reset around each test.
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

public class TestDistributeSiteTitleRequest {
	static String destUrl;
	static SoapCaller soapCaller;
	static UtilApi utilApi;
	String UID;
	Map<String, String> params;
	Map<String, Object> response;
	/**
	 * The logger is obtained for TestCreateSiteTitle, so these debug lines appear under that
	 * class's log category.
	 */
	private static Logger logger = Logger.getLogger(TestCreateSiteTitle.class);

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
		UID = "01SM04";
		// An empty TitleID, and no other parameter is sent.
		params.put("TitleID", "");

		response = soapCaller.invokeApi(UID, params);

		// response
		logger.debug("TestDistributeSiteTitleRequest EmptyTitleId: Response Message -"
				+ response.toString());
		// The reply must contain a non-null error-message, which is how the rejection is reported
		// rather than as a SOAP fault.
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testNegativeTitleId() throws Exception {

		// request
		UID = "01SM04";
		// A negative title id, which no title can have.
		params.put("TitleID", "-642");

		response = soapCaller.invokeApi(UID, params);

		// response
		logger.debug("TestDistributeSiteTitleRequest NegativeTitleId: Response Message -"
				+ response.toString());
		Assert.assertNotNull(response.get("error-message"));
	}

	@Test
	public void testStringAsTitleId() throws Exception {

		// request
		UID = "01SM04";
		// A non-numeric title id.
		params.put("TitleID", "abcd");

		response = soapCaller.invokeApi(UID, params);

		// response
		logger.debug("TestDistributeSiteTitleRequest StringAsTitleId: Response Message -"
				+ response.toString());
		Assert.assertNotNull(response.get("error-message"));
	}

}
