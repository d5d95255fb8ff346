/*
 * Checks that the master-title lookup, which SoapCaller.invokeApi picks by the UID "01SM14",
 * rejects an invalid SiteTitleID. Each test sends SiteTitleID as the only parameter and expects no
 * "MasterTitleId" entry and a non-null "error-message". The SoapCaller and UtilApi are static and
 * built once per class, while params and response are rebuilt for every test so no request carries
 * values from an earlier one.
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

public class TestGetMasterTitle {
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
	public void testEmptySiteTitleId() throws Exception{
		UID="01SM14";
		// An empty SiteTitleID is sent with no other parameters.
		params.put("SiteTitleID", "");
		
		response=soapCaller.invokeApi(UID,params);	
		logger.debug("TestGetMasterTitle EmptySiteTitleId: MasterTitleId -"+response.get("MasterTitleId")+" Response Message -"+response.toString());
		// The lookup must give no master title ID and must report an error; both checks apply in
		// every test of this class.
		Assert.assertNull(response.get("MasterTitleId"));			
		Assert.assertNotNull(response.get("error-message"));
	}
	@Test
	public void testNegativeSiteTitleId() throws Exception{
		UID="01SM14";
		// A negative SiteTitleID, which cannot name a site title.
		params.put("SiteTitleID", "-20");
		
		response=soapCaller.invokeApi(UID,params);	
		logger.debug("TestGetMasterTitle NegativeSiteTitleId: MasterTitleId -"+response.get("MasterTitleId")+" Response Message -"+response.toString());
		Assert.assertNull(response.get("MasterTitleId"));			
		Assert.assertNotNull(response.get("error-message"));
	}
	@Test
	public void testStringAsSiteTitleId() throws Exception{
		UID="01SM14";
		// A non-numeric SiteTitleID, to check that a parse failure is reported as an error.
		params.put("SiteTitleID", "abcd");
		
		response=soapCaller.invokeApi(UID,params);	
		logger.debug("TestGetMasterTitle StringAsSiteTitleId: MasterTitleId -"+response.get("MasterTitleId")+" Response Message -"+response.toString());
		Assert.assertNull(response.get("MasterTitleId"));			
		Assert.assertNotNull(response.get("error-message"));
	}

}
