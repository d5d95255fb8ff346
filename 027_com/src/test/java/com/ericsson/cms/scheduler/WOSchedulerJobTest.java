/*
 * Wires the work-order scheduler into the HostNaming registry with Postgres, the Arjuna
 * transaction manager and a local HTTP server, then drives one work order from template lookup,
 * through the refused schedule call, to a fired callback. setUp must keep its order: the server's
 * port is known only after it is created, and it is needed for both workflow URLs. The data source
 * and transaction manager are bound before the Hibernate context is built from its JTA
 * configuration. Server handler threads record API request URIs in apiRequests and posted workflow
 * bodies in workOrders, and the test thread reads them. tearDown stops Quartz and the server and
 * drops the schema, so each run starts empty.
 */
package com.ericsson.cms.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.transaction.TransactionManager;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.postgresql.ds.PGSimpleDataSource;

import com.ericsson.cms.scheduler.authorization.SchedulerLicenseManager;
import com.ericsson.cms.scheduler.entities.Job;
import com.ericsson.cms.scheduler.entities.ScheduleRule;
import com.ericsson.cms.scheduler.entities.ScheduleRuleParameter;
import com.ericsson.cms.scheduler.entities.ScheduleRuleType;
import com.ericsson.cms.scheduler.entities.TemplateVariable;
import com.ericsson.cms.scheduler.entities.WOJob;
import com.ericsson.cms.scheduler.quartz.IQuartzScheduler;
import com.ericsson.cms.scheduler.quartz.QuartzCallback;
import com.ericsson.cms.scheduler.quartz.QuartzScheduler;
import com.sun.net.httpserver.HttpServer;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Context;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.workflow.api.API;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.util.ApplicationProperties;

import stubs.jboss.HostNaming;
import stubs.jboss.NeptuneLicenseManager;

/**
 * A work order schedule of a source partner (client found through
 * META-INF/services/com.ericsson.cms.scheduler.IWOSchedulerClient) saved through WOScheduler reaches
 * the scheduler's licence check, which the program's licence source refuses. Behind the check, the
 * schedule as WOScheduler stores it is run as Quartz runs it: WOSchedulerCallback starts the workflow
 * template with the mapped parameters (the partner's provider id, the execution date, a fixed value)
 * as a WPCL create message to the workflow server. The templates come from the workflow API (titleId templates
 * asked for with filter=titleId). Workflow server: a small HTTP server. Schema cm11b_wo.
 */
public class WOSchedulerJobTest {

    /**
     * Dropped and recreated in setUp and dropped again in tearDown, so no table or row in it
     * outlives a test.
     */
    private static final String SCHEMA = "cm11b_wo";

    /**
     * A copy-on-write list because the HTTP server's handler threads append to it while the test
     * thread reads it.
     */
    private final List<String> apiRequests = new CopyOnWriteArrayList<String>();
    /**
     * The callback posts from another thread, so the test waits on this queue with a timed poll
     * rather than reading a plain list.
     */
    private final BlockingQueue<String> workOrders = new LinkedBlockingQueue<String>();
    private PGSimpleDataSource ds;
    private QuartzScheduler quartz;
    private HttpServer workflow;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the operating system pick a free port, so parallel or repeated runs don't
        // collide, and backlog 0 asks for the system default.
        workflow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        workflow.createContext("/api", exchange -> {
            String uri = exchange.getRequestURI().toString();
            apiRequests.add(uri);
            // A plain substring test: any URI containing "id=3" gets the detail reply with three
            // variables, and every other /api request, such as the template list, gets only id and
            // name.
            String body = uri.contains("id=3")
                    ? "{\"total\":1,\"items\":[{\"id\":\"3\",\"name\":\"Ingest\",\"variables\":[{\"name\":\"providerId\",\"required\":false},"
                            + "{\"name\":\"titleId\",\"required\":true},{\"name\":\"mode\",\"required\":false}]}]}"
                    : "{\"total\":1,\"items\":[{\"id\":\"3\",\"name\":\"Ingest\"}]}";
            reply(exchange, body);
        });
        workflow.createContext("/workflow/services/AdaptorService", exchange -> {
            // Each POST body is queued whole, decoded as UTF-8, before the reply is sent.
            workOrders.add(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8));
            // Every post gets status 200 and the same envelope, whose body holds an empty
            // WFSMessage element.
            reply(exchange, "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                    + "<WFSMessage/></soapenv:Body></soapenv:Envelope>");
        });
        workflow.start();
        // Read only after start, so the port is the one actually bound.
        String base = "http://127.0.0.1:" + workflow.getAddress().getPort();
        System.setProperty(API.URL_PROPERTY, base + "/api");
        ApplicationProperties.getInstance().setProperty("Source.ConnectionString", base + "/workflow/services/AdaptorService");

        ds = new PGSimpleDataSource();
        ds.setUrl("jdbc:postgresql://127.0.0.1:5432/test");
        ds.setUser("postgres");
        // Runs before setCurrentSchema, on a connection with no current schema, so dropping and
        // recreating cm11b_wo works even when it holds tables from an earlier run.
        sql("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE", "CREATE SCHEMA " + SCHEMA);
        ds.setCurrentSchema(SCHEMA);
        // Set to the same schema as the data source, and cleared again in tearDown.
        System.setProperty("hibernate.default_schema", SCHEMA);
        HostNaming.install();
        HostNaming.bind("java:/neptune/datasource", ds);
        // Both property names are set to the same path so Arjuna keeps its transaction log under
        // target.
        System.setProperty("com.arjuna.ats.arjuna.objectstore.objectStoreDir", "target/tx-object-store");
        System.setProperty("ObjectStoreEnvironmentBean.objectStoreDir", "target/tx-object-store");
        HostNaming.bind("java:/TransactionManager", com.arjuna.ats.jta.TransactionManager.transactionManager());
        // Constructed only for its side effect of loading the JTA Hibernate configuration; the
        // helper object itself is not kept.
        new ApplicationContextHelper(new String[] { "com/sysavio/watchpoint/pmm/dao/hibernate/TitleMetadataManagerDB_JTA_Context.xml" });
        HibernateContext.getContext().closeContext();
        // Id 5 is the entity id the work order is associated with in the test.
        Partner partner = new Partner();
        partner.setId(5);
        partner.setName("Studio");
        partner.setType(PartnerType.SOURCE);
        partner.setProviderId("studio.com");
        Context context = new Context();
        context.setId(50);
        partner.setContext(context);
        // the signed-in user sees this source partner
        ServiceRegistry.getDefault().register("PartnerManagement", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IPartnerManagement.class }, (p, m, a) -> "getPartner".equals(m.getName()) ? partner
                        : Collections.singletonList(partner)));
        HostNaming.bind("cms/LicenseManager/local", new NeptuneLicenseManager());
        quartz = new QuartzScheduler();
        // No container runs here, so the licence manager is written straight into the private
        // field.
        inject(quartz, "schedulerLicenseManager", new SchedulerLicenseManager());
        // Wrapped by bean so each Quartz call outside a transaction runs in one of its own.
        HostNaming.bind("cms/QuartzScheduler/local", bean(IQuartzScheduler.class, quartz));
        // WOScheduler gets this proxy rather than the raw Scheduler, so its calls join the
        // transaction the outer WOScheduler proxy began.
        IScheduler scheduler = (IScheduler) bean(IScheduler.class, new Scheduler());
        HostNaming.bind("cms/Scheduler/local", scheduler);
        WOScheduler wo = new WOScheduler();
        inject(wo, "scheduler", scheduler);
        HostNaming.bind("cms/WOScheduler/local", bean(IWOScheduler.class, wo));
    }

    @After
    public void tearDown() throws Exception {
        // Quartz is stopped first, so no job fires against a stopped server or a dropped schema.
        quartz.stop();
        workflow.stop(0);
        System.clearProperty(API.URL_PROPERTY);
        // Unbinds every name bound in setUp.
        HostNaming.clear();
        HibernateContext.getContext().closeContext();
        System.clearProperty("hibernate.default_schema");
        sql("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
    }

    @Test
    public void scheduledWorkOrderStartsTheTemplateWithItsMappedParameters() throws Exception {
        IWOScheduler wo = (IWOScheduler) HostNaming.get("cms/WOScheduler/local");
        assertEquals(Arrays.asList("Ingest"), wo.getTemplates(true));
        // Checks the exact query string, count included, that getTemplates sent.
        assertTrue(apiRequests.toString(), apiRequests.contains("/api/templates?filter=titleId&count=100"));
        // titleId present: providerId is dropped, the required variable comes first
        List<TemplateVariable> vars = wo.getTemplateStartParamNames("Ingest", false);
        assertEquals(2, vars.size());
        assertEquals("titleId", vars.get(0).getName());

        // A LinkedHashMap keeps the mapping order. Values starting with $ are resolved when the
        // job runs, while "full" is sent as given.
        Map<String, String> mapping = new LinkedHashMap<String, String>();
        mapping.put("providerId", "$Partner.ProviderId");
        mapping.put("runDate", "$General.Job Execution Date");
        mapping.put("mode", "full");
        WOJob job = new WOJob();
        job.setName("Nightly ingest");
        // This rule is used only by the schedule call that the licence check refuses.
        job.setRule(tomorrow());
        job.setAssociatedEntityType("SOURCE");
        job.setAssociatedEntities(new HashSet<Long>(Arrays.asList(5L)));
        job.setTemplateName("Ingest");
        job.setPriority("_rules");
        job.setWoMappingParams(mapping);

        // The call goes through the transactional proxy, which rolls back its own transaction on
        // the failure.
        try {
            wo.schedule(job);
            fail("scheduled without a licence");
        } catch (RuntimeException e) {
            // The proxy rethrows the target's own RuntimeException, so the licence error is its
            // cause.
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof InvalidLicenseException);
        }

        // behind the check: the schedule as WOScheduler stores it, its trigger fired as Quartz fires it
        job.setRule(tomorrow());
        // The returned Job's generated id is what the callback is later run with.
        Job scheduled = storeBehindTheCheck(job);
        // Exactly one: the refused schedule left nothing behind after its rollback, so a count of
        // 2 would mean it had been stored.
        assertEquals(1, wo.getSchedulesByAssociatedEntity("SOURCE", 5L).size());
        // Runs the callback directly with the job id as a string and the current time instead of
        // waiting for tomorrow's trigger.
        new QuartzCallback().execute(String.valueOf(scheduled.getId()), new Date());
        // Returns null if nothing was posted within 30 seconds.
        String order = workOrders.poll(30, TimeUnit.SECONDS);
        assertNotNull("no work order was sent", order);
        assertTrue(order, order.contains("PM0111"));
        assertTrue(order, order.contains("Ingest"));
        assertTrue(order, order.contains("studio.com"));
        // The execution date is today's, because the callback was given new Date().
        assertTrue(order, order.contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        assertTrue(order, order.contains("full"));
    }

    /**
     * Behind the scheduler's licence check: the work-order schedule as WOScheduler.schedule stores it, its scheduler job
     * (the work order's rule, the client's association description) and then the work order with the job's id.
     */
    public static Job storeBehindTheCheck(WOJob job) throws Exception {
        // Copies name, rule and association from the work order onto a plain scheduler Job.
        Job scheduled = new Job();
        scheduled.setName(job.getName());
        scheduled.setRule(job.getRule());
        scheduled.setAssociatedEntityType(job.getAssociatedEntityType());
        scheduled.setAssociatedEntities(job.getAssociatedEntities());
        // Looks up the client registered for the associated entity type ("SOURCE" here), and
        // passes the ids as a list because the description method takes one.
        scheduled.setAssociationDescription(new WOScheduler().getClientByName(job.getAssociatedEntityType())
                .getAssociationDescription(new ArrayList<Long>(job.getAssociatedEntities())));
        scheduled.setCallbackClass(WOSchedulerCallback.class);
        scheduled.setActive(true);
        // Both saves run in one transaction, so either both rows are committed or neither is.
        TransactionManager tm = com.arjuna.ats.jta.TransactionManager.transactionManager();
        tm.begin();
        // Saved first so Hibernate assigns its id, which the work order then stores as its job id
        // before it is saved.
        HibernateContext.getContext().getCurrentSession().save(scheduled);
        job.setJobId(scheduled.getId());
        HibernateContext.getContext().getCurrentSession().save(job);
        tm.commit();
        return scheduled;
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The content length is the byte count of the UTF-8 body, not its character count, so
        // non-ASCII text is not cut short.
        exchange.sendResponseHeaders(200, bytes.length);
        // Closing the response stream completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void inject(Object target, String name, Object value) throws Exception {
        // Looks only at fields declared on the target's own class, so an inherited field throws
        // NoSuchFieldException.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** A rule that runs once, tomorrow at 10:30 am. */
    public static ScheduleRule tomorrow() {
        Calendar tomorrow = Calendar.getInstance();
        // Adds one calendar day to now. Only the date part is used, and the time of day is fixed
        // separately.
        tomorrow.add(Calendar.DATE, 1);
        ScheduleRule rule = new ScheduleRule();
        // An ON_DATE rule with parameter 1 as the yyyy-MM-dd date and parameter 2 as the time of
        // day.
        rule.setType(ScheduleRuleType.ON_DATE);
        rule.setParams(Arrays.asList(param(1, new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime())),
                param(2, "10:30 am")));
        return rule;
    }

    private static ScheduleRuleParameter param(int order, String value) {
        ScheduleRuleParameter p = new ScheduleRuleParameter();
        p.setOrder(order);
        p.setValue(value);
        return p;
    }

    /** The bean as the container binds it: a call joins the caller's transaction or runs in its own. */
    private Object bean(Class<?> view, final Object target) {
        final TransactionManager tm = com.arjuna.ats.jta.TransactionManager.transactionManager();
        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { view }, (p, m, a) -> {
            // True only when the calling thread has no transaction. Then the proxy begins, commits
            // and rolls back, and a nested call sees an active transaction and just joins it.
            boolean outer = tm.getStatus() == javax.transaction.Status.STATUS_NO_TRANSACTION;
            if (outer) {
                tm.begin();
            }
            try {
                // Reflection wraps any exception the target throws in InvocationTargetException,
                // which is handled below.
                Object result = m.invoke(target, a);
                if (outer) {
                    tm.commit();
                }
                return result;
            } catch (java.lang.reflect.InvocationTargetException e) {
                if (outer) {
                    tm.rollback();
                }
                // Unwraps the exception so callers see the target's own exception type, as the
                // licence assertion in the test needs.
                throw e.getCause();
            }
        });
    }

    private void sql(String... statements) throws Exception {
        // One statement runs every command in order, and both statement and connection are closed
        // afterwards.
        try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
            for (String st : statements) {
                s.execute(st);
            }
        }
    }
}
