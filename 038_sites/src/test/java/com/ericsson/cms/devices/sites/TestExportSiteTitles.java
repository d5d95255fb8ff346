/*
 * Checks that the site-titles export call, which SoapCaller.invokeApi picks by the UID "01SM13",
 * rejects bad input: each test expects a response with no "OutputFilePath" entry and a non-null
 * "error-message" entry. One SoapCaller and one UtilApi are built once for the whole class and
 * shared by every test, while each test gets fresh params and response maps. Each test sends all
 * seven parameters with usable values and spoils exactly one of them, so a failure points at that
 * one field. Tests that need a real site first look up "TestLogicalSite" through UtilApi and
 * require an ID above zero.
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

public class TestExportSiteTitles {
/**
 * Static so that the single SoapCaller and UtilApi built in setUpBeforeClass serve every test;
 * UtilApi is built from the URL the caller reports, so both objects address the same destination.
 */
static String destUrl;
static SoapCaller soapCaller;
static UtilApi utilApi;

/**
 * Picks which remote operation invokeApi runs; each test sets it before calling, and tearDown
 * clears it.
 */
String UID;
/**
 * Request parameters keyed by parameter name; every value is a String, so numeric IDs are sent
 * through String.valueOf.
 */
Map <String,String> params;
/**
 * Result fields keyed by name; on a rejected call these tests expect an "error-message" key and no
 * result keys.
 */
Map <String,Object> response;

private Logger logger= Logger.getLogger(TestCreateSiteTitle.class);
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// Must run before UtilApi is built, because UtilApi needs the URL that getUrl returns.
		soapCaller=new SoapCaller();
		destUrl=soapCaller.getUrl();
		utilApi=new UtilApi(destUrl);
	}

	@Before
	public void setUp() throws Exception {
		// New maps for every test, so parameters put by one test never carry over into the next.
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
		// Clears the shared static references once all tests in the class have run.
		destUrl=null;
		soapCaller=null;
		utilApi=null;
	}
	
	@Test
	public void testEmptySiteId() throws Exception{
		UID="01SM13";
		params.put("IncludeInProgress", "true");
		params.put("IncludeDistributed", "true");
		params.put("IncludeReadyForDistribution", "true");
		params.put("IncludeFailed", "true");
		params.put("IncludeTargeted", "true");
		// The same output path is used by every test, so only the spoiled field differs from one
		// request to the next.
		params.put("FilePath", "C:/content/unmapped/tempnew.csv");
		// An empty SiteID is the only invalid value here; all five Include flags are "true".
		params.put("SiteID", "");
		
		// invokeApi returns its own map, which replaces the empty one from setUp.
		response=soapCaller.invokeApi(UID,params);	
		logger.debug("TestExportSiteTitles EmptySiteId: OutputFilePath -"+response.get("OutputFilePath")+" Response Message -"+response.toString());
		// A rejected export must both omit the output path and report an error; either check alone
		// would pass a half-failed response.
		Assert.assertNull(response.get("OutputFilePath"));			
		Assert.assertNotNull(response.get("error-message"));
	}
	@Test
	public void testNegativeSiteId() throws Exception{
		UID="01SM13";
		params.put("IncludeInProgress", "true");
		params.put("IncludeDistributed", "true");
		params.put("IncludeReadyForDistribution", "true");
		params.put("IncludeFailed", "true");
		params.put("IncludeTargeted", "true");
		params.put("FilePath", "C:/content/unmapped/tempnew.csv");
		// A negative number is used as the SiteID, with every other field left valid.
		params.put("SiteID", "-20");
		
		response=soapCaller.invokeApi(UID,params);	
		logger.debug("TestExportSiteTitles NegativeSiteId: OutputFilePath -"+response.get("OutputFilePath")+" Response Message -"+response.toString());
		Assert.assertNull(response.get("OutputFilePath"));			
		Assert.assertNotNull(response.get("error-message"));
	}
	

	@Test
	public void testStringAsSiteId() throws Exception{
		UID="01SM13";
		params.put("IncludeInProgress", "true");
		params.put("IncludeDistributed", "true");
		params.put("IncludeReadyForDistribution", "true");
		params.put("IncludeFailed", "true");
		params.put("IncludeTargeted", "true");
		params.put("FilePath", "C:/content/unmapped/tempnew.csv");
		// A non-numeric SiteID checks that the call fails on a parse error rather than returning a
		// result.
		params.put("SiteID", "Abcd");
		
		response=soapCaller.invokeApi(UID,params);	
		logger.debug("TestExportSiteTitles NegativeSiteId: OutputFilePath -"+response.get("OutputFilePath")+" Response Message -"+response.toString());
		Assert.assertNull(response.get("OutputFilePath"));			
		Assert.assertNotNull(response.get("error-message"));
	}
	@Test
	public void testInActiveSite() throws Exception{
		int sId=utilApi.getSiteId("TestLogicalSite");
		// Stops the test before any deactivation when the site lookup does not give a positive ID.
		Assert.assertTrue(sId > 0);
		logger.debug("TestExportSiteTitles InActiveSite: SiteId - "+sId);
		
		UID="01SM13";
		params.put("IncludeInProgress", "true");
		params.put("IncludeDistributed", "true");
		params.put("IncludeReadyForDistribution", "true");
		params.put("IncludeFailed", "true");
		params.put("IncludeTargeted", "true");
		params.put("FilePath", "C:/content/unmapped/tempnew.csv");
		params.put("SiteID", String.valueOf(sId));
		logger.debug("TestExportSiteTitles-Deactivating the Site : SiteID "+sId);
		// Deactivation runs before the try, so the finally block restores the site only once
		// deactivateSite has returned.
		utilApi.deactivateSite(sId);
		try {
		response=soapCaller.invokeApi(UID,params);	
		logger.debug("TestExportSiteTitles NegativeSiteId: OutputFilePath -"+response.get("OutputFilePath")+" Response Message -"+response.toString());
		// If either assertion fails, activateSite still runs in the finally block, so later tests
		// that look up "TestLogicalSite" see an active site.
		Assert.assertNull(response.get("OutputFilePath"));			
		Assert.assertNotNull(response.get("error-message"));
		} finally {
		logger.debug("TestExportSiteTitles-Activating back the Site : SiteID "+sId);
		utilApi.activateSite(sId);
		}
	}
	@Test
	public void testEmptyIncludeInProgress() throws Exception{
		int sId=utilApi.getSiteId("TestLogicalSite");
		Assert.assertTrue(sId > 0);
		logger.debug("TestExportSiteTitles EmptyIncludeInProgress: SiteId - "+sId);
		
		UID="01SM13";
		// The site is looked up as in testInActiveSite but left active, so the empty
		// IncludeInProgress flag is the only invalid input.
		params.put("IncludeInProgress", "");
		params.put("IncludeDistributed", "true");
		params.put("IncludeReadyForDistribution", "true");
		params.put("IncludeFailed", "true");
		params.put("IncludeTargeted", "true");
		params.put("FilePath", "C:/content/unmapped/tempnew.csv");
		params.put("SiteID", String.valueOf(sId));
		
		response=soapCaller.invokeApi(UID,params);	
		logger.debug("TestExportSiteTitles EmptyIncludeInProgress: OutputFilePath -"+response.get("OutputFilePath")+" Response Message -"+response.toString());
		Assert.assertNull(response.get("OutputFilePath"));			
		Assert.assertNotNull(response.get("error-message"));
	}
	@Test
	public void testEmptyIncludeDistributed() throws Exception{
		UID="01SM13";
		params.put("IncludeInProgress", "true");
		// Only IncludeDistributed is empty; the other four flags stay "true".
		params.put("IncludeDistributed", "");
		params.put("IncludeReadyForDistribution", "true");
		params.put("IncludeFailed", "true");
		params.put("IncludeTargeted", "true");
		params.put("FilePath", "C:/content/unmapped/tempnew.csv");
		// Unlike testEmptyIncludeInProgress, the SiteID is the literal "161" rather than an ID
		// looked up through UtilApi.
		params.put("SiteID", "161");
		
		response=soapCaller.invokeApi(UID,params);	
		logger.debug("TestExportSiteTitles testEmptyIncludeDistributed: OutputFilePath -"+response.get("OutputFilePath")+" Response Message -"+response.toString());
		Assert.assertNull(response.get("OutputFilePath"));			
		Assert.assertNotNull(response.get("error-message"));
	}
	@Test
	public void testEmptyIncludeReadyForDistribution() throws Exception{
		UID="01SM13";
		params.put("IncludeInProgress", "true");
		params.put("IncludeDistributed", "true");
		// Only IncludeReadyForDistribution is empty, with the same fixed SiteID "161".
		params.put("IncludeReadyForDistribution", "");
		params.put("IncludeFailed", "true");
		params.put("IncludeTargeted", "true");
		params.put("FilePath", "C:/content/unmapped/tempnew.csv");
		params.put("SiteID", "161");
		
		response=soapCaller.invokeApi(UID,params);	
		logger.debug("TestExportSiteTitles testEmptyIncludeReadyForDistribution: OutputFilePath -"+response.get("OutputFilePath")+" Response Message -"+response.toString());
		Assert.assertNull(response.get("OutputFilePath"));			
		Assert.assertNotNull(response.get("error-message"));
	}
	@Test
	public void testEmptyIncludeFailed() throws Exception{
		UID="01SM13";
		params.put("IncludeInProgress", "true");
		params.put("IncludeDistributed", "true");
		params.put("IncludeReadyForDistribution", "true");
		// Only IncludeFailed is empty; the request is otherwise the same as in the other
		// empty-flag tests.
		params.put("IncludeFailed", "");
		params.put("IncludeTargeted", "true");
		params.put("FilePath", "C:/content/unmapped/tempnew.csv");
		params.put("SiteID", "161");
		
		response=soapCaller.invokeApi(UID,params);	
		logger.debug("TestExportSiteTitles testEmptyIncludeFailed: OutputFilePath -"+response.get("OutputFilePath")+" Response Message -"+response.toString());
		Assert.assertNull(response.get("OutputFilePath"));			
		Assert.assertNotNull(response.get("error-message"));
	}
	@Test
	public void testEmptyIncludeTargeted() throws Exception{
		UID="01SM13";
		params.put("IncludeInProgress", "true");
		params.put("IncludeDistributed", "true");
		params.put("IncludeReadyForDistribution", "true");
		params.put("IncludeFailed", "true");
		// Only IncludeTargeted is empty, which completes the set of one test per Include flag.
		params.put("IncludeTargeted", "");
		params.put("FilePath", "C:/content/unmapped/tempnew.csv");
		params.put("SiteID", "161");
		
		response=soapCaller.invokeApi(UID,params);	
		logger.debug("TestExportSiteTitles testEmptyIncludeTargeted: OutputFilePath -"+response.get("OutputFilePath")+" Response Message -"+response.toString());
		Assert.assertNull(response.get("OutputFilePath"));			
		Assert.assertNotNull(response.get("error-message"));
	}

}
