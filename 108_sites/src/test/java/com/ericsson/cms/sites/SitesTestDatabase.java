package com.ericsson.cms.sites;

import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.hibernate.Session;

import stubs.jboss.HostNaming;
import stubs.jboss.HostTransactionManager;

/**
 * The title database of the sites tests: schema sites_test on the machine's PostgreSQL, made once
 * per test run, the session factory of sites-test-context.xml behind HibernateContext, and the
 * host's transaction manager at java:/TransactionManager for the @Transactional methods.
 */
public final class SitesTestDatabase {

    public static final HostTransactionManager TM = new HostTransactionManager();
    private static boolean ready;

    private SitesTestDatabase() {
    }

    public static synchronized void init() throws Exception {
        if (ready) {
            return;
        }
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
                Statement s = c.createStatement()) {
            s.execute("drop schema if exists sites_test cascade");
            s.execute("create schema sites_test");
            s.execute("create table sites_test.sites_dependencies(id int primary key, sitesgraph json, version bigint)");
            s.execute("insert into sites_test.sites_dependencies values (1, '[]', 0)");
        }
        new ApplicationContextHelper(new String[] { "com/ericsson/cms/sites/sites-test-context.xml" });
        HostNaming.install();
        HostNaming.bind("java:/TransactionManager", TM);
        ready = true;
    }

    /** Begins the caller's transaction, which the @Transactional methods called then join. */
    public static Session begin() {
        TM.begin();
        Session session = HibernateContext.getContext().getCurrentSession();
        session.beginTransaction();
        return session;
    }

    public static void commit(Session session) throws Exception {
        session.getTransaction().commit();
        TM.commit();
    }

    public static void rollbackIfOpen() {
        if (TM.getTransaction() != null) {
            Session session = HibernateContext.getContext().getCurrentSession();
            if (session.getTransaction().isActive()) {
                session.getTransaction().rollback();
            }
            TM.rollback();
        }
    }
}
