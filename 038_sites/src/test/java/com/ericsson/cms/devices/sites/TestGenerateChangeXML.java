/*
 * Checks that the change-XML generation call, which SoapCaller.invokeApi picks by the UID
 * "01SM21", answers with a non-null "error-message" when SiteTitleID or ChangeXMLFilePath is
 * invalid. The fixture works as in the other site tests: one shared SoapCaller and UtilApi per
 * class, and fresh params and response maps per test. Only the presence of the error is asserted;
 * no result field is checked. The path tests take a site ID looked up from "TestMediaPathSite" as
 * the SiteTitleID, so the path is the only spoiled field.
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

public class TestGenerateChangeXML {

static String destUrl;
static SoapCaller soapCaller;
static UtilApi utilApi;

String UID;
Map <String,String> params;
Map <String,Object> response;

/**
 * The logger is named after TestCreateSiteTitle.class rather than this class, so its output
 * appears under that logger's name.
 */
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
		UID="01SM21";
		params.put("SiteTitleID", "");
		// A directory is given here instead of a file name, so the three ID tests differ only in
		// SiteTitleID.
		params.put("ChangeXMLFilePath", "C:/content/unmapped");
		response=soapCaller.invokeApi(UID,params);
		logger.debug("TestGenerateChangeXML EmptySiteTitleId: Response Message -"+response.toString());
		Assert.assertNotNull(response.get("error-message"));
	}
	@Test
	public void testNegativeSiteTitleId() throws Exception{
		UID="01SM21";
		params.put("SiteTitleID", "-20");
		params.put("ChangeXMLFilePath", "C:/content/unmapped");
		response=soapCaller.invokeApi(UID,params);
		logger.debug("TestGenerateChangeXML NegativeSiteTitleId: Response Message -"+response.toString());
		Assert.assertNotNull(response.get("error-message"));
	}
	@Test
	public void testStringAsTitleId() throws Exception{
		UID="01SM21";
		params.put("SiteTitleID", "abcd");
		params.put("ChangeXMLFilePath", "C:/content/unmapped");
		response=soapCaller.invokeApi(UID,params);
		logger.debug("TestGenerateChangeXML NegativeSiteTitleId: Response Message -"+response.toString());
		Assert.assertNotNull(response.get("error-message"));
	}
	@Test
	public void testEmptyChangeXMLFilePath() throws Exception{
		// The ID must be above zero, or the test stops before sending a request whose failure
		// could come from the ID instead of the path.
		int sId=utilApi.getSiteId("TestMediaPathSite");
		Assert.assertTrue(sId > 0);
		logger.debug("TestGenerateChangeXML EmptyChangeXMLFilePath: SiteId - "+sId);
		
		UID="01SM21";
		params.put("SiteTitleID", String.valueOf(sId));
		// An empty path is the one invalid field; the SiteTitleID is the looked-up value.
		params.put("ChangeXMLFilePath", "");
		response=soapCaller.invokeApi(UID,params);
		logger.debug("TestGenerateChangeXML EmptyChangeXMLFilePath: Response Message -"+response.toString());
		Assert.assertNotNull(response.get("error-message"));
	}
	@Test
	public void testInvalidChangeXMLFilePath() throws Exception{
		int sId=utilApi.getSiteId("TestMediaPathSite");
		Assert.assertTrue(sId > 0);
		logger.debug("TestGenerateChangeXML InvalidChangeXMLFilePath: SiteId - "+sId);
		
		UID="01SM21";
		params.put("SiteTitleID", String.valueOf(sId));
		// A bare string with no drive or separators, sent as the output path, with a valid
		// SiteTitleID.
		params.put("ChangeXMLFilePath", "acdbhdju8");
		response=soapCaller.invokeApi(UID,params);
		logger.debug("TestGenerateChangeXML InvalidChangeXMLFilePath: Response Message -"+response.toString());
		Assert.assertNotNull(response.get("error-message"));
	}
	
	
}
