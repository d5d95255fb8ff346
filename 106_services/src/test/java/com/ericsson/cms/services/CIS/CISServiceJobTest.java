/*
 * Drives the CIS server the way the web app does, but without HTTP. Each request is wrapped in a
 * SOAP envelope and fed to SoapFilter through mocked servlet objects. The filter chain ends
 * directly in CISService with the site id as the path value. setUp creates a fresh schema, wires
 * SiteManager, CISPersistenceManager and CISManager by reflection, binds them in the naming stub
 * and stores one active distribution site. Every post and every database read runs between begin
 * and commit, so the JTA stub and the Hibernate session see the same transaction.
 */
package com.ericsson.cms.services.CIS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ericsson.cms.cis.core.CISManager;
import com.ericsson.cms.sites.core.CISPersistenceManager;
import com.ericsson.cms.sites.core.SiteManager;
import com.ericsson.cms.sites.core.entities.CISMode;
import com.ericsson.cms.sites.core.entities.CISNotificationData;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hibernate.Session;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.jboss.HostNaming;
import stubs.jboss.HostTransactionManager;

/**
 * The CIS server of a distribution site: a SOAP request to /services/cis/{siteId} goes
 * through web.xml's SoapFilter (envelope off and back on) to the JAX-RS CISService, which hands it
 * to cms/CISManager/local. A notification registration is stored for the site (status 0), a
 * service check is answered (status 0), and a site that is no distribution site is refused (18).
 * PostgreSQL at 127.0.0.1, schema cis_test.
 */
public class CISServiceJobTest {

    /**
     * This one transaction manager is shared by setUp, post and the reads, and is bound under
     * java:/TransactionManager.
     */
    private static final HostTransactionManager TM = new HostTransactionManager();
    /**
     * %s receives the request body; the same envelope wraps every request, including the malformed
     * one.
     */
    private static final String ENVELOPE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>%s</soapenv:Body></soapenv:Envelope>";
    /**
     * The identity client1 and messageId m1 are what the test reads back from the stored
     * registration.
     */
    private static final String REGISTRATION = "<cis:CISNotificationRegistrationRequest xmlns:cis=\"http://www.torvitro.org/schemas/130-4/2011/cis\""
            + " xmlns:core=\"http://www.torvitro.org/schemas/130-2/2008a/core\" xmlns:gis=\"http://www.torvitro.org/schemas/130-8/2011/gis\""
            + " messageId=\"m1\" version=\"1.0\" identity=\"client1\">"
            + "<core:Callout message=\"CISNotification\"><core:Address type=\"SOAP1.1\">http://localhost:8089/cis</core:Address></core:Callout>"
            + "<gis:Query queryId=\"q1\"><gis:BasicQueryFilter op=\"include\">"
            + "<gis:BasicFilterElement name=\"Provider_ID\" valueIsRegex=\"true\">^prov</gis:BasicFilterElement>"
            + "</gis:BasicQueryFilter></gis:Query></cis:CISNotificationRegistrationRequest>";
    /**
     * Its messageId sc1 must be echoed as messageRef in the response.
     */
    private static final String SERVICE_CHECK = "<ServiceCheckRequest xmlns=\"http://www.torvitro.org/schemas/130-2/2008a/core\""
            + " messageId=\"sc1\" version=\"1.0\" identity=\"client1\"/>";

    /**
     * Set from the generated id of the site saved in setUp; other tests derive their invalid ids
     * from it.
     */
    private static int siteId;

    @BeforeClass
    public static void setUp() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
                Statement s = c.createStatement()) {
            // Dropping and recreating the schema means each run starts with only the site saved
            // below.
            s.execute("drop schema if exists cis_test cascade");
            s.execute("create schema cis_test");
        }
        // Loads the test context, which provides the Hibernate set-up that HibernateContext uses
        // in begin().
        new ApplicationContextHelper(new String[] { "com/ericsson/cms/services/CIS/cis-test-context.xml" });
        HostNaming.install();
        HostNaming.bind("java:/TransactionManager", TM);

        SiteManager siteManager = new SiteManager();
        CISPersistenceManager persistence = new CISPersistenceManager();
        // One SiteManager instance is injected into both managers and bound, so all of them see
        // the same sites.
        inject(persistence, "siteManager", siteManager);
        CISManager cisManager = new CISManager();
        inject(cisManager, "siteManager", siteManager);
        inject(cisManager, "cisPersistenceManager", persistence);
        HostNaming.bind("java:global/cms/SiteManager/local", siteManager);
        HostNaming.bind("java:global/cms/CISManager/local", cisManager);

        Session session = begin();
        DistributionSite headend = new DistributionSite();
        headend.setName("CIS Headend");
        headend.setActive(true);
        // An active site with a CIS mode is what the server accepts as a distribution site; the
        // refusal test relies on no other such site existing.
        headend.setCisMode(CISMode.STDADI30);
        session.save(headend);
        // Flushing inside the transaction writes the row before its id is read and committed.
        session.flush();
        siteId = headend.getId();
        commit(session);
    }

    @Test
    public void aRegistrationIsStoredAndAServiceCheckAnsweredForADistributionSite() throws Exception {
        String answer = post(siteId, REGISTRATION);
        assertTrue(answer, answer.contains("CISNotificationRegistrationResponse"));
        // Status class 0 marks success; the refusal test expects class 18 instead.
        assertTrue(answer, answer.contains("class=\"0\""));
        Session session = begin();
        @SuppressWarnings("unchecked")
        List<CISNotificationData> stored = new CISPersistenceManager().get(siteId, "client1");
        commit(session);
        assertEquals(1, stored.size());
        assertEquals("m1", stored.get(0).getMessageId());

        answer = post(siteId, SERVICE_CHECK);
        assertTrue(answer, answer.contains("ServiceCheckResponse"));
        assertTrue(answer, answer.contains("messageRef=\"sc1\""));
        assertTrue(answer, answer.contains("class=\"0\""));
    }

    @Test
    public void aSiteThatIsNoDistributionSiteIsRefused() throws Exception {
        // The schema holds only one site, so adding 1000 to its id names no site at all.
        String answer = post(siteId + 1000, SERVICE_CHECK);
        assertTrue(answer, answer.contains("class=\"18\""));
        assertTrue(answer, answer.contains("Invalid Site Id"));
    }

    @Test
    public void aSiteIdThatIsNoNumberIsAnsweredWithASoapFault() throws Exception {
        // A non-numeric path value is rejected before any site lookup, as a SOAP fault that quotes
        // the value.
        String answer = post("x1", SERVICE_CHECK);
        assertTrue(answer, answer.contains("Fault"));
        assertTrue(answer, answer.contains("Invalid SiteId [x1] in URL."));
    }

    @Test
    public void aMalformedRequestIsAnsweredWithASoapFault() throws Exception {
        // The body is not well-formed XML, so the filter cannot take the envelope apart and
        // answers with a fault.
        String answer = post(siteId, "<ServiceCheckRequest");
        assertTrue(answer, answer.contains("Fault"));
    }

    /** As the web app does: SoapFilter in front of the JAX-RS resource, in the caller's transaction. */
    private static String post(Object site, String body) throws Exception {
        byte[] bytes = String.format(ENVELOPE, body).getBytes(StandardCharsets.UTF_8);
        final ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        HttpServletRequest request = mock(HttpServletRequest.class);
        // The stream reads from the in-memory bytes. isFinished becomes true once none are left,
        // and isReady is always true because nothing waits on I/O.
        when(request.getInputStream()).thenReturn(new ServletInputStream() {
            public int read() {
                return in.read();
            }

            public boolean isFinished() {
                return in.available() == 0;
            }

            public boolean isReady() {
                return true;
            }

            // Left empty: the filter reads synchronously, so no listener is ever called.
            public void setReadListener(ReadListener listener) {
            }
        });
        StringWriter written = new StringWriter();
        HttpServletResponse response = mock(HttpServletResponse.class);
        // The response text is collected in a StringWriter and returned by post.
        when(response.getWriter()).thenReturn(new PrintWriter(written));
        final String siteText = String.valueOf(site);
        // This lambda replaces JAX-RS routing: the filter's chain call goes straight to a new
        // CISService with the site text as the path parameter.
        FilterChain resource = (req, resp) -> new CISService().processMessage((HttpServletRequest) req,
                (HttpServletResponse) resp, siteText);
        // The filter and the service run inside one transaction, which is committed only after the
        // reply is written.
        Session session = begin();
        new SoapFilter().doFilter(request, response, resource);
        commit(session);
        return written.toString();
    }

    /**
     * The JTA transaction is begun first, then the thread's current Hibernate session and its own
     * transaction. commit undoes these in the reverse order.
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

    private static void inject(Object target, String name, Object value) throws Exception {
        // getDeclaredField looks only at the concrete class, so the field must be declared there
        // and not inherited.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
