/*
 * Calls one SOAP operation through SoapCaller.invokeApi with an empty, a negative and a
 * non-numeric TitleID, and requires an error-message in each response map. The shared SoapCaller
 * and the UtilApi built on its URL are set up once per class and released after the last test.
 * Params and response are new maps for every test.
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

public class TestNotifyDistributionSuccess {

	/**
	 * Instance fields hold one test's request and result and are nulled in tearDown.
	 */
	String UID;
	Map<String, String> params;
	Map<String, Object> response;
	static String destUrl;
	static SoapCaller soapCaller;
	static UtilApi utilApi;
	/**
	 * Output is logged under the TestCreateSiteTitle category.
	 */
	private Logger logger = Logger.getLogger(TestCreateSiteTitle.class);

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// getUrl is read only after construction, and UtilApi is built from it.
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
	 * Title ID is empty.
	 */
	@Test
	public void testEmptyTitleId() throws Exception {
		// The UID stays the same across the class; only the TitleID differs between cases.
		UID = "01SM11";
		params.put("TitleID", "");
		response = soapCaller.invokeApi(UID, params);
		logger.debug("TestNotifyDistributionSuccess EmptyTitleId: Response Message -"
				+ response.toString());
		// The check is presence only: any error text satisfies it.
		Assert.assertNotNull(response.get("error-message"));
	}

	/*
	 * Title ID is negative.
	 */

	@Test
	public void testNegativeTitleId() throws Exception {
		UID = "01SM11";
		params.put("TitleID", "-642");
		response = soapCaller.invokeApi(UID, params);
		logger.debug("TestNotifyDistributionSuccess NegativeTitleId: Response Message -"
				+ response.toString());
		Assert.assertNotNull(response.get("error-message"));
	}

	/*
	 * Title ID is String type.
	 */

	@Test
	public void testStringAsTitleId() throws Exception {
		UID = "01SM11";
		params.put("TitleID", "abcd");
		response = soapCaller.invokeApi(UID, params);
		logger.debug("TestNotifyDistributionSuccess StringAsTitleId: Response Message -"
				+ response.toString());
		Assert.assertNotNull(response.get("error-message"));
	}
}
