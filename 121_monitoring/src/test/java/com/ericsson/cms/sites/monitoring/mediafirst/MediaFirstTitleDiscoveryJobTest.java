/*
 * Tests one execute pass of MediaFirstQueryTitleDiscoveryThread against mocked site, search and
 * title services. In both tests head-end site 3 (external id HE3) has site title 100 waiting in
 * READY_FOR_DISTRIBUTION, and site 3 depends on site 2, whose copies of master title 10 the thread
 * reaches through getSiteTitleIdsForMasterTitleAndSiteIds. The first test answers the movie lookup
 * from a real local HTTP server through TitleDiscoveryQueryServiceFacade and expects the plain
 * distributeImmediately(100). The second mocks the query facade, adds a FAILED copy among the
 * dependencies, and expects only the two-argument distributeImmediately.
 */
package com.ericsson.cms.sites.monitoring.mediafirst;

import static org.mockito.Matchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.monitoring.common.IStatusListener;
import com.ericsson.cms.sites.monitoring.common.IStatusQueryServiceFacade;
import com.ericsson.cms.sites.monitoring.config.IStatusPluginConfiguration;
import com.ericsson.cms.sites.monitoring.mediafirst.distribution.TitleDiscoveryQueryServiceFacade;
import com.sun.net.httpserver.HttpServer;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

/**
 * MediaFirst title discovery (the MediaFirst distribution plug-in's poll, product/plugins/site/monitoring): a
 * head-end's READY site title whose dependency (the MediaFirst site's copy, distributed, Check_MF_Cache true, MOVIE
 * id in its MF_TITLE_IDS property) is known to MediaFirst's REST API (a local HTTP server) is distributed at once.
 */
public class MediaFirstTitleDiscoveryJobTest {

    @Test
    public void aTitleIsDistributedOnceMediaFirstKnowsItsMovie() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress().getPort() reads back when
        // the facade URL is built.
        HttpServer mediaFirst = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers paths under /titles/mf-movie-7 with status 200 and a JSON body naming that id.
        mediaFirst.createContext("/titles/mf-movie-7", exchange -> {
            byte[] body = "{\"id\":\"mf-movie-7\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        mediaFirst.start();
        // try/finally stops the server even when a verify fails, so it does not outlive the test.
        try {
            DistributionSite headend = site(3);
            DistributionSite mfSite = site(2);
            ISiteManager sites = mock(ISiteManager.class);
            when(sites.getSitesByExternalId("HE3")).thenReturn(Arrays.<Site>asList(headend));
            when(sites.getDistSiteConfParams(3)).thenReturn(Collections.<String, String>emptyMap());
            when(sites.getDistributionSite(3)).thenReturn(headend);
            when(sites.getDistributionSiteTitle(100L)).thenReturn(siteTitle(headend, 100L, DistributionStatus.READY_FOR_DISTRIBUTION));
            when(sites.getDistributionSiteTitle(200L)).thenReturn(siteTitle(mfSite, 200L, DistributionStatus.DISTRIBUTED));
            when(sites.getDependsOnSites(3)).thenReturn(Arrays.asList(2));
            // Matches only master id 10, which siteTitle sets as every copy's original id,
            // together with the exact set {2} that getDependsOnSites returns.
            when(sites.getSiteTitleIdsForMasterTitleAndSiteIds(10L, new HashSet<Integer>(Arrays.asList(2)))).thenReturn(Arrays.asList(200L));
            TitleSearchResult waiting = new TitleSearchResult();
            // One search row: site title 100 is the title awaiting distribution.
            waiting.addRow(new TitleSearchResult.SearchRow(100L, Collections.emptyList()));
            ITitleSearchService search = mock(ITitleSearchService.class);
            when(search.getSearchResults(any(), any(), any())).thenReturn(waiting);
            ITitleManager titles = mock(ITitleManager.class);
            Title mfCopy = siteTitle(mfSite, 200L, DistributionStatus.DISTRIBUTED).getTitle();
            when(titles.get(200L)).thenReturn(mfCopy);
            // The server knows only mf-movie-7, so distribution follows only if the MOVIE entry,
            // and not the PACKAGE entry listed first, is the one queried.
            when(titles.getProperty(200L, "MF_TITLE_IDS")).thenReturn("PACKAGE:mf-pkg-7;MOVIE:mf-movie-7");

            MediaFirstQueryTitleDiscoveryThread poll = new MediaFirstQueryTitleDiscoveryThread();
            // The services are assigned to the fields directly, so the thread uses these mocks.
            poll.siteService = sites;
            poll.searchService = search;
            poll.titleService = titles;
            poll.setListener(mock(IStatusListener.class));
            poll.setExternalIds(new HashSet<String>(Arrays.asList("HE3")));
            poll.setQueryService(new TitleDiscoveryQueryServiceFacade(mock(IStatusPluginConfiguration.class),
                    "http://127.0.0.1:" + mediaFirst.getAddress().getPort() + "/titles"));
            // One poll pass, run on the test thread.
            poll.execute();
            verify(sites).distributeImmediately(100L);
            // With every dependency copy DISTRIBUTED, the two-argument variant must not be called.
            verify(sites, never()).distributeImmediately(any(Long.class), any());
        } finally {
            mediaFirst.stop(0);
        }
    }

    @Test
    public void aTitleWithAFailedDependencyIsOnlyDistributedAsFailed() throws Exception {
        DistributionSite headend = site(3);
        DistributionSite mfSite = site(2);
        ISiteManager sites = mock(ISiteManager.class);
        when(sites.getSitesByExternalId("HE3")).thenReturn(Arrays.<Site>asList(headend));
        when(sites.getDistSiteConfParams(3)).thenReturn(Collections.<String, String>emptyMap());
        when(sites.getDistributionSite(3)).thenReturn(headend);
        when(sites.getDistributionSiteTitle(100L)).thenReturn(siteTitle(headend, 100L, DistributionStatus.READY_FOR_DISTRIBUTION));
        // Copy 199 is FAILED and copy 200 is DISTRIBUTED; both are returned as site 2's copies of
        // master 10.
        when(sites.getDistributionSiteTitle(199L)).thenReturn(siteTitle(mfSite, 199L, DistributionStatus.FAILED));
        when(sites.getDistributionSiteTitle(200L)).thenReturn(siteTitle(mfSite, 200L, DistributionStatus.DISTRIBUTED));
        when(sites.getDependsOnSites(3)).thenReturn(Arrays.asList(2));
        when(sites.getSiteTitleIdsForMasterTitleAndSiteIds(10L, new HashSet<Integer>(Arrays.asList(2)))).thenReturn(Arrays.asList(199L, 200L));
        TitleSearchResult waiting = new TitleSearchResult();
        waiting.addRow(new TitleSearchResult.SearchRow(100L, Collections.emptyList()));
        ITitleSearchService search = mock(ITitleSearchService.class);
        when(search.getSearchResults(any(), any(), any())).thenReturn(waiting);
        ITitleManager titles = mock(ITitleManager.class);
        // Only copy 200 gets a title and an MF_TITLE_IDS property here.
        when(titles.get(200L)).thenReturn(siteTitle(mfSite, 200L, DistributionStatus.DISTRIBUTED).getTitle());
        when(titles.getProperty(200L, "MF_TITLE_IDS")).thenReturn("MOVIE:mf-movie-7");
        IStatusQueryServiceFacade mediaFirst = mock(IStatusQueryServiceFacade.class);
        // The facade reports mf-movie-7 as known, so the failed copy is the only thing that
        // differs from the first test.
        when(mediaFirst.getTitleDiscovery("mf-movie-7")).thenReturn(true);

        MediaFirstQueryTitleDiscoveryThread poll = new MediaFirstQueryTitleDiscoveryThread();
        poll.siteService = sites;
        poll.searchService = search;
        poll.titleService = titles;
        poll.setListener(mock(IStatusListener.class));
        poll.setExternalIds(new HashSet<String>(Arrays.asList("HE3")));
        poll.setQueryService(mediaFirst);
        poll.execute();
        // The failed dependency switches the outcome to the two-argument call, with any arguments,
        // and rules out the plain call for 100.
        verify(sites).distributeImmediately(any(Long.class), any());
        verify(sites, never()).distributeImmediately(100L);
    }

    private static DistributionSite site(int id) {
        DistributionSite site = new DistributionSite();
        site.setId(id);
        return site;
    }

    /**
     * Each copy is a PACKAGE group with one TITLE child that carries the Check_MF_Cache custom
     * field set to "true". Original id 10 makes every copy share one master title.
     */
    private static DistributionSiteTitle siteTitle(DistributionSite site, long id, DistributionStatus status) {
        Group pkg = new Group();
        pkg.setType("PACKAGE");
        Group title = new Group();
        title.setType("TITLE");
        title.addField(new Field("/Fields/CustomFields/CustomField[@name=Check_MF_Cache]/@value", "true"));
        pkg.addChild(title);
        Title copy = new Title();
        copy.setId(id);
        copy.setOriginalId(10L);
        copy.setAsset(pkg);
        DistributionSiteTitle dst = new DistributionSiteTitle();
        dst.setTitle(copy);
        dst.setDistributionSite(site);
        dst.setStatus(status);
        return dst;
    }
}
