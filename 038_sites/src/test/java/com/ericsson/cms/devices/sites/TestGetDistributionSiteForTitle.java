/*
 * Checks that the call that returns the distribution site for a title, which SoapCaller.invokeApi
 * picks by the UID "01SM10", refuses an invalid TitleID. Each test sends TitleID as the only
 * parameter and expects no "SiteID" or "SiteName" in the response and a non-null "error-message".
 * The shared SoapCaller and UtilApi are built once for the class; params and response are rebuilt
 * for each test. UtilApi is constructed here but no test in this class calls it.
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

public class TestGetDistributionSiteForTitle {
static String destUrl;
static SoapCaller soapCaller;
static UtilApi utilApi;

String UID;
Map <String,String> params;
Map <String,Object> response;

private Logger logger= Logger.getLogger(TestCreateSiteTitle.class);
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		soapCaller=new SoapCaller();
		destUrl=soapCaller.getUrl();
		utilApi=new UtilApi(destUrl);
	}

	@Before
	public void setUp() throws Exception {
		params=new HashMap<String,String>();
		response=new HashMap<String,Object>();
	}

	@After
	public void tearDown() throws Exception {
		UID=null;
		params=null;
		response=null;
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		destUrl=null;
		soapCaller=null;
		utilApi=null;
	}
	@Test
	public void testEmptyTitleId() throws Exception{
		UID="01SM10";
		// An empty TitleID; it is the only parameter sent, so no other field can cause the error.
		params.put("TitleID", "");
		response=soapCaller.invokeApi(UID,params);	
		logger.debug("TestGetDistributionSiteForTitle EmptyTitleId: SiteId -"+response.get("SiteID")+" Response Message -"+response.toString());
		// Both result fields must be absent, so a response that carries a site and an error
		// together still fails.
		Assert.assertNull(response.get("SiteID"));
		Assert.assertNull(response.get("SiteName"));
		Assert.assertNotNull(response.get("error-message"));
	}
	@Test
	public void testNegativeTitleId() throws Exception{
		UID="01SM10";
		// A negative TitleID, which cannot name an existing title.
		params.put("TitleID", "-25");
		response=soapCaller.invokeApi(UID,params);	
		logger.debug("TestGetDistributionSiteForTitle NegativeTitleId: SiteId -"+response.get("SiteID")+" Response Message -"+response.toString());
		Assert.assertNull(response.get("SiteID"));
		Assert.assertNull(response.get("SiteName"));
		Assert.assertNotNull(response.get("error-message"));
	}
	@Test
	public void testStringAsTitleId() throws Exception{
		UID="01SM10";
		// A non-numeric TitleID, to check that the call reports an error instead of returning a
		// site.
		params.put("TitleID", "abcd");
		response=soapCaller.invokeApi(UID,params);	
		logger.debug("TestGetDistributionSiteForTitle StringAsTitleId: SiteId -"+response.get("SiteID")+" Response Message -"+response.toString());
		Assert.assertNull(response.get("SiteID"));
		Assert.assertNull(response.get("SiteName"));
		Assert.assertNotNull(response.get("error-message"));
	}
}
