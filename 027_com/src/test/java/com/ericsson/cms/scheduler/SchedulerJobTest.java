/*
 * Tests the scheduler against PostgreSQL in a schema created fresh before each test and dropped
 * after it. setUp binds the data source, a JTA transaction manager and the licence manager, loads
 * the Hibernate context from its JTA configuration, and binds two beans wrapped by bean() so that
 * each call gets container-style transaction handling. The first test expects scheduling to fail
 * with an InvalidLicenseException cause. It then saves the job directly, fires QuartzCallback by
 * hand and reads the callback's report from the shared RUNS queue. The others check that an
 * ignored invalid update leaves the stored job unchanged, and that a SELF partner lists a future
 * execution of a job without entity type.
 */
package com.ericsson.cms.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.transaction.TransactionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.postgresql.ds.PGSimpleDataSource;

import com.ericsson.cms.scheduler.authorization.SchedulerLicenseManager;
import com.ericsson.cms.scheduler.entities.FutureExecution;
import com.ericsson.cms.scheduler.entities.Job;
import com.ericsson.cms.scheduler.entities.PastExecution;
import com.ericsson.cms.scheduler.entities.ScheduleRule;
import com.ericsson.cms.scheduler.entities.ScheduleRuleParameter;
import com.ericsson.cms.scheduler.entities.ScheduleRuleType;
import com.ericsson.cms.scheduler.quartz.IQuartzScheduler;
import com.ericsson.cms.scheduler.quartz.QuartzCallback;
import com.ericsson.cms.scheduler.quartz.QuartzScheduler;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.workflow.core.service.ServiceRegistry;

import stubs.jboss.HostNaming;
import stubs.jboss.NeptuneLicenseManager;

/**
 * A job saved through the Scheduler bean gets its Quartz trigger only behind the
 * scheduler's licence check (QuartzScheduler asks it in every call), which the program's licence
 * source refuses: the save is refused. Behind the check, the job as the bean stores
 * it is run as Quartz runs it when its trigger fires: QuartzCallback records the run and calls the
 * job's callback class. PMM session factory on PostgreSQL, schema cm3_scheduler.
 */
public class SchedulerJobTest {

    private static final String SCHEMA = "cm3_scheduler";
    /**
     * The job names only its callback's class, so the instance that runs is out of the test's
     * reach. Runs are reported through this static queue, which also lets the test wait with a
     * timeout.
     */
    private static final BlockingQueue<Object[]> RUNS = new LinkedBlockingQueue<Object[]>();

    /** The job's callback class, as a module names its own. */
    public static class RecordingCallback implements ISchedulerCallback {
        public void performAction(long jobId, String entityType, Set<Long> entities, String filterName, Date filterValue,
                Date scheduled, IRecoveryService recovery) {
            // Each run is recorded as job id, entity type and entity ids, in that order, which the
            // test checks by index.
            RUNS.add(new Object[] { jobId, entityType, entities });
        }
    }

    private PGSimpleDataSource ds;
    private QuartzScheduler quartz;

    @Before
    public void setUp() throws Exception {
        ds = new PGSimpleDataSource();
        ds.setUrl("jdbc:postgresql://127.0.0.1:5432/test");
        ds.setUser("postgres");
        // The drop and create run before the current schema is set, so they use the connection's
        // default schema; CASCADE removes any tables left from an earlier run.
        sql("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE", "CREATE SCHEMA " + SCHEMA);
        ds.setCurrentSchema(SCHEMA);
        // Hibernate's default schema is set to the same name, so its tables land in the fresh
        // schema; tearDown clears the property again.
        System.setProperty("hibernate.default_schema", SCHEMA);
        HostNaming.install();
        HostNaming.bind("java:/neptune/datasource", ds);
        System.setProperty("com.arjuna.ats.arjuna.objectstore.objectStoreDir", "target/tx-object-store");
        System.setProperty("ObjectStoreEnvironmentBean.objectStoreDir", "target/tx-object-store");
        HostNaming.bind("java:/TransactionManager", com.arjuna.ats.jta.TransactionManager.transactionManager());
        new ApplicationContextHelper(new String[] { "com/sysavio/watchpoint/pmm/dao/hibernate/TitleMetadataManagerDB_JTA_Context.xml" });
        HibernateContext.getContext().closeContext();
        // the signed-in user has no partners (jobs of sites are open to every user)
        ServiceRegistry.getDefault().register("PartnerManagement", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IPartnerManagement.class }, (p, m, a) -> Collections.emptyList()));
        HostNaming.bind("cms/LicenseManager/local", new NeptuneLicenseManager());
        quartz = new QuartzScheduler();
        Field f = QuartzScheduler.class.getDeclaredField("schedulerLicenseManager");
        f.setAccessible(true);
        // The licence manager goes straight into the private field, so QuartzScheduler's licence
        // check uses it, and with NeptuneLicenseManager bound that check refuses.
        f.set(quartz, new SchedulerLicenseManager());
        // Both beans are bound as proxies from bean(), so a scheduler call that reaches
        // QuartzScheduler joins the transaction the outer call started.
        HostNaming.bind("cms/QuartzScheduler/local", bean(IQuartzScheduler.class, quartz));
        HostNaming.bind("cms/Scheduler/local", bean(IScheduler.class, new Scheduler()));
    }

    @After
    public void tearDown() throws Exception {
        // Quartz is stopped first so no trigger fires while the names are cleared and the schema
        // is dropped.
        quartz.stop();
        HostNaming.clear();
        HibernateContext.getContext().closeContext();
        System.clearProperty("hibernate.default_schema");
        sql("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
    }

    @Test
    public void scheduledJobIsRefusedByTheLicenceAndItsRunCallsTheCallback() throws Exception {
        IScheduler scheduler = (IScheduler) HostNaming.get("cms/Scheduler/local");
        try {
            scheduler.schedule(job());
            fail("scheduled without a licence");
        } catch (RuntimeException e) {
            // The bean proxy rethrows what the scheduler threw, so the refusal arrives as a
            // RuntimeException whose cause is checked for the licence exception.
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof InvalidLicenseException);
        }

        // behind the check: the job as the bean stores it, its trigger fired as Quartz fires it
        Job job = job();
        job.setActive(true);
        TransactionManager tm = com.arjuna.ats.jta.TransactionManager.transactionManager();
        tm.begin();
        // The job is saved in a transaction of its own straight through the Hibernate session,
        // bypassing the Scheduler bean and its licence check.
        HibernateContext.getContext().getCurrentSession().save(job);
        tm.commit();
        // The trigger is fired as Quartz would fire it, with the job id as a string and the
        // current time.
        new QuartzCallback().execute(String.valueOf(job.getId()), new Date());
        // poll waits up to 10 seconds and returns null if no run arrived, which the next line
        // reports.
        Object[] run = RUNS.poll(10, TimeUnit.SECONDS);
        assertNotNull("the job did not run", run);
        assertEquals(job.getId(), run[0]);
        assertEquals("SITE", run[1]);
        // The entities reach the callback as job() stored them: the single id 5.
        assertEquals(Collections.singleton(5L), run[2]);
        List<PastExecution> past = scheduler.getPastExecutions(1);
        // Exactly one past execution must exist, the one recorded by QuartzCallback for this job.
        assertEquals(1, past.size());
        assertEquals(job.getId(), past.get(0).getJob().getId());
    }

    @Test
    public void ignoredInvalidUpdateLeavesTheStoredJobUnchanged() throws Exception {
        IScheduler scheduler = (IScheduler) HostNaming.get("cms/Scheduler/local");
        Job job = job();
        TransactionManager tm = com.arjuna.ats.jta.TransactionManager.transactionManager();
        tm.begin();
        HibernateContext.getContext().getCurrentSession().save(job);
        tm.commit();
        HibernateContext.getContext().closeContext();

        // the edit moves the job to yesterday, which is not a valid schedule, and asks for it to be ignored
        Job edit = job();
        // The edit carries the stored job's id, so schedule updates that job instead of adding
        // one.
        edit.setId(job.getId());
        edit.setName("Renamed export");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Parameter 1 is the date in yyyy-MM-dd form and parameter 2 the time, as job() builds
        // them; only the date moves, one day back.
        edit.getRule().getParam(1).setValue(new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()));
        edit.setIgnoreInvalidSchedule(true);
        // No exception is expected, because the edit asks for its invalid schedule to be ignored.
        scheduler.schedule(edit);
        HibernateContext.getContext().closeContext();

        tm.begin();
        // The job and its date parameter are both read while the transaction is still open.
        Job stored = scheduler.getInternal(job.getId());
        String storedDate = stored.getRule().getParam(1).getValue();
        tm.commit();
        // The stored name must still be Catalogue export, so the rename was not saved either.
        assertEquals("Catalogue export", stored.getName());
        assertEquals(job.getRule().getParam(1).getValue(), storedDate);
    }

    /** A user with a SELF partner lists the future executions of the active jobs, one of them without an entity type. */
    @Test
    public void aSelfPartnersUserListsTheFutureExecutionsOfAJobWithoutEntityType() throws Exception {
        Partner self = new Partner();
        self.setType(PartnerType.SELF);
        // This registration replaces the one from setUp, so only this test's user has a partner,
        // of type SELF.
        ServiceRegistry.getDefault().register("PartnerManagement", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IPartnerManagement.class }, (p, m, a) -> Collections.singletonList(self)));
        // the Quartz side as it answers for a licensed scheduler: one fire time in the window
        Date fire = new Date(System.currentTimeMillis() + 3600000L);
        // This rebinding replaces the wrapped QuartzScheduler; every method of the proxy returns
        // the one-element list.
        HostNaming.bind("cms/QuartzScheduler/local", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IQuartzScheduler.class }, (p, m, a) -> Collections.singletonList(fire)));
        Job job = job();
        job.setAssociatedEntityType(null);
        job.setActive(true);
        TransactionManager tm = com.arjuna.ats.jta.TransactionManager.transactionManager();
        tm.begin();
        HibernateContext.getContext().getCurrentSession().save(job);
        tm.commit();
        HibernateContext.getContext().closeContext();

        // The bean is looked up again after the rebinding.
        List<FutureExecution> executions = ((IScheduler) HostNaming.get("cms/Scheduler/local")).getFutureExecutions(24);
        assertEquals(1, executions.size());
        // The listed execution carries exactly the fire time the proxy returned.
        assertEquals(fire, executions.get(0).getExecutionTime());
    }

    private static Job job() {
        // Using tomorrow keeps the ON_DATE schedule in the future on whatever day the test runs.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        ScheduleRule rule = new ScheduleRule();
        rule.setType(ScheduleRuleType.ON_DATE);
        // The parameters are ordered 1 for the date and 2 for the time, 10:30 am, and the tests
        // read the date back as parameter 1.
        rule.setParams(Arrays.asList(param(1, new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime())), param(2, "10:30 am")));
        Job job = new Job();
        job.setName("Catalogue export");
        job.setRule(rule);
        job.setAssociatedEntityType("SITE");
        // The site entity 5 is what the callback must receive in the first test.
        job.setAssociatedEntities(new HashSet<Long>(Arrays.asList(5L)));
        job.setCallbackClass(RecordingCallback.class);
        return job;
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
            // A call that finds no transaction starts one and commits or rolls it back itself. A
            // call made inside a caller's transaction leaves both to the caller. For example,
            // scheduler.schedule called bare begins a transaction, and its own call to the Quartz
            // bean joins it.
            boolean outer = tm.getStatus() == javax.transaction.Status.STATUS_NO_TRANSACTION;
            if (outer) {
                tm.begin();
            }
            try {
                Object result = m.invoke(target, a);
                if (outer) {
                    tm.commit();
                }
                return result;
            } catch (java.lang.reflect.InvocationTargetException e) {
                if (outer) {
                    tm.rollback();
                }
                throw e.getCause();
            }
        });
    }

    private void sql(String... statements) throws Exception {
        // All statements run in order on one connection, and try-with-resources closes the
        // statement and the connection even when one of them fails.
        try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
            for (String st : statements) {
                s.execute(st);
            }
        }
    }
}
