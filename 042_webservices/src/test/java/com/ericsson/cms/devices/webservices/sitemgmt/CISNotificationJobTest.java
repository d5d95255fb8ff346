/*
 * Runs the site-management notification job end to end against a real database and a local callout
 * receiver. setUp recreates the schema, loads the test application context, installs JNDI and
 * starts the HTTP receiver. It then stores a distribution site, registers proxied site, title and
 * specification managers, wraps a CISManager so each call runs in its own transaction, and saves
 * two registrations before starting the services host. The test posts 01SM22 and checks both the
 * workflow answer and what the receiver recorded. The static fields TM, received, callouts and
 * host are shared between setUp, the test and tearDown.
 */
package com.ericsson.cms.devices.webservices.sitemgmt;

import static com.ericsson.cms.devices.webservices.DeviceServicesHost.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.cis.core.CISManager;
import com.ericsson.cms.cis.core.ICISManager;
import com.ericsson.cms.devices.webservices.DeviceServicesHost;
import com.ericsson.cms.sites.core.CISPersistenceManager;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.SiteManager;
import com.ericsson.cms.sites.core.entities.CISMode;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.sun.net.httpserver.HttpServer;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.IOUtils;
import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.jboss.HostNaming;
import stubs.jboss.HostTransactionManager;

/**
 * CIS notification: 01SM22 posted to SiteMgmtAdaptorService reaches
 * SendCISNotificationsMessageDispatcher, which asks cms/CISManager/local for the notifications of
 * the site title: the registrations stored for its distribution site (PostgreSQL, schema
 * cis_test) whose query matches the title (Provider_ID ^prov) get an ADI 3.0 CISNotification
 * holding the title's ADI 3 document, posted by SOAP to their callout address (a callout receiver
 * on a local port); the answer counts the callouts that answered status 0. The title side (site
 * title, its ADI 3 document) comes from stand-ins of the title and site-title look-ups.
 */
public class CISNotificationJobTest {

    /**
     * One transaction manager for the whole class: begin and commit drive it, and the same object
     * is bound in JNDI for the handlers to join.
     */
    private static final HostTransactionManager TM = new HostTransactionManager();
    /**
     * Five placeholders, filled in order: messageId, identity, callout address, queryId and the
     * Provider_ID regex; for example "r1", "client1", calloutUrl, "q1", "^prov".
     */
    private static final String REGISTRATION = "<cis:CISNotificationRegistrationRequest xmlns:cis=\"http://www.torvitro.org/schemas/130-4/2011/cis\""
            + " xmlns:core=\"http://www.torvitro.org/schemas/130-2/2008a/core\" xmlns:gis=\"http://www.torvitro.org/schemas/130-8/2011/gis\""
            + " messageId=\"%s\" version=\"1.0\" identity=\"%s\">"
            + "<core:Callout message=\"CISNotification\"><core:Address type=\"SOAP1.1\">%s</core:Address></core:Callout>"
            + "<gis:Query queryId=\"%s\"><gis:BasicQueryFilter op=\"include\">"
            + "<gis:BasicFilterElement name=\"Provider_ID\" valueIsRegex=\"true\">%s</gis:BasicFilterElement>"
            + "</gis:BasicQueryFilter></gis:Query></cis:CISNotificationRegistrationRequest>";
    /**
     * Returned by the title manager's getDocument, so its TitleBrief text is what the test expects
     * to find inside the posted notification.
     */
    private static final String ADI3 = "<ADI3 xmlns=\"urn:cablelabs:md:xsd:core:3.0\"><Title uriId=\"prov.com/T1\"><TitleBrief>Notified title</TitleBrief></Title></ADI3>";
    /**
     * Every callout request gets this same reply, whatever it contains; its StatusCode class is 0.
     */
    private static final String CALLOUT_ANSWER = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
            + "<CISNotificationResponse xmlns=\"http://www.torvitro.org/schemas/130-2/2008a/core\" messageRef=\"n1\" version=\"1.0\">"
            + "<StatusCode class=\"0\"/></CISNotificationResponse></soapenv:Body></soapenv:Envelope>";
    private static final long SITE_TITLE_ID = 4711L;

    /**
     * Copy-on-write because the HTTP server's handler thread appends while the test thread reads
     * size and elements.
     */
    private static final List<String> received = new CopyOnWriteArrayList<String>();
    private static HttpServer callouts;
    private static DeviceServicesHost host;

    @BeforeClass
    public static void setUp() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
                Statement s = c.createStatement()) {
            // Dropping with cascade removes whatever an earlier run left in the schema, so the
            // registrations below are the only ones stored.
            s.execute("drop schema if exists cis_test cascade");
            s.execute("create schema cis_test");
        }
        new ApplicationContextHelper(new String[] { "com/ericsson/cms/services/CIS/cis-test-context.xml" });
        // Naming must be installed before any bind call below.
        HostNaming.install();
        HostNaming.bind("java:/TransactionManager", TM);

        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        callouts = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        callouts.createContext("/cis", exchange -> {
            // Each body is recorded for the assertions, then the canned reply is sent.
            received.add(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8));
            byte[] answer = CALLOUT_ANSWER.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            // The length is known beforehand, so the reply is sent with a fixed Content-Length.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        callouts.start();
        // Built from the port actually bound, since it is chosen at start.
        String calloutUrl = "http://127.0.0.1:" + callouts.getAddress().getPort() + "/cis";

        // Saved, flushed and committed in its own transaction so that headend.getId() is set and
        // the row exists before the proxies and registrations use it.
        Session session = begin();
        DistributionSite headend = new DistributionSite();
        headend.setName("CIS notified headend");
        headend.setActive(true);
        headend.setCisMode(CISMode.STDADI30);
        session.save(headend);
        session.flush();
        commit(session);

        // the site title on the headend, with the provider its registrations ask for
        Title siteTitle = new Title();
        // Matches the siteTitleId the test posts, though the site manager proxy returns dst for
        // any id.
        siteTitle.setId(SITE_TITLE_ID);
        Item titleAsset = new Item();
        titleAsset.setType("TITLE");
        // "prov.com" matches the first registration's "^prov" and not the second's "^other", so
        // exactly one callout is expected.
        titleAsset.addField(new Field("Provider_ID", "prov.com"));
        Group pkg = new Group();
        pkg.setType("PACKAGE");
        pkg.addChild(titleAsset);
        siteTitle.setAsset(pkg);
        final DistributionSiteTitle dst = new DistributionSiteTitle();
        dst.setTitle(siteTitle);
        dst.setDistributionSite(headend);

        final SiteManager sites = new SiteManager();
        // Answers the three site-title look-ups with the fixed headend and dst, and forwards every
        // other method to a real SiteManager.
        ISiteManager siteManager = (ISiteManager) Proxy.newProxyInstance(CISNotificationJobTest.class.getClassLoader(),
                new Class<?>[] { ISiteManager.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getAssociatedDistributionSite":
                        return headend;
                    case "getDistributionSiteId":
                        return headend.getId();
                    case "getDistributionSiteTitle":
                        return dst;
                    default:
                        return invoke(sites, method, args);
                    }
                });
        HostNaming.bind("cms/SiteManager/local", siteManager);
        // Any method other than these three throws UnsupportedOperationException, so the job
        // passes only while it calls no other title manager method.
        ServiceRegistry.getDefault().register("TitleManager", Proxy.newProxyInstance(
                CISNotificationJobTest.class.getClassLoader(), new Class<?>[] { ITitleManager.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "isOriginalTitle":
                        return false;
                    case "isActive":
                        return true;
                    case "getDocument":
                        return XMLDocumentUtility.loadXml(ADI3);
                    default:
                        throw new UnsupportedOperationException(method.getName());
                    }
                }));
        // Builds a Specification carrying the requested alias for getSpecificationByAlias and
        // answers null for anything else.
        ServiceRegistry.getDefault().register("SpecificationManager", Proxy.newProxyInstance(
                CISNotificationJobTest.class.getClassLoader(), new Class<?>[] { ISpecificationManager.class },
                (proxy, method, args) -> "getSpecificationByAlias".equals(method.getName())
                        ? new Specification("CableLabs 3.0", (String) args[0], null) : null));

        // The persistence manager gets the real SiteManager, while the CISManager gets the proxy
        // that knows the headend and site title.
        CISPersistenceManager persistence = new CISPersistenceManager();
        inject(persistence, "siteManager", sites);
        final CISManager cis = new CISManager();
        inject(cis, "siteManager", siteManager);
        inject(cis, "cisPersistenceManager", persistence);
        // the bean in a transaction per call, as the container runs it
        ICISManager cisManager = (ICISManager) Proxy.newProxyInstance(CISNotificationJobTest.class.getClassLoader(),
                new Class<?>[] { ICISManager.class }, (proxy, method, args) -> {
                    // Commit sits in finally, so it runs even when the call throws.
                    Session s = begin();
                    try {
                        return invoke(cis, method, args);
                    } finally {
                        commit(s);
                    }
                });
        HostNaming.bind("java:global/cms/CISManager/local", cisManager);

        // two clients registered for the headend: one asks for this provider, one for another
        session = begin();
        // Called on the bare CISManager, not the proxy, inside the explicit transaction opened
        // just above.
        cis.saveNotificationRegistration(headend.getId(),
                String.format(REGISTRATION, "r1", "client1", calloutUrl, "q1", "^prov"));
        cis.saveNotificationRegistration(headend.getId(),
                String.format(REGISTRATION, "r2", "client2", calloutUrl, "q2", "^other"));
        commit(session);
        // Started last, once every name the handlers look up is bound.
        host = new DeviceServicesHost();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // host stays null when setUp fails before reaching it.
        if (host != null) {
            host.stop();
        }
        callouts.stop(0);
    }

    @Test
    public void theMatchingRegistrationIsNotifiedAtItsCallout() throws Exception {
        WorkflowMessage request = request("01SM22");
        request.putValue("siteTitleId", String.valueOf(SITE_TITLE_ID));
        WorkflowMessage answer = host.post(request, "SiteMgmtAdaptorService");

        // The error-message value is the failure text, so a NACK shows its reason.
        assertEquals(answer.getValue("error-message"), WorkflowMessage.MessageType.ack, answer.getType());
        // Only one of the two registrations matches the title's provider, so one callout succeeds.
        assertEquals("1", answer.getValue("successfulNotifications"));
        assertEquals(1, received.size());
        String notification = received.get(0);
        assertTrue(notification, notification.contains("CISNotification"));
        // q1 is the query id of the first registration, proving the matching client was the one
        // notified.
        assertTrue(notification, notification.contains("queryRef=\"q1\""));
        assertTrue(notification, notification.contains("Notified title"));
    }

    /**
     * Unwraps InvocationTargetException so callers of a proxy see the target's own exception
     * instead of the reflection wrapper.
     */
    private static Object invoke(Object target, java.lang.reflect.Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /**
     * Opens the shared transaction manager first and then the Hibernate session's transaction;
     * commit closes them in the reverse order.
     */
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

    /**
     * getDeclaredField finds only fields declared on the target's own class, so a field inherited
     * from a superclass fails with NoSuchFieldException.
     */
    private static void inject(Object target, String name, Object value) throws Exception {
        java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
