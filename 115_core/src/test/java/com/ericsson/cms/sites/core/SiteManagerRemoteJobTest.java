/*
 * Everything, schema and context included, is set up inside the one test method, and the remote
 * bean is reached through a JNDI lookup rather than through the object just bound. Three mocks
 * injected into the local bean record the side effects of a create; these are verified after the
 * first commit, and the reads run in a second transaction. The begin, commit, inject and sql
 * helpers work as in the other site-manager job tests.
 */
package com.ericsson.cms.sites.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.dependency.ISitesDepCacheService;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.naming.InitialContext;

import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.Test;

import stubs.jboss.HostNaming;
import stubs.jboss.HostTransactionManager;

/**
 * The remote site-manager API. SiteManagerRemote is made as the host makes it (it
 * finds the local SiteManager at cms/SiteManager/local) and looked up under its mapped name
 * cms/SiteManagerRemote/remote, as the 038 clients (UtilApi) look it up. A distribution site
 * created through it gets its partner and its graph node, reaches the sites cache on commit and
 * is read back by name. PostgreSQL at 127.0.0.1, schema sites9c_test.
 */
public class SiteManagerRemoteJobTest {

    private static final HostTransactionManager TM = new HostTransactionManager();
    private static final String URL = "jdbc:postgresql://127.0.0.1:5432/test";

    @Test
    public void aSiteCreatedThroughTheRemoteApiIsStoredAndReadBack() throws Exception {
        sql("drop schema if exists sites9c_test cascade", "create schema sites9c_test",
                "create sequence sites9c_test.pmm_title_seq");
        new ApplicationContextHelper(new String[] { "com/ericsson/cms/sites/core/sites9c-test-context.xml" });
        HostNaming.install();
        HostNaming.bind("java:/TransactionManager", TM);
        SiteManager local = new SiteManager();
        ISitesCacheService cache = mock(ISitesCacheService.class);
        ISitePartnerManager partners = mock(ISitePartnerManager.class);
        ISitesDepCacheService graph = mock(ISitesDepCacheService.class);
        inject(local, "cacheService", cache);
        inject(local, "sitePartnerManager", partners);
        inject(local, "sitesDepSvc", graph);
        // Bound before the remote bean is made, so cms/SiteManager/local already resolves whenever
        // the remote bean looks it up.
        HostNaming.bind("cms/SiteManager/local", local);
        HostNaming.bind("cms/SiteManagerRemote/remote", new SiteManagerRemote());

        // Looked up through InitialContext by its mapped name, so the binding itself is part of
        // what is tested.
        ISiteManagerRemote remote = (ISiteManagerRemote) new InitialContext().lookup("cms/SiteManagerRemote/remote");
        Session session = begin();
        DistributionSite headend = new DistributionSite();
        headend.setName("Remote Headend");
        headend.setActive(true);
        // Passed null as the second argument; the partner call is still expected, as the verify
        // after commit shows.
        DistributionSite created = remote.createDistributionSite(headend, null);
        commit(session);
        // The three calls are checked after commit; each must have been made with the created site
        // or its id.
        verify(partners).createPartnerForSite(created.getId());
        verify(graph).updateSitesGraph(created, false);
        verify(cache).update(created);

        session = begin();
        Site byName = remote.getSiteByName("Remote Headend");
        boolean used = remote.isSiteNameAlreadyUsed("Remote Headend");
        // A name that was never stored, so the check must answer false.
        boolean unused = remote.isSiteNameAlreadyUsed("No Such Headend");
        int distributionSites = remote.getAllDistributionSites().size();
        commit(session);
        assertEquals(created.getId(), byName.getId());
        assertTrue(used);
        assertFalse(unused);
        // Exactly one, since the schema was created empty for this test.
        assertEquals(1, distributionSites);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        HibernateContext.getContext().closeContext();
        // Dropped after the Hibernate context is closed, leaving no schema behind for the next
        // run.
        sql("drop schema if exists sites9c_test cascade");
    }

    private static Session begin() {
        // Starts the host transaction before the Hibernate one; commit closes them in the reverse
        // order.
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
        Field field = bean.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(bean, value);
    }

    private static void sql(String... statements) throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "postgres", ""); Statement s = c.createStatement()) {
            for (String statement : statements) {
                s.execute(statement);
            }
        }
    }
}
