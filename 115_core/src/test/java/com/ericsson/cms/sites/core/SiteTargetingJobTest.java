/*
 * Checks against a real PostgreSQL schema how the site manager targets a master title and then
 * distributes a site copy at once. A second test checks that an offer whose work-order send fails
 * still releases its Hazelcast lock. Each database step runs between begin and commit, which pair
 * the HostTransactionManager with the Hibernate session transaction. Beans get their references
 * through inject, and the creation dispatcher mock sits in the ServiceRegistry slot the code
 * reads. Message content is checked through an ArgumentCaptor on that mock. After all tests,
 * Hibernate is closed, the cluster shut down and the schema dropped.
 */
package com.ericsson.cms.sites.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.mockito.Matchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.SiteCachable;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.ericsson.cms.sites.dependency.ISitesDepCacheService;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.message.IAggregateDistributionStatusProducer;
import com.sysavio.watchpoint.pmm.util.lock.HazelcastLock;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.producer.ComponentType;
import com.sysavio.workflow.message.producer.WorkflowCreationMessageDispatcher;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

import stubs.jboss.HostNaming;
import stubs.jboss.HostTransactionManager;

/**
 * A master title is targeted to a logical site (its two head-ends) and a third
 * head-end through the site manager; a site copy is then distributed at once, which (after commit)
 * runs the site's distribution template (SM0109 creation message with the site's parameters). The sites go in the order of the dependency graph (sites
 * outside the graph last) into one SM0103 workflow creation message, sent through the program's
 * creation dispatcher (here a mock in its registry slot); an inactive site refuses the whole
 * targeting. PostgreSQL at 127.0.0.1, schema sites9c_test.
 */
public class SiteTargetingJobTest {

    /**
     * One transaction manager shared by every begin and commit in the class, bound into naming
     * under the host's transaction manager name.
     */
    private static final HostTransactionManager TM = new HostTransactionManager();
    private static final String URL = "jdbc:postgresql://127.0.0.1:5432/test";

    @Test
    public void aMasterIsTargetedToItsSitesInDependencyOrder() throws Exception {
        // Points the product directory at product under the working directory, before the
        // application context is loaded.
        System.setProperty("com.sysavio.cms.product.dir", new File("product").getAbsolutePath());
        // Starts every run from an empty schema: cascade removes tables left by an earlier run,
        // and the title sequence is created by hand before the context is built.
        sql("drop schema if exists sites9c_test cascade", "create schema sites9c_test",
                "create sequence sites9c_test.pmm_title_seq");
        new ApplicationContextHelper(new String[] { "com/ericsson/cms/sites/core/sites9c-test-context.xml" });
        // Naming is installed before the transaction manager is bound, and both happen before
        // begin, which uses TM.
        HostNaming.install();
        HostNaming.bind("java:/TransactionManager", TM);
        Session session = begin();
        LogicalSite region = new LogicalSite();
        region.setName("Region");
        region.setActive(true);
        session.save(region);
        // A and B have the region as parent, so targeting the region reaches both; neither gets a
        // template.
        DistributionSite a = headend(session, "Headend A", region, true);
        DistributionSite b = headend(session, "Headend B", region, true);
        // C has no parent and carries the template name and parameters that the immediate
        // distribution must pass on.
        DistributionSite c = new DistributionSite();
        c.setName("Headend C");
        c.setActive(true);
        c.setAlertDelayPeriod(30);
        c.setDistTemplateName("VOD Distribution");
        c.setDistConfParams(new HashMap<String, String>(Collections.singletonMap("server", "vod1")));
        session.save(c);
        // Inactive and without a parent; it is used only to make the second targeting fail.
        DistributionSite off = headend(session, "Headend Off", null, false);
        Title master = new Title();
        master.setIsActive(true);
        session.save(master);
        // C's copy of another master, ready for distribution with C's template and parameters
        Title copy = new Title();
        copy.setIsActive(true);
        session.save(copy);
        DistributionSiteTitle ready = new DistributionSiteTitle();
        ready.setTitle(copy);
        // The row points at master by id, so the copy belongs to master for the site manager's
        // lookups.
        ready.setMasterTitleId(master.getId());
        ready.setDistributionSite(c);
        ready.setStatus(DistributionStatus.READY_FOR_DISTRIBUTION);
        session.save(ready);
        commit(session);

        ITitleManager titles = mock(ITitleManager.class);
        when(titles.get(master.getId())).thenReturn(master);
        when(titles.isActive(master.getId())).thenReturn(true);
        ISitesDepCacheService graph = mock(ISitesDepCacheService.class);
        // C depends on nothing, B on C; A is not in the graph
        when(graph.getAllSitesFromReverseBFSOrder()).thenReturn(Arrays.asList(c.getId(), b.getId()));
        WorkflowCreationMessageDispatcher creations = mock(WorkflowCreationMessageDispatcher.class);
        // Every send made through the registry's dispatcher in this test lands on this mock.
        ServiceRegistry.getDefault().register(WorkflowCreationMessageDispatcher.SERVICE_NAME, creations);
        SiteManager siteManager = new SiteManager();
        SiteTitleManager siteTitleManager = new SiteTitleManager();
        // Reflection sets the fields the host would fill; both managers share the same title
        // manager mock.
        inject(siteTitleManager, "titleManager", titles);
        inject(siteManager, "titleManager", titles);
        inject(siteManager, "siteTitleManager", siteTitleManager);
        inject(siteManager, "sitesDepSvc", graph);
        ISitesCacheService cache = mock(ISitesCacheService.class);
        // Only C gets a cached entry.
        when(cache.getSite(c.getId())).thenReturn(mock(SiteCachable.class));
        inject(siteManager, "cacheService", cache);
        // Registered under the name the code looks up; being a mock, any status message it gets
        // goes nowhere.
        ServiceRegistry.getDefault().register("aggregate.distribution.status.service",
                mock(IAggregateDistributionStatusProducer.class));
        HostNaming.bind("cms/ConfigurationService/local", mock(IConfigurationService.class));

        session = begin();
        // Targets the region and C in one call; the region expands to A and B, so one message
        // covers C, B and A.
        siteManager.target(master.getId(), Arrays.asList(region.getId(), c.getId()));
        try {
            // Same master, but off is inactive, so the whole call is refused and nothing is sent
            // for C either.
            siteManager.target(master.getId(), Arrays.asList(c.getId(), off.getId()));
            fail("an inactive site is refused");
        } catch (InactiveSiteException expected) {
            // nothing is sent for it
        }
        commit(session);

        ArgumentCaptor<WorkflowMessage> sent = ArgumentCaptor.forClass(WorkflowMessage.class);
        // times(1) proves the refused targeting sent nothing; sent now holds the first message.
        verify(creations, times(1)).send(any(ComponentType.class), sent.capture());
        assertEquals(String.valueOf(master.getId()), sent.getValue().getPayload().getValue("titleId"));
        // C first and B second follow the graph's list; A comes last because the graph lacks it.
        assertEquals(c.getId() + "," + b.getId() + "," + a.getId(), sent.getValue().getPayload().getValue("siteIds"));

        // C's copy distributed at once: IN_PROGRESS, and on commit C's template runs (SM0109) with its parameters
        session = begin();
        // The distribution message goes out only on commit, so the check waits until after commit.
        siteManager.distributeImmediately(copy.getId());
        commit(session);
        // verify captures again, so getAllValues holds the first message twice and then the new
        // one; its last element is the distribution message.
        verify(creations, times(2)).send(any(ComponentType.class), sent.capture());
        WorkflowMessage distribution = sent.getAllValues().get(sent.getAllValues().size() - 1);
        // _template carries C's template name, and the payload carries C's parameter plus the site
        // and title ids.
        assertEquals("VOD Distribution", distribution.getCommand().getParameterValue("_template"));
        assertEquals("vod1", distribution.getPayload().getValue("server"));
        assertEquals(String.valueOf(c.getId()), distribution.getPayload().getValue("siteId"));
        assertEquals(String.valueOf(copy.getId()), distribution.getPayload().getValue("titleId"));
        session = begin();
        // Read in its own transaction, after the distribution committed.
        DistributionStatus status = siteManager.getDistributionSiteTitle(copy.getId()).getStatus();
        commit(session);
        assertEquals(DistributionStatus.IN_PROGRESS, status);
        // Cancels the timer kept for the ready row so it does not outlive the test.
        DistTimeoutManager.getInstance().cancelTimer(ready);
    }

    @Test
    public void anOfferWhoseWorkOrderCannotBeSentLeavesItsSiteUnlocked() throws Exception {
        System.setProperty("com.sysavio.cms.product.dir", new File("product").getAbsolutePath());
        HostNaming.install();
        HostNaming.bind("java:/TransactionManager", TM);
        WorkflowCreationMessageDispatcher creations = mock(WorkflowCreationMessageDispatcher.class);
        // Every send fails, as if the workflow service were down.
        when(creations.send(any(ComponentType.class), any(WorkflowMessage.class))).thenThrow(new IllegalStateException("down"));
        ServiceRegistry.getDefault().register(WorkflowCreationMessageDispatcher.SERVICE_NAME, creations);
        DistributionSite site = new DistributionSite();
        // The site exists only in memory; this test touches no database.
        site.setId(73);
        site.setPartialOfferDistribution(true);

        // Called without a try, so targetOffer must also return normally despite the failing send.
        new SiteTitleManager().targetOffer(9601L, site, false);
        // The lock is keyed by offer id and site id, and it must be free after the failure.
        assertFalse(HazelcastLock.getTargetOfferLock(9601L, 73).isLocked());
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // Hibernate is closed before the schema is dropped, so no session still uses it.
        HibernateContext.getContext().closeContext();
        Cluster.shutdown();
        sql("drop schema if exists sites9c_test cascade");
    }

    private static DistributionSite headend(Session session, String name, LogicalSite parent, boolean active) {
        DistributionSite site = new DistributionSite();
        site.setName(name);
        site.setActive(active);
        site.setParent(parent);
        session.save(site);
        return site;
    }

    private static Session begin() {
        // The host transaction starts first, so the current session is obtained inside it.
        TM.begin();
        Session session = HibernateContext.getContext().getCurrentSession();
        session.beginTransaction();
        return session;
    }

    private static void commit(Session session) throws Exception {
        // Commits in the reverse order of begin: the session transaction first, then the host one.
        session.getTransaction().commit();
        TM.commit();
    }

    /** The @EJB reference the host would inject. */
    private static void inject(Object bean, String name, Object value) throws Exception {
        // getDeclaredField searches only the bean's own class, so a field declared in a superclass
        // throws NoSuchFieldException.
        Field field = bean.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(bean, value);
    }

    private static void sql(String... statements) throws Exception {
        // Opens a fresh JDBC connection on each call, outside Hibernate, and runs the statements
        // in order; the first one that fails throws, and the rest are skipped.
        try (Connection c = DriverManager.getConnection(URL, "postgres", ""); Statement s = c.createStatement()) {
            for (String statement : statements) {
                s.execute(statement);
            }
        }
    }
}
