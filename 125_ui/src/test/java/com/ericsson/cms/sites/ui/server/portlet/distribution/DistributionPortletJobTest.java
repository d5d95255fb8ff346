/*
 * Mocks of every bean the service looks up are bound in the host naming, then a hand-built GWT RPC
 * getData call goes through the portal's dispatcher and the tests check the raw response text. The
 * static AUTH mock and the dispatcher are shared by both tests. Each test sets its own
 * isAuthorized answer before calling, so neither depends on which test runs first. Partner id 7
 * and user alice link the stubs together: a call made with other arguments gets Mockito's default
 * answer instead of the stubbed data.
 */
package com.ericsson.cms.sites.ui.server.portlet.distribution;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyList;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.neptune.security.NeptunePrincipal;
import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.ui.portalpage.server.NeptuneRemoteServiceDispatcher;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.web.table.TableConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.jboss.security.SecurityContextAssociation;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import stubs.jboss.HostNaming;
import stubs.jboss.HostTransactionManager;

/**
 * The distribution dashboard portlet: the portal's RPC servlet serves the portlet's
 * getData call through DistributionPortletServiceImpl, which takes the recent distribution activity
 * of the user's partners from the site manager and the titles' status and metadata columns
 * (table title.portlet.Metadata) from the title search, as many as the sites UI setting
 * site.portlets.distribution.total says. The beans the service looks up are bound
 * in the host's naming; a user without Sites_View is refused.
 */
public class DistributionPortletJobTest {

    /**
     * Shared by both tests and re-stubbed in each one, so the last isAuthorized stub made before
     * getData decides the outcome.
     */
    private static final IAuthorizationService AUTH = mock(IAuthorizationService.class);
    private static NeptuneRemoteServiceDispatcher dispatcher;

    @BeforeClass
    public static void setUp() throws Exception {
        // The host naming is installed before anything is bound in it.
        HostNaming.install();
        HostNaming.bind("java:/TransactionManager", new HostTransactionManager());
        HostNaming.bind("cms/AuthorizationService/local", AUTH);
        when(AUTH.getUserName()).thenReturn("alice");

        Partner partner = new Partner(7L);
        partner.setType(PartnerType.DISTRIBUTION);
        IPartnerUserManager partners = mock(IPartnerUserManager.class);
        // The service only learns partner 7 from this stub, and the site manager and search stubs
        // below match only the list [7].
        when(partners.getPartnersByUserName("alice")).thenReturn(Arrays.asList(partner));
        HostNaming.bind("cms/PartnerUserManager/local", partners);

        // the sites UI setting of how many titles the portlet shows
        IConfigurationService configuration = mock(IConfigurationService.class);
        // The value carries spaces, while the site manager stub expects the count 5. The stubbed
        // activity comes back only if the setting is read as 5, e.g. " 5 " trimmed to "5" and
        // parsed to 5.
        when(configuration.getProperties("com.ericsson.cms.sites.ui"))
                .thenReturn(Collections.singletonMap("site.portlets.distribution.total", " 5 "));
        HostNaming.bind("cms/ConfigurationService/local", configuration);

        ISiteManager siteManager = mock(ISiteManager.class);
        // Matches only offset 0, count 5, flag false and partners [7]; any other call returns an
        // empty list.
        when(siteManager.getRecentDistributionActivity(0, 5, false, Arrays.asList(7L)))
                .thenReturn(Arrays.asList(42L, 41L));
        HostNaming.bind("cms/SiteManager/local", siteManager);

        // A one-column table file, read by TableConfig so the specification mock can return a real
        // table configuration.
        File tables = Files.createTempFile("portlet-tables", ".xml").toFile();
        tables.deleteOnExit();
        Files.write(tables.toPath(), ("<tables><table name=\"title.portlet.Metadata\">"
                + "<column name=\"Title\" parameter=\"/Title/TitleName\" TitleSection=\"title\"/>"
                + "</table></tables>").getBytes("UTF-8"));
        IAssetSpecificationManager specs = mock(IAssetSpecificationManager.class);
        when(specs.getTableConfiguration("title.portlet.Metadata"))
                .thenReturn(TableConfig.getInstance().getTable("title.portlet.Metadata", tables, null));
        HostNaming.bind("cms/AssetSpecificationManager/local", specs);

        // title 41 is found by the search, 42 is not (e.g. deleted since)
        TitleSearchResult found = new TitleSearchResult();
        // The row's values follow the order of its status and metadata columns, and only title 41
        // has a row.
        found.addRow(new TitleSearchResult.SearchRow(41L, Arrays.<Object>asList("DISTRIBUTED", "Evening News")));
        ITitleSearchService search = mock(ITitleSearchService.class);
        // Only the partner list is checked; the query and column arguments match anything.
        when(search.getSearchResults(any(), eq(Arrays.asList(7L)), anyList())).thenReturn(found);
        HostNaming.bind("cms/TitleSearchServiceProxy/local", search);

        ITitleManager titles = mock(ITitleManager.class);
        // Titles other than 41 get Mockito's default false.
        when(titles.isOffer(41L)).thenReturn(true);
        HostNaming.bind("cms/TitleManagerProxy/local", titles);

        // The dispatcher is built last, once every bean it may look up is bound.
        dispatcher = new NeptuneRemoteServiceDispatcher();
        dispatcher.init(new MockServletConfig("neptuneRemoteServices"));
    }

    /**
     * The payload is stream version 7, flags 0 and a table of 4 strings: module base, strong name,
     * interface and method. The tokens 1|2|3|4 pick these strings in turn, and the final 0 says
     * the call has no arguments.
     */
    private String getData() throws Exception {
        MockHttpServletRequest call = new MockHttpServletRequest("POST",
                "/portal/portalpage/service/cms/sites/portlet/IDistributionPortletService");
        call.setContentType("text/x-gwt-rpc; charset=utf-8");
        // Same value as the strong name in the payload's string table.
        call.addHeader("X-GWT-Permutation", "0123456789ABCDEF");
        call.setContent(("7|0|4|http://localhost/portal/portalpage/|0123456789ABCDEF|"
                + "com.ericsson.cms.sites.ui.client.portlet.distribution.IDistributionPortletService|getData|"
                + "1|2|3|4|0|").getBytes("UTF-8"));
        // The thread's security principal is cleared before each call, so none carries over from
        // the previous test.
        SecurityContextAssociation.setPrincipal(null);
        // Same session attribute the portal's sign-in uses, and alice is the name the AUTH and
        // partner stubs answer for.
        call.getSession().setAttribute("neptune_sso_oauth2_principal", new NeptunePrincipal("alice"));
        MockHttpServletResponse response = new MockHttpServletResponse();
        dispatcher.service(call, response);
        return response.getContentAsString();
    }

    @Test
    public void portletShowsTheRecentlyDistributedTitlesOfTheUsersPartners() throws Exception {
        when(AUTH.isAuthorized("Sites_View")).thenReturn(true);
        String answer = getData();
        assertTrue(answer, answer.startsWith("//OK"));
        assertTrue(answer, answer.contains("DISTRIBUTED"));
        assertTrue(answer, answer.contains("Evening News"));
        // The column's parameter path appears only if the table configuration travelled back with
        // the rows.
        assertTrue(answer, answer.contains("/Title/TitleName"));
    }

    @Test
    public void userWithoutSitesViewIsRefused() throws Exception {
        when(AUTH.isAuthorized("Sites_View")).thenReturn(false);
        String answer = getData();
        // GWT RPC marks a successful answer with //OK, so any other prefix means the call failed
        // or was refused.
        assertFalse(answer, answer.startsWith("//OK"));
        assertFalse(answer, answer.contains("Evening News"));
    }
}
