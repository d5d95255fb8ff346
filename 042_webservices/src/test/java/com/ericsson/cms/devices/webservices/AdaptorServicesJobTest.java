/*
 * Posts workflow messages to the adaptor services hosted by DeviceServicesHost and checks each
 * answer's type and values. setUp runs once for all tests. It recreates the cis_test schema, binds
 * under their lookup names the managers the handlers use, and wraps a SiteManager so each call
 * runs in a transaction. It then saves one distribution site and starts a local HTTP receiver that
 * collects what the rule engine reports. Each test scripts the Mockito answers it needs, and the
 * class-wide fields keep their stubs and recorded calls across tests.
 */
package com.ericsson.cms.devices.webservices;

import static com.ericsson.cms.devices.webservices.DeviceServicesHost.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyLong;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ericsson.cms.categorymgmt.service.ICategoryManager;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.me.service.IMEManager;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.ISiteTitleManager;
import com.ericsson.cms.sites.core.ISitesCacheService;
import com.ericsson.cms.sites.core.SiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.monitoring.plugins.IStatusPluginManager;
import com.ericsson.ejb.License;
import com.ericsson.rules.contract.LicensingRuleImpl;
import com.ericsson.rules.fieldprovider.metadataenhancement.SubscriptionProfileProvider;
import com.ericsson.service.ICMLicenseProxyService;
import com.sun.net.httpserver.HttpServer;
import com.sysavio.cms.rules.service.EventHandlerJob;
import com.sysavio.cms.rules.service.RuleExecutionHandler;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.cms.rules.customrules.CustomValidationRule;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.marvin.udt.TreCustomRule;
import com.sysavio.marvin.udt.TreCustomRuleParameter;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.TreRule;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.marvin.udt.TreStandardRule;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.jboss.HostNaming;
import stubs.jboss.HostTransactionManager;

/**
 * A workflow message posted to the offer, category, contract, rule engine,
 * metadata enhancement and site-sync services (web.xml's Axis servlet, server-config.wsdd, each
 * service's WEB-INF handler mapping) reaches the handler its UID maps to. The title, category,
 * licence and ME beans the handlers call are stand-ins here (they are tested in their own parts);
 * the rule engine's asynchronous normalisation runs on the program's EventHandlerJob and rules
 * engine and reports to the workflow's response address (a receiver on a local port); the site
 * sync updates a distribution site through the site manager (PostgreSQL, schema cis_test).
 */
public class AdaptorServicesJobTest {

    /**
     * One transaction manager serves all three users: it is bound as java:/TransactionManager for
     * the program and also used by begin, commit and the SiteManager proxy, so all of them see the
     * same current transaction.
     */
    private static final HostTransactionManager TM = new HostTransactionManager();
    /**
     * Bodies that the /workflow receiver gets, in arrival order; a LinkedBlockingQueue lets the
     * test thread wait in poll for what the receiver's thread adds.
     */
    private static final LinkedBlockingQueue<String> workflowServer = new LinkedBlockingQueue<String>();
    /**
     * Created once and never reset, so stubs and recorded calls carry over from one test to the
     * next.
     */
    private static final ITitleManager titles = mock(ITitleManager.class);
    private static final ISiteTitleManager siteTitles = mock(ISiteTitleManager.class);
    private static final ICategoryManager categories = mock(ICategoryManager.class);
    private static final ICMLicenseProxyService licences = mock(ICMLicenseProxyService.class);
    private static final IMEManager me = mock(IMEManager.class);
    private static final IRuleManager rules = mock(IRuleManager.class);

    /**
     * Receiver for the rule engine's reports, on a port the system picks.
     */
    private static HttpServer wfs;
    private static DeviceServicesHost host;
    /**
     * Id the database assigned to the site saved in setUp; the site sync test loads the site by
     * it.
     */
    private static int siteId;

    @BeforeClass
    public static void setUp() throws Exception {
        // Console logging, WARN and above only.
        BasicConfigurator.configure();
        Logger.getRootLogger().setLevel(Level.WARN);
        // Drops and recreates cis_test so every run starts from an empty schema; cascade also
        // removes whatever a previous run left in it.
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
                Statement s = c.createStatement()) {
            s.execute("drop schema if exists cis_test cascade");
            s.execute("create schema cis_test");
        }
        // Loads the test application context from cis-test-context.xml before any Hibernate
        // session is opened below.
        new ApplicationContextHelper(new String[] { "com/ericsson/cms/services/CIS/cis-test-context.xml" });
        // HostNaming is installed before any bind; every name is bound before the host is created
        // at the end of setUp.
        HostNaming.install();
        HostNaming.bind("java:/TransactionManager", TM);
        HostNaming.bind("cms/TitleManagerProxy/local", titles);
        HostNaming.bind("cms/SiteTitleManager/local", siteTitles);
        HostNaming.bind("cms/CategoryManager/local", categories);
        HostNaming.bind("cms/CMLicenseManager/local", licences);
        HostNaming.bind("cms/MEManager/local", me);
        HostNaming.bind("cms/RuleManagerImpl/local", rules);
        // The rule execution handler, the event handler job and the licensing rule are the
        // program's own classes, created here and working with the scripted managers bound above.
        HostNaming.bind("cms/EventHandler/local", new RuleExecutionHandler());
        HostNaming.bind("cms/EventHandlerJob/local", new EventHandlerJob());
        HostNaming.bind("cms/LicensingRuleImpl/local", new LicensingRuleImpl());
        HostNaming.bind("cms/StatusPluginManager/local", mock(IStatusPluginManager.class));

        // The bean is created with new, so nothing fills its private cacheService field;
        // reflection sets it before the bean is used.
        final SiteManager bean = new SiteManager();
        Field cache = SiteManager.class.getDeclaredField("cacheService");
        cache.setAccessible(true);
        cache.set(bean, mock(ISitesCacheService.class));
        // Every ISiteManager call through this proxy runs inside a transaction. It joins the
        // caller's JTA and Hibernate transactions when they are active, opens its own otherwise,
        // and commits only what it opened.
        ISiteManager siteManager = (ISiteManager) Proxy.newProxyInstance(AdaptorServicesJobTest.class.getClassLoader(),
                new Class<?>[] { ISiteManager.class }, (proxy, method, args) -> {
                    // in the caller's transaction if it has one (the handler's @Transactional), else in its own
                    boolean ownCall = TM.getTransaction() == null;
                    if (ownCall) {
                        TM.begin();
                    }
                    Session session = HibernateContext.getContext().getCurrentSession();
                    // The Hibernate transaction is checked on its own, since a JTA transaction can
                    // be active while the session has not begun one.
                    boolean own = !session.getTransaction().isActive();
                    if (own) {
                        session.beginTransaction();
                    }
                    try {
                        return method.invoke(bean, args);
                    } catch (InvocationTargetException e) {
                        // Unwraps the reflection wrapper so the handler sees the exception
                        // SiteManager itself threw.
                        throw e.getCause();
                    } finally {
                        // Commits in the reverse order of opening: the session's transaction
                        // first, then the JTA one.
                        if (own) {
                            session.getTransaction().commit();
                        }
                        if (ownCall) {
                            TM.commit();
                        }
                    }
                });
        HostNaming.bind("cms/SiteManager/local", siteManager);
        // The site is saved straight through Hibernate, outside the proxy, with format ADI 1.1;
        // the sync test later expects ADI 3.0.
        Session session = begin();
        DistributionSite headend = new DistributionSite();
        headend.setName("Headend 12");
        headend.setActive(true);
        headend.setMetadataFormat("ADI 1.1");
        session.save(headend);
        commit(session);
        // The id is read after commit.
        siteId = headend.getId();

        // Port 0 lets the system choose a free port; the rule engine test reads the chosen one
        // through getAddress().
        wfs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        wfs.createContext("/workflow", exchange -> {
            // The whole request body is queued as UTF-8 text for the test to poll.
            workflowServer.add(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8));
            // Every post is answered with an empty SOAP envelope and status 200.
            // sendResponseHeaders gets the exact byte count, so the body goes out with a fixed
            // length rather than chunked.
            byte[] answer = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body/></soapenv:Envelope>"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        wfs.start();
        // Created last, after every binding and the receiver exist.
        host = new DeviceServicesHost();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // Stops the services before the receiver; the 0 stops the receiver without waiting for
        // open exchanges.
        host.stop();
        wfs.stop(0);
    }

    /** Whether all titles an offer references are on the site (046's form, 01OF11). */
    @Test
    public void offersAnswerWhetherAllReferencedTitlesAreOnTheSite() throws Exception {
        // Offer 900 references titles 901 and 902, and only 1 of those 2 is counted on site 3, so
        // isAllRefTitleTargeted must be "false".
        when(titles.getReferencedTitleIdsFromOffer(900L)).thenReturn(Arrays.asList(901L, 902L));
        when(siteTitles.getTargetedTitlesCount(Arrays.asList(901L, 902L), 3)).thenReturn(1L);
        WorkflowMessage request = request("01OF11");
        request.putValue("offerTitleId", "900");
        request.putValue("siteId", "3");
        WorkflowMessage answer = host.post(request, "OfferMgmtAdaptorService");
        assertEquals(answer.getValue("error-message"), WorkflowMessage.MessageType.ack, answer.getType());
        assertEquals("false", answer.getValue("isAllRefTitleTargeted"));

        // The same request with a negative offer id; only the NACK type is checked.
        request.putValue("offerTitleId", "-4");
        answer = host.post(request, "OfferMgmtAdaptorService");
        assertEquals(WorkflowMessage.MessageType.nack, answer.getType());
    }

    /** A title's category package is disassociated; an id that is no number is refused. */
    @Test
    public void categoriesDisassociateATitle() throws Exception {
        WorkflowMessage request = request("01CA02");
        // The text "77" must reach the category manager as the long 77.
        request.putValue("categoryTitleId", "77");
        WorkflowMessage answer = host.post(request, "CategoryMgmtAdaptorService");
        assertEquals(answer.getValue("error-message"), WorkflowMessage.MessageType.ack, answer.getType());
        verify(categories).disassociateCategoryPackage(77L);

        // A value that does not parse as a number gives a NACK whose message contains "numeric".
        request.putValue("categoryTitleId", "x77");
        answer = host.post(request, "CategoryMgmtAdaptorService");
        assertEquals(WorkflowMessage.MessageType.nack, answer.getType());
        assertTrue(answer.getValue("error-message"), answer.getValue("error-message").contains("numeric"));
    }

    /** A title is associated with a licence; no licence associated is a NACK. */
    @Test
    public void contractsAssociateATitleWithALicence() throws Exception {
        // Only licence 5 with title 77 is stubbed. For licence 6 the unstubbed call returns null,
        // Mockito's default, and that request must be answered with the NACK checked below.
        when(licences.associateTitle(5L, 77L)).thenReturn(mock(License.class));
        WorkflowMessage request = request("01CO02");
        request.putValue("titleId", "77");
        request.putValue("licenseId", "5");
        WorkflowMessage answer = host.post(request, "ContractMgmtAdaptorService");
        assertEquals(answer.getValue("error-message"), WorkflowMessage.MessageType.ack, answer.getType());

        request.putValue("licenseId", "6");
        answer = host.post(request, "ContractMgmtAdaptorService");
        assertEquals(WorkflowMessage.MessageType.nack, answer.getType());
        assertEquals("No Contract/License could be associated with the Title.", answer.getValue("error-message"));
    }

    /**
     * The licences for a title are those whose licensing rule set (LICENSING package, the
     * licence in its rule's "licenseId" parameter) holds for the title, as far as they are active.
     */
    @Test
    public void contractsFindTheLicencesWhoseRuleMatchesTheTitle() throws Exception {
        // Two licensing rule sets: 61 pairs partner 7 with licence 41, and 62 pairs partner 8 with
        // licence 42. Title 66 has partner 7, so PartnerIs holds only for set 61. Licence 41 is
        // then the only candidate, getActiveLicenses keeps it, and the answer is [41].
        when(rules.getRuleSetsByPackage(TrePackage.LICENSING))
                .thenReturn(Arrays.asList(licensingRuleSet(61, "7", "41"), licensingRuleSet(62, "8", "42")));
        Title title = new Title();
        title.setId(66L);
        title.setPartnerId(7L);
        when(titles.get(66L)).thenReturn(title);
        when(licences.getActiveLicenses(Collections.singletonList(41L))).thenReturn(Collections.singletonList(41L));

        WorkflowMessage request = request("01CO01");
        request.putValue("titleId", "66");
        WorkflowMessage answer = host.post(request, "ContractMgmtAdaptorService");
        assertEquals(answer.getValue("error-message"), WorkflowMessage.MessageType.ack, answer.getType());
        assertEquals("[41]", String.valueOf(answer.getParameterValue("licenseIdList")));
        // Looks up licence 42 through a new LicensingRuleImpl and expects the name of rule set 62,
        // the only set whose licenseId parameter is "42".
        assertEquals("Partner 8", new LicensingRuleImpl().getLicensingRule(42L).getRuleName());
    }

    /**
     * Builds a LICENSING rule set with one custom rule of class PartnerIs; both parameters are
     * strings, and PartnerIs compares them as strings.
     */
    private static TreRuleSet licensingRuleSet(int id, String partnerId, String licenseId) {
        TreCustomRule rule = new TreCustomRule();
        rule.setClassName(PartnerIs.class.getName());
        rule.setParameters(Arrays.asList(parameter("partnerId", partnerId), parameter("licenseId", licenseId)));
        TreRuleSet ruleSet = new TreRuleSet();
        ruleSet.setRuleSetId(id);
        ruleSet.setRuleName("Partner " + partnerId);
        ruleSet.setTpackage(new TrePackage(TrePackage.LICENSING));
        ruleSet.setRules(new ArrayList<TreRule>(Collections.singletonList(rule)));
        return ruleSet;
    }

    private static TreCustomRuleParameter parameter(String name, String value) {
        TreCustomRuleParameter p = new TreCustomRuleParameter();
        p.setName(name);
        p.setValue(value);
        return p;
    }

    /** A licensing rule's criteria: the title is the partner's. */
    public static class PartnerIs implements CustomValidationRule {
        public String getName(Locale locale) {
            return "Partner is";
        }

        /**
         * Declares no parameters; the test's rule sets supply theirs directly.
         */
        public List<CustomRuleParameter> getParameters(Locale locale) {
            return Collections.emptyList();
        }

        /**
         * Holds when the title's partner id as text equals the partnerId parameter: partner 7
         * gives "7", which matches set 61's "7" and not set 62's "8".
         */
        public boolean evalulteCriteria(Map<String, Object> parameters, Title title) {
            return String.valueOf(title.getPartnerId()).equals(parameters.get("partnerId"));
        }
    }

    /**
     * An asynchronous normalisation is acknowledged with its correlation id; the
     * EventHandlerJob runs the rule set on the title, stores it, and the workflow server hears
     * task-complete under that id. ME: a work order's enhancement request is deleted.
     */
    @Test
    public void ruleEngineNormalisesAsynchronouslyAndMEDeletesARequest() throws Exception {
        // An empty NORMALIZATION set, so the test checks that the title is stored and the run
        // reported, not any rule's effect.
        TreRuleSet ruleSet = new TreRuleSet();
        ruleSet.setRuleSetId(31);
        ruleSet.setRuleName("Normalise titles");
        ruleSet.setTpackage(new TrePackage(TrePackage.NORMALIZATION));
        ruleSet.setRules(new ArrayList<TreRule>());
        when(rules.getRuleSets(Collections.singletonList(31))).thenReturn(Collections.singletonList(ruleSet));
        Title title = new Title();
        title.setId(88L);
        when(titles.get(88L)).thenReturn(title);

        WorkflowMessage request = request("01RE02");
        // Reports are sent to the /workflow receiver on the port it was given in setUp.
        request.setResponseDestination(new HTTPDevice("http://127.0.0.1:" + wfs.getAddress().getPort() + "/workflow"));
        request.putValue("ruleSetId", "31");
        request.putValue("titleIds", "88");
        WorkflowMessage answer = host.post(request, "RuleEngineAdaptorService");
        assertEquals(answer.getValue("error-message"), WorkflowMessage.MessageType.ack, answer.getType());
        // The correlation id comes back in the acknowledgement, before the job has run; the same
        // id must show up later in the report.
        assertEquals("wfswo-7", answer.getValue("correlationId"));

        // Waits up to 30 seconds for the job's report; when none arrives poll gives null, and the
        // failure message reads "null".
        String progress = workflowServer.poll(30, TimeUnit.SECONDS);
        assertTrue(String.valueOf(progress), progress != null && progress.contains("task-complete"));
        assertTrue(progress, progress.contains("wfswo-7"));
        // timeout(5000) lets the check wait up to 5 seconds for the update call made on the job's
        // thread.
        verify(titles, timeout(5000)).update(eq(title), any(ITitleActionSource.class));

        // A 01ME02 request with no values set; the ME manager must then get deleteRequest("wo-7").
        answer = host.post(request("01ME02"), "MetadataEnhancementAdaptorService");
        assertEquals(answer.getValue("error-message"), WorkflowMessage.MessageType.ack, answer.getType());
        verify(me).deleteRequest("wo-7");
    }

    /**
     * The subscription profiles a master title's ingest uses are those its event's enabled
     * rule sets name by an enhancement condition (the program's SubscriptionProfileProvider); the
     * ingest question about a site title is refused.
     */
    @Test
    public void ruleEngineAnswersTheProfilesOfAnIngest() throws Exception {
        // Bound in this test only, before the request is posted, and it stays bound for any test
        // that runs later.
        HostNaming.bind("cms/SubscriptionProfileProvider/local", new SubscriptionProfileProvider());
        TreStandardRule rule = new TreStandardRule();
        // The condition is an ENHANCEMENT predicate whose second argument, 4711, is the profile id
        // the answer must list.
        rule.setConditions(new ExpValue(new PredicateRightValue("Genre", "4711", FieldType.ENHANCEMENT,
                Arrays.asList("v"), LogicalOperator.EQUAL, false)));
        TreRuleSet ruleSet = new TreRuleSet();
        ruleSet.setRuleName("Enhance genre");
        ruleSet.setEnabled(true);
        ruleSet.setRules(new ArrayList<TreRule>(Collections.<TreRule>singletonList(rule)));
        // This enabled rule set is returned for the NORMALIZATION package and the INGESTED event.
        when(rules.getRuleSetsByPackAndEvnt(TrePackage.NORMALIZATION, "INGESTED")).thenReturn(Collections.singletonList(ruleSet));
        Title master = new Title();
        Title siteTitle = new Title();
        // Title 62 has an original id and so counts as a site title; title 60 has none and is the
        // master.
        siteTitle.setOriginalId(61L);
        // Every title id is reported as active.
        when(titles.isActive(anyLong())).thenReturn(true);
        when(titles.get(60L)).thenReturn(master);
        when(titles.get(62L)).thenReturn(siteTitle);

        WorkflowMessage request = request("01RE04");
        request.putValue("titleId", "60");
        WorkflowMessage answer = host.post(request, "RuleEngineAdaptorService");
        assertEquals(answer.getValue("error-message"), WorkflowMessage.MessageType.ack, answer.getType());
        assertEquals("[4711]", String.valueOf(answer.getValue("profileIds")));

        request.putValue("titleId", "62");
        answer = host.post(request, "RuleEngineAdaptorService");
        assertEquals(WorkflowMessage.MessageType.nack, answer.getType());
        assertEquals("The title[62] must be a master title.", answer.getValue("error-message"));
    }

    /** A site sync of an existing distribution site updates it. */
    @Test
    public void siteSyncUpdatesTheDistributionSite() throws Exception {
        // The site saved in setUp is named "Headend 12", has format ADI 1.1 and has no
        // description; the request carries the same name with a new format and description.
        WorkflowMessage request = request("01SS01");
        request.putValue("distributionSiteExtId", "HE12");
        request.putValue("distributionSiteName", "Headend 12");
        request.putValue("distributionSiteDescription", "synced");
        request.putValue("distributionSiteLookupKeys", "MOVIE,POSTER");
        request.putValue("distributionSiteMetaDataFormat", "ADI 3.0");
        request.putValue("distributionSiteConfiguration", "default");
        request.putValue("distributionSiteAlertDelayPeriod", "15");
        WorkflowMessage answer = host.post(request, "SiteSyncAdaptorService");
        assertEquals(answer.getValue("error-message"), WorkflowMessage.MessageType.ack, answer.getType());

        // Read in a new transaction: the values are copied out before commit and checked after it.
        Session session = begin();
        DistributionSite site = session.get(DistributionSite.class, siteId);
        String format = site.getMetadataFormat();
        String description = site.getDescription();
        commit(session);
        assertEquals("ADI 3.0", format);
        assertEquals("synced", description);
    }

    /**
     * Opens the JTA transaction first, then the current session's own transaction; commit closes
     * them in the reverse order.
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
}
