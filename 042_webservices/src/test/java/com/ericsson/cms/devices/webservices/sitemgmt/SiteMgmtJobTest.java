/*
 * Prepares a site management service for one test class and checks its answers to posted workflow
 * messages. The setup empties the cis_test schema, builds the application context and installs the
 * naming stub. It then binds a proxy around a single SiteManager and a transaction manager under
 * the names the handlers look up, saves one distribution site and starts the device services host.
 * Both tests post requests to SiteMgmtAdaptorService through that host. One test checks that a
 * known site's properties are answered and an unknown id is refused. The other checks that 01SM30
 * rejects a missing or negative site title id.
 */
package com.ericsson.cms.devices.webservices.sitemgmt;

import static com.ericsson.cms.devices.webservices.DeviceServicesHost.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.devices.webservices.DeviceServicesHost;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.SiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.workflow.message.WorkflowMessage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;

import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.jboss.HostNaming;

/**
 * The site management service: 01SM06 posted to SiteMgmtAdaptorService reaches
 * GetSitePropertiesMessageDispatcher, which reads the site through cms/SiteManager/local (the
 * sites database on PostgreSQL, schema cis_test) and answers its properties; an unknown site is
 * answered NACK.
 */
public class SiteMgmtJobTest {

    private static DeviceServicesHost host;
    private static int siteId;

    @BeforeClass
    public static void setUp() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
                Statement s = c.createStatement()) {
            // Dropping with cascade and recreating gives every run an empty schema; "if exists"
            // keeps the first run against a fresh database from failing.
            s.execute("drop schema if exists cis_test cascade");
            s.execute("create schema cis_test");
        }
        // The helper is constructed only for its side effect; the reference is not kept.
        new ApplicationContextHelper(new String[] { "com/ericsson/cms/services/CIS/cis-test-context.xml" });
        HostNaming.install();
        // the bean in a transaction per call, as the container runs it
        final SiteManager bean = new SiteManager();
        // The proxy exposes only ISiteManager, and every call is routed to the one shared bean
        // instance inside a transaction on the thread's current session.
        ISiteManager siteManager = (ISiteManager) Proxy.newProxyInstance(SiteMgmtJobTest.class.getClassLoader(),
                new Class<?>[] { ISiteManager.class }, (proxy, method, args) -> {
                    Session session = HibernateContext.getContext().getCurrentSession();
                    session.beginTransaction();
                    try {
                        return method.invoke(bean, args);
                    } catch (InvocationTargetException e) {
                        // Rethrowing the cause lets callers see the bean's own exception rather
                        // than the reflection wrapper.
                        throw e.getCause();
                    } finally {
                        // The commit sits in finally, so the transaction is committed even when
                        // the bean call throws.
                        session.getTransaction().commit();
                    }
                });
        // Binding under the global name lets lookups of the local SiteManager interface find the
        // proxy instead of a container bean.
        HostNaming.bind("java:global/cms/SiteManager/local", siteManager);
        // the container transaction of the @Transactional handlers
        System.setProperty("ObjectStoreEnvironmentBean.objectStoreDir", "target/tx-object-store");
        System.setProperty("com.arjuna.ats.arjuna.objectstore.objectStoreDir", "target/tx-object-store");
        HostNaming.bind("java:/TransactionManager", com.arjuna.ats.jta.TransactionManager.transactionManager());

        Session session = HibernateContext.getContext().getCurrentSession();
        session.beginTransaction();
        DistributionSite headend = new DistributionSite();
        headend.setName("Headend 6");
        headend.setActive(true);
        headend.setMetadataFormat("ADI 1.1");
        headend.setFileLookupKeys(Arrays.asList("MOVIE", "POSTER"));
        session.save(headend);
        session.getTransaction().commit();
        // The id is read after the commit and reused by the tests, both as the known site and as
        // the base for an unknown one.
        siteId = headend.getId();
        // The host is created last, after the bindings and the site exist, so the requests it
        // serves can resolve both.
        host = new DeviceServicesHost();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void thePropertiesOfASiteAreAnsweredAndAnUnknownSiteIsRefused() throws Exception {
        WorkflowMessage request = request("01SM06");
        request.putValue("SiteID", String.valueOf(siteId));
        // The answer's error-message is used as the assertion text, so an unexpected NACK shows
        // its reason.
        WorkflowMessage answer = host.post(request, "SiteMgmtAdaptorService");
        assertEquals(answer.getValue("error-message"), WorkflowMessage.MessageType.ack, answer.getType());
        assertEquals("Headend 6", answer.getValue("SiteName"));
        assertEquals("DISTRIBUTION", answer.getValue("Type"));
        // The two saved lookup keys come back joined by a comma and a space.
        assertEquals("MOVIE, POSTER", answer.getValue("LookupKeys"));

        request = request("01SM06");
        // Adding 1000 asks for an id past the only site this setup saves; with siteId 7, the
        // request asks for site 1007.
        request.putValue("SiteID", String.valueOf(siteId + 1000));
        answer = host.post(request, "SiteMgmtAdaptorService");
        assertEquals(WorkflowMessage.MessageType.nack, answer.getType());
        assertTrue(answer.getValue("error-message"), answer.getValue("error-message").contains("Was not able to obtain a site"));
    }

    /** 01SM30 (dependency site names): a site title id that is missing or negative is refused before any look-up. */
    @Test
    public void dependencySiteNamesRefuseAMissingOrNegativeSiteTitle() throws Exception {
        // This first request carries no SiteTitleID at all.
        WorkflowMessage answer = host.post(request("01SM30"), "SiteMgmtAdaptorService");
        assertEquals(WorkflowMessage.MessageType.nack, answer.getType());
        WorkflowMessage request = request("01SM30");
        request.putValue("SiteTitleID", "-5");
        answer = host.post(request, "SiteMgmtAdaptorService");
        assertEquals(WorkflowMessage.MessageType.nack, answer.getType());
        // The refusal text echoes the value that was sent.
        assertEquals("The parameter SiteTitleID -5 is null or negative.", answer.getValue("error-message"));
    }
}
