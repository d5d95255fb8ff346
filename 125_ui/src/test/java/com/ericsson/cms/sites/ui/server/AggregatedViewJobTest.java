/*
 * Integration test that fills the test database with one active distribution site, some master
 * titles and their site copies. It then checks three things through the real services: the
 * per-master status counts, the error flag in the Sites tree, and the sort order of a page of
 * counts. Collaborators outside the database are Mockito mocks, bound in the JNDI stub before any
 * service is created.
 */
package com.ericsson.cms.sites.ui.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ericsson.cms.sites.SitesTestDatabase;
import com.ericsson.cms.sites.core.SiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.ui.client.entities.UIStatusCount;
import com.ericsson.cms.sites.ui.client.entities.UISiteTreeNode;
import com.ericsson.cms.sites.ui.client.entities.UIStatusCountItem;
import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.hibernate.Session;
import org.junit.Test;

import stubs.jboss.HostNaming;

/**
 * The aggregated view of a distribution site: per master title of the user's partners, how many of its site
 * copies on the site are in each distribution status (the site manager's queries on the title database, schema
 * sites_test); the copies of another partner's titles are left out.
 */
public class AggregatedViewJobTest {

    @Test
    public void aSitesCopiesAreCountedPerMasterTitleAndStatusAndItsFailureMarksTheTree() throws Exception {
        // Initializes the test database, then makes sure the title sequence exists in schema
        // sites_test before any Title is saved below; "if not exists" keeps a second run from
        // failing.
        SitesTestDatabase.init();
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
                Statement s = c.createStatement()) {
            s.execute("create sequence if not exists sites_test.pmm_title_seq");
        }
        // User carol holds Sites_View and belongs only to partner 7, so partner 8's titles are
        // outside her view.
        IAuthorizationService auth = mock(IAuthorizationService.class);
        when(auth.getUserName()).thenReturn("carol");
        when(auth.isAuthorized("Sites_View")).thenReturn(true);
        HostNaming.bind("cms/AuthorizationService/local", auth);
        Partner partner = new Partner(7L);
        partner.setType(PartnerType.DISTRIBUTION);
        IPartnerUserManager partners = mock(IPartnerUserManager.class);
        when(partners.getPartnersByUserName("carol")).thenReturn(Arrays.asList(partner));
        HostNaming.bind("PartnerServices/PartnerUserManager", partners);
        HostNaming.bind("cms/AssetSpecificationManager/local", mock(IAssetSpecificationManager.class));
        HostNaming.bind("cms/TitleManagerProxy/local", mock(ITitleManager.class));
        // A real SiteManager is bound, so the counts below come from its database queries and not
        // from a mock.
        HostNaming.bind("cms/SiteManager/local", new SiteManager());

        Session session = SitesTestDatabase.begin();
        DistributionSite headend = new DistributionSite();
        headend.setName("Aggregate Headend");
        headend.setActive(true);
        session.save(headend);
        // news and other are masters, with no original id; each copy is a title whose original id
        // points at its master. news gets three copies on the head-end (two DISTRIBUTED, one
        // FAILED), and other, of partner 8, gets one.
        Title news = title(session, null, 7L);
        Title other = title(session, null, 8L);
        copy(session, headend, title(session, news.getId(), 7L), DistributionStatus.DISTRIBUTED);
        copy(session, headend, title(session, news.getId(), 7L), DistributionStatus.FAILED);
        copy(session, headend, title(session, news.getId(), 7L), DistributionStatus.DISTRIBUTED);
        copy(session, headend, title(session, other.getId(), 8L), DistributionStatus.DISTRIBUTED);
        SitesTestDatabase.commit(session);

        session = SitesTestDatabase.begin();
        // Asks for a page from index 0 with up to 10 items; the last argument, true here and false
        // further down, chooses the order of the master titles.
        UIStatusCount counts = new UIAgggregatedViewService().getPagedStatusCount(headend.getId(), 0, 10, true);
        SitesTestDatabase.commit(session);
        // Only news is counted, because other's copy belongs to partner 8; news has DISTRIBUTED 2
        // and FAILED 1.
        assertEquals(1, counts.getTotalCount());
        UIStatusCountItem item = counts.getItems().get(0);
        assertEquals(news.getId(), item.getTitleId());
        assertEquals(Integer.valueOf(2), item.getStatusCount("DISTRIBUTED"));
        assertEquals(Integer.valueOf(1), item.getStatusCount("FAILED"));

        // the Sites tree marks the head-end whose copy of the user's partner's title failed
        HostNaming.bind("cms/PartnerUserManager/local", partners);
        session = SitesTestDatabase.begin();
        List<UISiteTreeNode> tree = new UISiteService().getSiteTree();
        SitesTestDatabase.commit(session);
        UISiteTreeNode node = tree.stream().filter(n -> headend.getId().equals(n.getId())).findFirst().get();
        // The FAILED copy of news, a title of carol's partner, is what marks the head-end node as
        // in error.
        assertTrue(node.isError());

        // a page asked for in descending order lists the newer master title first
        session = SitesTestDatabase.begin();
        // sport is saved after news, so it is the newer master; its one DISTRIBUTED copy makes it
        // a second master on the site.
        Title sport = title(session, null, 7L);
        copy(session, headend, title(session, sport.getId(), 7L), DistributionStatus.DISTRIBUTED);
        SitesTestDatabase.commit(session);
        session = SitesTestDatabase.begin();
        counts = new UIAgggregatedViewService().getPagedStatusCount(headend.getId(), 0, 10, false);
        SitesTestDatabase.commit(session);
        // With false, the newer master sport comes first and news second.
        assertEquals(sport.getId(), counts.getItems().get(0).getTitleId());
        assertEquals(news.getId(), counts.getItems().get(1).getTitleId());
    }

    private static Title title(Session session, Long masterId, long partnerId) {
        Title title = new Title();
        title.setIsActive(true);
        title.setOriginalId(masterId);
        title.setPartnerId(partnerId);
        session.save(title);
        return title;
    }

    private static void copy(Session session, DistributionSite site, Title title, DistributionStatus status) {
        DistributionSiteTitle dst = new DistributionSiteTitle();
        dst.setTitle(title);
        dst.setMasterTitleId(title.getOriginalId());
        dst.setDistributionSite(site);
        dst.setStatus(status);
        session.save(dst);
    }
}
