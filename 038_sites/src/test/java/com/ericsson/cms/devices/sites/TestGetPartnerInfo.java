/*
 * Checks that the partner-information call, which SoapCaller.invokeApi picks by the UID "01SM20",
 * returns no partner data when SiteID is invalid. Each test sends SiteID as the only parameter and
 * then asserts that all six result keys are absent: ProviderId, Contact, Type, EmailId, ContextId
 * and Lookupkey. It also asserts that "error-message" is present. The static SoapCaller and
 * UtilApi are built once for the class; params and response are rebuilt before each test.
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

public class TestGetPartnerInfo {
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
	public void testEmptySiteId() throws Exception{
		UID="01SM20";
		// An empty SiteID; as the only parameter, it alone decides the outcome.
		params.put("SiteID", "");
		
		response=soapCaller.invokeApi(UID,params);	
		// Only the error message is logged, since the result fields are all expected to be absent.
		logger.debug("TestGetPartnerInfo EmptySiteID: ErrorMessage -"+response.get("error-message"));
		// Every partner field is checked one by one, so a response that returns any one of them
		// along with an error still fails.
		Assert.assertNull(response.get("ProviderId"));
		Assert.assertNull(response.get("Contact"));
		Assert.assertNull(response.get("Type"));
		Assert.assertNull(response.get("EmailId"));
		Assert.assertNull(response.get("ContextId"));
		Assert.assertNull(response.get("Lookupkey"));
		Assert.assertNotNull(response.get("error-message"));
	}
	@Test
	public void testNegativeSiteId() throws Exception{
		UID="01SM20";
		// A negative SiteID, which cannot name an existing site.
		params.put("SiteID", "-20");
		
		response=soapCaller.invokeApi(UID,params);	
		logger.debug("TestGetPartnerInfo NegativeSiteID: ErrorMessage -"+response.get("error-message"));
		Assert.assertNull(response.get("ProviderId"));
		Assert.assertNull(response.get("Contact"));
		Assert.assertNull(response.get("Type"));
		Assert.assertNull(response.get("EmailId"));
		Assert.assertNull(response.get("ContextId"));
		Assert.assertNull(response.get("Lookupkey"));
		Assert.assertNotNull(response.get("error-message"));
	}
	@Test
	public void testStringAsSiteId() throws Exception{
		UID="01SM20";
		// A non-numeric SiteID, to check that the call reports an error instead of returning
		// partner data.
		params.put("SiteID", "abcd");
		
		response=soapCaller.invokeApi(UID,params);	
		logger.debug("TestGetPartnerInfo StringAsSiteID: ErrorMessage -"+response.get("error-message"));
		Assert.assertNull(response.get("ProviderId"));
		Assert.assertNull(response.get("Contact"));
		Assert.assertNull(response.get("Type"));
		Assert.assertNull(response.get("EmailId"));
		Assert.assertNull(response.get("ContextId"));
		Assert.assertNull(response.get("Lookupkey"));
		Assert.assertNotNull(response.get("error-message"));
	}
}
