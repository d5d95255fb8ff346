package com.ericsson.cms.sites.core;

import static org.junit.Assert.assertEquals;

import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;

import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.Test;

import stubs.jboss.HostNaming;
import stubs.jboss.HostTransactionManager;

/**
 * The site title counts the offer handlers ask (01OF10, 01OF11): of an offer's
 * referenced titles (PMM_TITLE_ASSOCIATION) or of a list of master titles, those with a copy on the
 * distribution site, each counted once. PostgreSQL at 127.0.0.1, schema dev10b_test.
 */
public class SiteTitlesJobTest {

    private static final HostTransactionManager TM = new HostTransactionManager();
    private static final String URL = "jdbc:postgresql://127.0.0.1:5432/test";

    @Test
    public void theTitlesWithACopyOnTheSiteAreCounted() throws Exception {
        // the title sequence made here: Hibernate's schema update takes one of another schema by its name
        sql("drop schema if exists dev10b_test cascade", "create schema dev10b_test",
                "create sequence dev10b_test.pmm_title_seq");
        new ApplicationContextHelper(new String[] { "com/ericsson/cms/sites/core/site-titles-test-context.xml" });
        HostNaming.install();
        HostNaming.bind("java:/TransactionManager", TM);
        Session session = begin();
        DistributionSite headend = new DistributionSite();
        headend.setName("Counted Headend");
        headend.setActive(true);
        session.save(headend);
        DistributionSite other = new DistributionSite();
        other.setName("Other Headend");
        other.setActive(true);
        session.save(other);
        long[] masters = new long[3];
        for (int i = 0; i < 3; i++) {
            Title master = new Title();
            master.setIsActive(true);
            session.save(master);
            masters[i] = master.getId();
        }
        // the first two masters are on the headend
        for (int i = 0; i < 2; i++) {
            Title copy = new Title();
            copy.setIsActive(true);
            copy.setOriginalId(masters[i]);
            session.save(copy);
            DistributionSiteTitle dst = new DistributionSiteTitle();
            dst.setTitle(copy);
            dst.setMasterTitleId(masters[i]);
            dst.setDistributionSite(headend);
            dst.setStatus(DistributionStatus.TARGETED);
            session.save(dst);
        }
        session.flush();
        for (long master : masters) {
            session.createNativeQuery("insert into PMM_TITLE_ASSOCIATION (OFFERID, TITLEID) values (900, :t)")
                    .setParameter("t", master).executeUpdate();
        }
        commit(session);

        SiteTitleManager siteTitles = new SiteTitleManager();
        session = begin();
        Long byList = siteTitles.getTargetedTitlesCount(Arrays.asList(masters[0], masters[1], masters[2], masters[0]),
                headend.getId());
        Long byOffer = siteTitles.getTargetedTitlesCount(900L, headend.getId());
        Long elsewhere = siteTitles.getTargetedTitlesCount(Arrays.asList(masters[0], masters[1]), other.getId());
        commit(session);
        assertEquals(Long.valueOf(2), byList);
        assertEquals(Long.valueOf(2), byOffer);
        assertEquals(Long.valueOf(0), elsewhere);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        HibernateContext.getContext().closeContext();
        sql("drop schema if exists dev10b_test cascade");
    }

    private static Session begin() {
        TM.begin();
        Session session = HibernateContext.getContext().getCurrentSession();
        session.beginTransaction();
        return session;
    }

    private static void commit(Session session) throws Exception {
        session.getTransaction().commit();
        TM.commit();
    }

    private static void sql(String... statements) throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "postgres", ""); Statement s = c.createStatement()) {
            for (String statement : statements) {
                s.execute(statement);
            }
        }
    }
}
