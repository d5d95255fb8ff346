/*
 * The first test creates the title and metadata tables the search joins against, saves a
 * distribution site, inserts status rows for two titles, and runs the service's search for two
 * statuses inside one transaction. The second test uses only Mockito JDBC mocks. It drives the
 * query builder twice with the same from time while the mocked oldest flashback time moves, and
 * checks which lower bound each search binds.
 */
package com.ericsson.cms.sites.distribution;

import static org.junit.Assert.assertEquals;
import static org.mockito.Matchers.startsWith;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.sites.SitesTestDatabase;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.SiteActivity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.hibernate.Session;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Site activity search: the site activity bean picks the PostgreSQL query builder from the
 * session factory's dialect and finds, per title, the latest distribution status row of a site in
 * a time window. PostgreSQL at 127.0.0.1, schema sites_test.
 */
public class SitesActivityJobTest {

    @BeforeClass
    public static void setUp() throws Exception {
        SitesTestDatabase.init();
    }

    @After
    public void end() {
        SitesTestDatabase.rollbackIfOpen();
    }

    @Test
    public void latestDistributionStatusOfEachTitleIsFound() throws Exception {
        Session session = SitesTestDatabase.begin();
        // Created only when missing, with just the columns the search touches.
        session.createNativeQuery("create table if not exists pmm_title(id_ bigint, mdmdocid bigint, titlestatusid int, partner_id bigint)").executeUpdate();
        session.createNativeQuery("create table if not exists mdm_metadata(document_id bigint)").executeUpdate();
        session.createNativeQuery("create table if not exists sites_distsitetitle(siteid int, titleid bigint, status int, status_updated_time timestamp)").executeUpdate();
        DistributionSite headend = new DistributionSite();
        headend.setName("Activity Headend");
        session.save(headend);
        // Flushed so the site row is in the database before the native statements below, which
        // bypass the session, refer to its id.
        session.flush();
        int siteId = headend.getId();
        // the row versions (Oracle flashback) of a site copy are rows here, so the copy's unique title key is left out
        session.createNativeQuery("do $$ begin execute (select 'alter table sites_distsitetitle drop constraint ' || conname from pg_constraint"
                + " where conrelid = cast('sites_distsitetitle' as regclass) and contype = 'u'); end $$").executeUpdate();
        // Each title points at a metadata document id inserted next. Partner 7 is the provider the
        // IN_PROGRESS search filters on.
        session.createNativeQuery("insert into pmm_title (id_, mdmdocid, titlestatusid, partner_id) values (501, 9501, 1, 7), (502, 9502, 1, 7)").executeUpdate();
        session.createNativeQuery("insert into mdm_metadata values (9501), (9502)").executeUpdate();
        // title 501 went IN_PROGRESS then DISTRIBUTED; title 502 is still IN_PROGRESS
        insertStatus(session, siteId, 501, DistributionStatus.IN_PROGRESS, "2026-01-01 10:00:00");
        // Title 501 has two rows, and its later DISTRIBUTED row is the one that counts.
        insertStatus(session, siteId, 501, DistributionStatus.DISTRIBUTED, "2026-01-01 11:00:00");
        insertStatus(session, siteId, 502, DistributionStatus.IN_PROGRESS, "2026-01-01 10:30:00");

        SitesActivityService service = new SitesActivityService();
        // Run once before searching, as the service is used here.
        service.initialize();
        // The window runs from midnight before the first status row up to now. An empty provider
        // list and no search columns leave only the site, status and time filters.
        List<SiteActivity> distributed = service.getDistributionSiteActivity(siteId, DistributionStatus.DISTRIBUTED,
                Timestamp.valueOf("2026-01-01 00:00:00"), new Date(), null, Collections.<Long> emptyList(),
                Collections.<SearchColumn> emptyList(), null);
        // Same window, restricted to provider 7, which both titles have.
        List<SiteActivity> inProgress = service.getDistributionSiteActivity(siteId, DistributionStatus.IN_PROGRESS,
                Timestamp.valueOf("2026-01-01 00:00:00"), new Date(), null, Collections.singletonList(7L),
                Collections.<SearchColumn> emptyList(), null);
        // Committed before the asserts, since the results are already held in memory.
        SitesTestDatabase.commit(session);

        assertEquals(1, distributed.size());
        assertEquals(501L, distributed.get(0).getTitleId());
        assertEquals("Activity Headend", distributed.get(0).getSiteName());
        // 502's only row is IN_PROGRESS, while 501's later DISTRIBUTED row hides its earlier
        // IN_PROGRESS one, so exactly one title matches.
        assertEquals(1, inProgress.size());
        assertEquals(502L, inProgress.get(0).getTitleId());
    }

    @Test
    public void aLaterSearchReadsTheMovedFlashbackWindowAgain() throws Exception {
        Connection conn = mock(Connection.class);
        PreparedStatement windowQuery = mock(PreparedStatement.class);
        ResultSet window = mock(ResultSet.class);
        // The oldest flashback time is expected to be queried afresh on each builder call.
        when(conn.prepareStatement("select min(TIME_DP) from SMON_SCN_TIME")).thenReturn(windowQuery);
        when(windowQuery.executeQuery()).thenReturn(window);
        // the Oracle flashback window starts on Jan 1 at the first search and on Jan 3 at the next
        when(window.next()).thenReturn(true, false, true, false);
        // One timestamp is returned per call, in this order.
        when(window.getTimestamp(1)).thenReturn(Timestamp.valueOf("2026-01-01 00:00:00"), Timestamp.valueOf("2026-01-03 00:00:00"));
        PreparedStatement search = mock(PreparedStatement.class);
        // Any statement text starting with SELECT gets the same mock, so the binds of both
        // searches are recorded on it.
        when(conn.prepareStatement(startsWith("SELECT"))).thenReturn(search);
        SiteActivitySearchQueryBuilder builder = new SiteActivitySearchQueryBuilder();
        Timestamp from = Timestamp.valueOf("2026-01-02 00:00:00");
        // The same from time is used on both calls; only the mocked window start moves between
        // them.
        for (int i = 0; i < 2; i++) {
            builder.prepareDistSiteStatement(conn, 1, Collections.<Long> emptyList(), 0, from, new Date(), null,
                    Collections.<SearchColumn> emptyList(), null, null);
        }
        // First call: from falls inside the window, so it is bound unchanged as parameter 1.
        verify(search).setTimestamp(1, from);
        // Second call: the window now starts after from, so the bound becomes the window start
        // plus one second. A window start cached from the first call would have bound from again.
        verify(search).setTimestamp(1, Timestamp.valueOf("2026-01-03 00:00:01"));
    }

    private static void insertStatus(Session session, int siteId, long titleId, DistributionStatus status, String time) {
        // Status is stored as the enum ordinal, so reordering DistributionStatus would change what
        // these rows mean.
        session.createNativeQuery("insert into sites_distsitetitle (siteid, titleid, status, status_updated_time) values (:site, :title, :status, cast(:time as timestamp))")
                .setParameter("site", siteId).setParameter("title", titleId).setParameter("status", status.ordinal())
                .setParameter("time", time).executeUpdate();
    }
}
