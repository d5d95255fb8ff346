/*
 * Checks master-title deletion against a real PostgreSQL schema: one head-end holds two
 * DISTRIBUTED copies of one master and one copy of another. The delete callback is reached through
 * ServiceLoader and run inside one transaction. Afterwards the test checks the mocked title
 * manager, the rules handler bean from the application context, the aggregate producer, and the
 * rows left in the table. Beans are wired partly by reflection and partly through ServiceRegistry
 * and the naming bindings.
 */
package com.ericsson.cms.sites.core;

import static org.junit.Assert.assertEquals;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.sysavio.cms.rules.service.category.IRuleExecutionHandler;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleDeleteCallback;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.message.IAggregateDistributionStatusProducer;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ServiceLoader;

import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.Test;

import stubs.jboss.HostNaming;
import stubs.jboss.HostTransactionManager;

/**
 * A master title is deleted; the title manager's delete callbacks (found through
 * META-INF/services, as TitleManager.onBeforeDelete finds them) purge its site copies through the
 * site title manager: each copy's distribution-site row goes, the title manager deletes the copy,
 * the rules engine gets DELETED, and after commit the master's aggregate status is sent. Copies of
 * another master stay. PostgreSQL at 127.0.0.1, schema sites9c_test.
 */
public class SiteTitlePurgeJobTest {

    private static final HostTransactionManager TM = new HostTransactionManager();
    private static final String URL = "jdbc:postgresql://127.0.0.1:5432/test";

    @Test
    public void deletingAMasterPurgesItsSiteCopies() throws Exception {
        // Each run starts from an empty schema with the title sequence created before the context
        // loads.
        sql("drop schema if exists sites9c_test cascade", "create schema sites9c_test",
                "create sequence sites9c_test.pmm_title_seq");
        new ApplicationContextHelper(new String[] { "com/ericsson/cms/sites/core/sites9c-test-context.xml" });
        HostNaming.install();
        HostNaming.bind("java:/TransactionManager", TM);
        Session session = begin();
        DistributionSite headend = new DistributionSite();
        headend.setName("Purge Headend");
        headend.setActive(true);
        session.save(headend);
        // Masters have no original id; each copy's original id and row point at its master, so
        // kept belongs to other.
        Title master = title(session, null);
        Title other = title(session, null);
        Title copy1 = copy(session, master, headend);
        Title copy2 = copy(session, master, headend);
        Title kept = copy(session, other, headend);
        commit(session);

        // the beans as the host binds them (cms/<Bean>/local) with their @EJB references
        ITitleManager titleManager = mock(ITitleManager.class);
        IAggregateDistributionStatusProducer aggregate = mock(IAggregateDistributionStatusProducer.class);
        // Registered by name as well as injected below, so both ways of reaching the title manager
        // hit the same mock.
        ServiceRegistry.getDefault().register("titleManager", titleManager);
        ServiceRegistry.getDefault().register("aggregate.distribution.status.service", aggregate);
        SiteManager siteManager = new SiteManager();
        SiteTitleManager siteTitleManager = new SiteTitleManager();
        inject(siteTitleManager, "siteManager", siteManager);
        inject(siteTitleManager, "titleManager", titleManager);
        // Bound under the local names so lookups by name reach these instances.
        HostNaming.bind("cms/SiteManager/local", siteManager);
        HostNaming.bind("cms/SiteTitleManager/local", siteTitleManager);

        session = begin();
        int callbacks = 0;
        // Every ITitleDeleteCallback listed in META-INF/services is loaded, but only
        // TitleDeleteCallback is called; any other listed callback does not run.
        for (ITitleDeleteCallback callback : ServiceLoader.load(ITitleDeleteCallback.class)) {
            if (callback instanceof TitleDeleteCallback) {
                callback.onBeforeDelete(master);
                callbacks++;
            }
        }
        // The aggregate checks below depend on this commit.
        commit(session);

        // Exactly one TitleDeleteCallback entry must be registered.
        assertEquals(1, callbacks);
        verify(titleManager).delete(copy1.getId(), false);
        verify(titleManager).delete(copy2.getId(), false);
        // times(0): the other master's copy is untouched.
        verify(titleManager, times(0)).delete(kept.getId(), false);
        // The rules handler comes from the test context; verify works on it only if that bean is a
        // Mockito mock.
        IRuleExecutionHandler rules = (IRuleExecutionHandler) ApplicationContextHelper.getInstance().getContext()
                .getBean("ruleExecutionHandler");
        // One DELETED run per purged copy, so two.
        verify(rules, times(2)).runRuler(any(), eq(TreEvent.DELETED), any(TrePackage.class));
        // Sent once per purged copy, each time with the master's id.
        verify(aggregate, times(2)).sendAggregateDistributionStatusEventMessage(master.getId());
        session = begin();
        // The native query counts every row in the table, while the HQL counts only the master's
        // rows through the entity property.
        Number left = (Number) session.createNativeQuery("select count(*) from sites_distsitetitle").uniqueResult();
        Number leftOfMaster = (Number) session
                .createQuery("select count(*) from DistributionSiteTitle dst where dst.masterTitleId = :m")
                .setParameter("m", master.getId()).uniqueResult();
        commit(session);
        // Only kept's row remains.
        assertEquals(1, left.intValue());
        assertEquals(0, leftOfMaster.intValue());
    }

    @AfterClass
    public static void tearDown() throws Exception {
        HibernateContext.getContext().closeContext();
        sql("drop schema if exists sites9c_test cascade");
    }

    /**
     * A null originalId marks a master in these tests.
     */
    private static Title title(Session session, Long originalId) {
        Title t = new Title();
        t.setIsActive(true);
        t.setOriginalId(originalId);
        session.save(t);
        return t;
    }

    /**
     * The copy's row links it to the site and master as DISTRIBUTED, a state the purge must still
     * remove.
     */
    private static Title copy(Session session, Title master, DistributionSite site) {
        Title copy = title(session, master.getId());
        DistributionSiteTitle dst = new DistributionSiteTitle();
        dst.setTitle(copy);
        dst.setMasterTitleId(master.getId());
        dst.setDistributionSite(site);
        dst.setStatus(DistributionStatus.DISTRIBUTED);
        session.save(dst);
        return copy;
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
