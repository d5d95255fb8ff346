/*
 * One test drives a SiteManager created with new, with its bean references set by reflection
 * through inject. Every step runs between begin and commit, which pair the transaction manager
 * bound at java:/TransactionManager with a Hibernate transaction on the current session. Fixtures
 * go in through native SQL, and the schema is dropped before the test and again after it.
 */
package com.ericsson.cms.sites.core;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.TrackingSite;
import com.ericsson.cms.sites.core.entities.TrackingStatus;
import com.ericsson.cms.sites.monitoring.ISiteChangeListener;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.jboss.HostNaming;
import stubs.jboss.HostTransactionManager;

/**
 * Sites job: a tracking site is created under a distribution site through the site manager bean.
 * It is saved with its parent, takes every title of the distribution site as TARGETED, and the
 * sites cache is told of it once the transaction commits. PostgreSQL at 127.0.0.1, schema st4_test.
 */
public class SiteManagerJobTest {

    private static final String URL = "jdbc:postgresql://127.0.0.1:5432/test";
    /**
     * One instance for the whole class: begin, commit and the naming binding all use it.
     */
    private static final HostTransactionManager TM = new HostTransactionManager();

    @BeforeClass
    public static void setUp() throws Exception {
        // Dropped first so rows left by an earlier run cannot change the counts asserted later.
        sql("drop schema if exists st4_test cascade", "create schema st4_test");
        // Constructed only for its effect; the instance is not kept.
        new ApplicationContextHelper(new String[] { "com/ericsson/cms/sites/core/site-manager-test-context.xml" });
        HostNaming.install();
        HostNaming.bind("java:/TransactionManager", TM);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // The Hibernate context is closed before the schema it uses is dropped.
        HibernateContext.getContext().closeContext();
        sql("drop schema if exists st4_test cascade");
    }

    @Test
    public void trackingSiteTakesTheTitlesOfItsDistributionSite() throws Exception {
        Session session = begin();
        DistributionSite headend = new DistributionSite();
        headend.setName("Copy Headend");
        headend.setActive(true);
        session.save(headend);
        // Flushed so the headend row is written before the native inserts below name its id.
        session.flush();
        int headendId = headend.getId();
        session.createNativeQuery("insert into pmm_title (id_) values (701), (702)").executeUpdate();
        // Both titles, 701 and 702, get status 0 on the headend.
        session.createNativeQuery("insert into sites_distsitetitle (siteid, titleid, status, status_updated_time) values (:site, 701, 0, now()), (:site, 702, 0, now())")
                .setParameter("site", headendId).executeUpdate();
        // Committed so the fixture rows are stored before the tracking site is created.
        commit(session);

        ISitesCacheService cache = mock(ISitesCacheService.class);
        SiteManager siteManager = new SiteManager();
        // No container injects the cache, so the mock is set into the field directly.
        inject(siteManager, "cacheService", cache);
        session = begin();
        TrackingSite stb = new TrackingSite();
        stb.setName("Copy STB");
        TrackingSite saved = siteManager.createTrackingSite(stb, headendId);
        commit(session);
        verify(cache).update(saved);

        session = begin();
        // Ordered by titleid, so rows.get(1) is title 702 together with its status column.
        List<?> rows = session.createNativeQuery("select titleid, status from sites_tracksitetitle where siteid = :site order by titleid")
                .setParameter("site", saved.getId()).list();
        Site parent = siteManager.getSite(headendId);
        TrackingSite reloaded = (TrackingSite) siteManager.getSite(saved.getId());
        commit(session);
        assertEquals(2, rows.size());
        assertEquals(702L, ((Number) ((Object[]) rows.get(1))[0]).longValue());
        assertEquals(TrackingStatus.TARGETED.ordinal(), ((Number) ((Object[]) rows.get(1))[1]).intValue());
        assertEquals("Copy Headend", reloaded.getParents().iterator().next().getName());
        // Seen from the parent side, the headend now holds exactly the one new child.
        assertEquals(1, ((DistributionSite) parent).getChildren().size());

        // detached again: the link and the tracking rows of the headend's titles go
        inject(siteManager, "siteChangeListener", mock(ISiteChangeListener.class));
        // A fresh transaction for the dissociation, committed before the count so the count reads
        // the stored result.
        session = begin();
        siteManager.dissociateTrackingSite(saved.getId(), headendId);
        commit(session);
        session = begin();
        // Counts the whole table: in the fresh schema, the only tracking rows were this site's
        // two.
        Number left = (Number) session.createNativeQuery("select count(*) from sites_tracksitetitle").uniqueResult();
        reloaded = (TrackingSite) siteManager.getSite(saved.getId());
        commit(session);
        assertEquals(0, left.intValue());
        assertEquals(0, reloaded.getParents().size());
    }

    private static Session begin() {
        // The host transaction starts first and is committed last in commit, so the Hibernate
        // transaction lies inside it.
        TM.begin();
        Session session = HibernateContext.getContext().getCurrentSession();
        session.beginTransaction();
        return session;
    }

    private static void commit(Session session) throws Exception {
        session.getTransaction().commit();
        TM.commit();
    }

    /** The @EJB reference the host would inject. */
    private static void inject(Object bean, String name, Object value) throws Exception {
        // getDeclaredField looks only at the bean's own class, so a field declared in a superclass
        // would throw NoSuchFieldException.
        Field field = bean.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(bean, value);
    }

    private static void sql(String... statements) throws Exception {
        // Runs the statements in the given order on one connection, which is closed when the block
        // ends.
        try (Connection c = DriverManager.getConnection(URL, "postgres", ""); Statement s = c.createStatement()) {
            for (String statement : statements) {
                s.execute(statement);
            }
        }
    }
}
