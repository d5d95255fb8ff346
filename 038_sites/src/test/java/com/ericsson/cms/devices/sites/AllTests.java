/*
 * Groups the site-manager request test classes into one JUnit 4 suite. Running AllTests runs each
 * listed class in turn, and each class keeps its own class-level setup and teardown.
 */
package com.ericsson.cms.devices.sites;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses({ TestCreateSiteTitle.class, TestDeleteSiteTitle.class,
		TestDistributeSiteTitleRequest.class, TestExportSiteTitles.class,
		TestGenerateChangeXML.class, TestGetDistributionSiteForTitle.class,
		TestGetMasterTitle.class, TestGetPartnerInfo.class,
		TestGetSiteProperties.class, TestGetSiteTitleDetails.class,
		TestGetSiteTitles.class, TestNotifyDeploymentInProgress.class,
		TestNotifyDistributionFailed.class, TestNotifyDistributionSuccess.class,
		TestNotifyFailedDeploymentForSiteTitle.class,
		TestNotifyMasterPurge.class,
		TestNotifySuccessfulDeploymentForSiteTitle.class,
		TestNotifyUnknownDeploymentStatus.class })
public class AllTests {

}
