package com.ericsson.cms.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
import com.ericsson.cms.scheduler.quartz.QuartzScheduler;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.workflow.core.service.ServiceRegistry;

import stubs.jboss.HostNaming;

/**
 * Job 12: a job saved through the Scheduler bean gets its Quartz trigger (its next run is listed),
 * and "run now" fires it through Quartz once the scheduler has started (a minute after start, as
 * on the server): QuartzCallback records the run and calls the job's callback class.
 * PMM session factory on PostgreSQL, schema cm3_scheduler.
 */
public class SchedulerJobTest {

    private static final String SCHEMA = "cm3_scheduler";
    private static final BlockingQueue<Object[]> RUNS = new LinkedBlockingQueue<Object[]>();

    /** The job's callback class, as a module names its own. */
    public static class RecordingCallback implements ISchedulerCallback {
        public void performAction(long jobId, String entityType, Set<Long> entities, String filterName, Date filterValue,
                Date scheduled, IRecoveryService recovery) {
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
        sql("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE", "CREATE SCHEMA " + SCHEMA);
        ds.setCurrentSchema(SCHEMA);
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
        // a licence granting the scheduler, as a licence file would
        HostNaming.bind("cms/LicenseManager/local", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ILicenseManager.class }, (p, m, a) -> "SchedulerLicense".equals(a[0]) ? "true" : null));
        quartz = new QuartzScheduler();
        Field f = QuartzScheduler.class.getDeclaredField("schedulerLicenseManager");
        f.setAccessible(true);
        f.set(quartz, new SchedulerLicenseManager());
        HostNaming.bind("cms/QuartzScheduler/local", bean(IQuartzScheduler.class, quartz));
        HostNaming.bind("cms/Scheduler/local", bean(IScheduler.class, new Scheduler()));
        quartz.start();
    }

    @After
    public void tearDown() throws Exception {
        quartz.stop();
        HostNaming.clear();
        HibernateContext.getContext().closeContext();
        System.clearProperty("hibernate.default_schema");
        sql("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
    }

    @Test
    public void scheduledJobRunsItsCallbackThroughQuartz() throws Exception {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime());
        ScheduleRule rule = new ScheduleRule();
        rule.setType(ScheduleRuleType.ON_DATE);
        rule.setParams(Arrays.asList(param(1, day), param(2, "10:30 am")));
        Job job = new Job();
        job.setName("Catalogue export");
        job.setRule(rule);
        job.setAssociatedEntityType("SITE");
        job.setAssociatedEntities(new HashSet<Long>(Arrays.asList(5L)));
        job.setCallbackClass(RecordingCallback.class);
        IScheduler scheduler = (IScheduler) HostNaming.get("cms/Scheduler/local");

        long id = scheduler.schedule(job).getId();

        List<FutureExecution> next = scheduler.getFutureExecutions(48);
        assertEquals(1, next.size());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd h:mm a").parse(day + " 10:30 am"), next.get(0).getExecutionTime());

        scheduler.runNow(id);
        Object[] run = RUNS.poll(150, TimeUnit.SECONDS);
        assertNotNull("the job did not run", run);
        assertEquals(id, run[0]);
        assertEquals("SITE", run[1]);
        assertEquals(Collections.singleton(5L), run[2]);
        List<PastExecution> past = scheduler.getPastExecutions(1);
        assertEquals(1, past.size());
        assertEquals(Long.valueOf(id), past.get(0).getJob().getId());
        assertTrue(past.get(0).isEnabled());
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
        try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
            for (String st : statements) {
                s.execute(st);
            }
        }
    }
}
