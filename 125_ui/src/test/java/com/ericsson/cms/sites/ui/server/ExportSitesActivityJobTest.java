/*
 * Runs the export servlet against mocks only: the authorization, partner and activity services,
 * plus a table configuration read from a temporary XML file, all bound in the JNDI stub. The
 * servlet's CSV output for one stubbed activity row is compared character for character.
 */
package com.ericsson.cms.sites.ui.server;

import static org.junit.Assert.assertEquals;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyList;
import static org.mockito.Matchers.eq;
import static org.mockito.Matchers.isNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.SiteActivity;
import com.ericsson.cms.sites.distribution.ISitesActivityService;
import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.workflow.web.table.TableConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import stubs.jboss.HostNaming;
import stubs.jboss.HostTransactionManager;

/**
 * The site activity CSV export: /portal/exportSitesActivity (ExportSitesActivityServlet) asks the Sites
 * screens' service for a distribution site's activity of the user's partners in the date range (the site activity
 * bean, whose search SitesActivityJobTest runs on the database) and writes one CSV row per title with the site, the
 * columns of the table sitesActivityColumns and the title metadata the search returned.
 */
public class ExportSitesActivityJobTest {

    @Test
    public void aSitesActivityIsExportedAsCsv() throws Exception {
        // The stub naming context is installed first, with a transaction manager bound, before the
        // servlet looks up its beans.
        HostNaming.install();
        HostNaming.bind("java:/TransactionManager", new HostTransactionManager());
        IAuthorizationService auth = mock(IAuthorizationService.class);
        when(auth.getUserName()).thenReturn("bob");
        HostNaming.bind("cms/AuthorizationService/local", auth);
        Partner partner = new Partner(7L);
        partner.setType(PartnerType.DISTRIBUTION);
        IPartnerUserManager partners = mock(IPartnerUserManager.class);
        when(partners.getPartnersByUserName("bob")).thenReturn(Arrays.asList(partner));
        HostNaming.bind("cms/PartnerUserManager/local", partners);
        // The column table puts Title Id and Status, read through the row's id and status methods,
        // before Title, read from the metadata path /Title/TitleName; in the header these three
        // follow Site Id and Site Name.
        File columns = File.createTempFile("activity-columns", ".xml");
        columns.deleteOnExit();
        Files.write(columns.toPath(), ("<tables><table name=\"sitesActivityColumns\" defaultSortingColumn=\"distributionStatusUpdatedTime\""
                + " defaultSortingOrder=\"DESCENDING\"><column name=\"Title Id\" method=\"id\"/>"
                + "<column name=\"Status\" method=\"status\"/>"
                + "<column name=\"Title\" parameter=\"/Title/TitleName\" TitleSection=\"title\"/></table></tables>").getBytes("UTF-8"));
        IAssetSpecificationManager specs = mock(IAssetSpecificationManager.class);
        when(specs.getTableConfiguration("sitesActivityColumns"))
                .thenReturn(TableConfig.getInstance().getTable("sitesActivityColumns", columns, null));
        HostNaming.bind("cms/AssetSpecificationManager/local", specs);
        SiteActivity activity = new SiteActivity();
        activity.setSiteId(9);
        activity.setSiteName("Headend 9");
        activity.setTitleId(41L);
        // The status is stored as the enum ordinal; the CSV shows its name, DISTRIBUTED.
        activity.setStatus(DistributionStatus.DISTRIBUTED.ordinal());
        // The comma in this metadata value forces CSV quoting in the expected output.
        activity.addTitleMetadataField("News, late");
        ISitesActivityService activities = mock(ISitesActivityService.class);
        // The stub answers only for site 9, status DISTRIBUTED, a null fifth argument and the
        // partner list [7]. Any other call gets Mockito's default empty list, which would leave
        // only the header in the CSV.
        when(activities.getDistributionSiteActivity(eq(9), eq(DistributionStatus.DISTRIBUTED), any(), any(), isNull(Integer.class),
                eq(Arrays.asList(7L)), anyList(), any())).thenReturn(Arrays.asList(activity));
        HostNaming.bind("cms/SitesActivityService/local", activities);

        MockHttpServletRequest get = new MockHttpServletRequest("GET", "/portal/exportSitesActivity");
        // siteType DISTRIBUTION, distSiteId 9 and distStatus DISTRIBUTED are the values the stub's
        // arguments must match.
        get.addParameter("siteType", "DISTRIBUTION");
        get.addParameter("distSiteId", "9");
        get.addParameter("trackSiteId", "null");
        get.addParameter("distStatus", "DISTRIBUTED");
        get.addParameter("trackStatus", "DEPLOYED");
        get.addParameter("fromDate", "2026-01-01");
        get.addParameter("toDate", "2026-12-31");
        MockHttpServletResponse response = new MockHttpServletResponse();
        new ExportSitesActivityServlet().service(get, response);
        // Rows end with CRLF. The header is Site Id and Site Name followed by the table's column
        // names, and the data row keeps that order: 9, Headend 9, 41, DISTRIBUTED and the quoted
        // title.
        assertEquals("Site Id,Site Name,Title Id,Status,Title\r\n9,Headend 9,41,DISTRIBUTED,\"News, late\"\r\n",
                response.getContentAsString());
    }
}
