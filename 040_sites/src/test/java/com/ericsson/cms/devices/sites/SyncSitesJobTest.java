/*
 * Hosts the device services in-process with a mocked site manager and status plug-in manager bound
 * in the naming stub, posts 01SM29 requests and checks the calls the site manager mock received.
 * Both tests share one static mock, so its recorded calls carry over from one test to the next.
 * The fixed name order runs the complete request first, and the second test's check matches only
 * its own site.
 */
package com.ericsson.cms.devices.sites;

import static com.ericsson.cms.devices.webservices.DeviceServicesHost.request;
import static org.junit.Assert.assertEquals;
import static org.mockito.Matchers.argThat;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyString;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ericsson.cms.devices.webservices.DeviceServicesHost;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.TrackingSite;
import com.ericsson.cms.sites.monitoring.plugins.IStatusPluginManager;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.Arrays;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.mockito.ArgumentCaptor;
import org.mockito.ArgumentMatcher;

import stubs.jboss.HostNaming;
import stubs.jboss.HostTransactionManager;

/**
 * The workflow's site synchronisation: message 01SM29 posted to SiteMgmtAdaptorService
 * (SiteMessageHandlers.xml) reaches SyncSitesMessageDispatcher, which creates the distribution site
 * it names and a tracking site under it per listed external id through cms/SiteManager/local; a
 * request without the required fields is answered NACK and changes nothing.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SyncSitesJobTest {

    private static DeviceServicesHost host;
    /**
     * The mock is static and created once for the class, so its stubbing and recorded invocations
     * span both tests; the single-call verification in the first test holds only because that test
     * runs first.
     */
    private static final ISiteManager SITES = mock(ISiteManager.class);

    @BeforeClass
    public static void setUp() throws Exception {
        HostNaming.install();
        HostNaming.bind("java:/TransactionManager", new HostTransactionManager());
        // Every lookup by external id answers an empty list, so no site is reported as already
        // present.
        when(SITES.getSitesByExternalId(anyString())).thenReturn(Collections.emptyList());
        // The stub echoes back the site it was given after setting its id to 7; the tracking site
        // creations are later verified against parent id 7, which ties them to this distribution
        // site.
        when(SITES.createDistributionSite(any(DistributionSite.class), eq((Integer) null))).thenAnswer(call -> {
            DistributionSite ds = (DistributionSite) call.getArguments()[0];
            ds.setId(7);
            return ds;
        });
        // Both managers are bound under their java:global names before the host is constructed.
        HostNaming.bind("java:global/cms/SiteManager/local", SITES);
        HostNaming.bind("java:global/cms/StatusPluginManager/local", mock(IStatusPluginManager.class));
        host = new DeviceServicesHost();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void aDistributionSiteAndItsTrackingSitesAreCreated() throws Exception {
        // Only the external id is given, so the other required fields are missing; the NACK must
        // come without any distribution site being created, whatever the parent argument.
        WorkflowMessage missing = request("01SM29");
        missing.putValue("distributionSiteExtId", "hd-1");
        assertEquals(WorkflowMessage.MessageType.nack, host.post(missing, "SiteMgmtAdaptorService").getType());
        verify(SITES, never()).createDistributionSite(any(DistributionSite.class), any(Integer.class));

        WorkflowMessage sync = request("01SM29");
        sync.putValue("siteType", "VOD");
        sync.putValue("distributionSiteExtId", "hd-1");
        sync.putValue("distributionSiteName", "Headend North");
        sync.putValue("distributionSiteLookupKeys", "MOVIE,POSTER");
        sync.putValue("distributionSiteMetaDataFormat", "ADI 1.1");
        sync.putValue("distributionSiteConfiguration", "default-distribution");
        sync.putValue("distributionSiteAlertDelayPeriod", "30");
        // The tracking lists are parallel comma-separated values: position 0 pairs ts-1 with North
        // A and position 1 pairs ts-2 with North B, giving the two tracking site creations checked
        // below.
        sync.putValue("trackingSiteExtIdList", "ts-1,ts-2");
        sync.putValue("trackingSiteNameList", "North A,North B");
        sync.putValue("trackingSiteAlertDelayPeriod", "15");
        WorkflowMessage answer = host.post(sync, "SiteMgmtAdaptorService");
        // The error message is used as the assertion message, so a NACK shows its reason in the
        // test failure.
        assertEquals(answer.getValue("error-message"), WorkflowMessage.MessageType.ack, answer.getType());

        ArgumentCaptor<DistributionSite> ds = ArgumentCaptor.forClass(DistributionSite.class);
        verify(SITES).createDistributionSite(ds.capture(), eq((Integer) null));
        assertEquals("Headend North", ds.getValue().getName());
        assertEquals("hd-1", ds.getValue().getExternalId());
        assertEquals("ADI 1.1", ds.getValue().getMetadataFormat());
        ArgumentCaptor<TrackingSite> ts = ArgumentCaptor.forClass(TrackingSite.class);
        // Exactly two tracking sites are expected, each under parent 7, the id the stubbed
        // creation assigned.
        verify(SITES, org.mockito.Mockito.times(2)).createTrackingSite(ts.capture(), eq(7));
        assertEquals("ts-1", ts.getAllValues().get(0).getExternalId());
        assertEquals(Arrays.asList("North A", "North B"),
                Arrays.asList(ts.getAllValues().get(0).getName(), ts.getAllValues().get(1).getName()));
    }

    /** A request without the (unvalidated) site type creates a plain distribution site. */
    @Test
    public void aSyncWithoutASiteTypeCreatesAPlainDistributionSite() throws Exception {
        WorkflowMessage sync = request("01SM29");
        sync.putValue("distributionSiteExtId", "hd-2");
        sync.putValue("distributionSiteName", "Headend South");
        sync.putValue("distributionSiteLookupKeys", "MOVIE");
        sync.putValue("distributionSiteMetaDataFormat", "ADI 1.1");
        sync.putValue("distributionSiteConfiguration", "default-distribution");
        sync.putValue("distributionSiteAlertDelayPeriod", "30");
        WorkflowMessage answer = host.post(sync, "SiteMgmtAdaptorService");
        assertEquals(answer.getValue("error-message"), WorkflowMessage.MessageType.ack, answer.getType());

        // Comparing the class with == rejects any subclass of DistributionSite. Matching on the
        // name skips the Headend North call still recorded from the earlier test.
        verify(SITES).createDistributionSite(argThat(new ArgumentMatcher<DistributionSite>() {
            @Override
            public boolean matches(Object site) {
                return site.getClass() == DistributionSite.class
                        && "Headend South".equals(((DistributionSite) site).getName());
            }
        }), eq((Integer) null));
    }
}
