/*
 * Starts the test database and binds a configuration-service proxy that returns notification
 * settings of 7 days past and future, with a 100 ms processing delay. It registers a
 * partner-management proxy that finds no partners, plus a schedule search service. One test saves
 * an invalid pitch schedule and collects every validation code at once. The other commits a
 * schedule due tomorrow and starts a schedule notifier. It polls until a notification appears,
 * then reads the schedule back through the registered search service, so the save has to be
 * committed before the notifier starts.
 */
package com.sysavio.watchpoint.pmm.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.schedule.notify.AbstractNotificationGenerator;
import com.sysavio.watchpoint.pmm.schedule.notify.Notification;
import com.sysavio.watchpoint.pmm.schedule.notify.ScheduleNotifierService;
import com.sysavio.watchpoint.pmm.schedule.search.ScheduleSearchService;
import com.sysavio.watchpoint.pmm.title.PmmTestDb;
import com.sysavio.watchpoint.pmm.title.PmmTestNaming;
import com.sysavio.watchpoint.pmm.util.ServiceUtil;
import com.sysavio.watchpoint.pmm.util.validation.ValidationException;
import com.sysavio.watchpoint.pmm.util.validation.ValidationMessage;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A pitch schedule is refused with every reason at once (no distribution partner, unknown
 * source partner, date past); a pitch schedule due tomorrow and not approved gets its
 * notification from the schedule notifier (master of an embedded one-node cluster), which the
 * sites' partner screen reads with the month's pitch schedules.
 */
public class PitchScheduleJobTest {

    private static TransactionManager tm;

    @BeforeClass
    public static void setUp() throws Exception {
        // The product directory is set before the database starts so anything that reads it during
        // setup finds "product" under the working directory.
        System.setProperty("com.sysavio.cms.product.dir", new File("product").getAbsolutePath());
        PmmTestDb.start();
        tm = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
        // Hazelcast reads its XML through a JAXP transformer with XXE protection, which the Saxon
        // factory on the class path refuses; the JDK's accepts it.
        System.setProperty("javax.xml.transform.TransformerFactory",
            "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");
        // These settings are returned only for the progress UI settings group; the proxy answers
        // null to every other call.
        Map<String, String> settings = new HashMap<>();
        settings.put(AbstractNotificationGenerator.PROP_PAST, "7");
        settings.put(AbstractNotificationGenerator.PROP_FUTURE, "7");
        settings.put(AbstractNotificationGenerator.PROP_EVENTPROCESSDELAY, "100");
        PmmTestNaming.BINDINGS.put("java:global/cms/ConfigurationService/local", Proxy.newProxyInstance(
            IConfigurationService.class.getClassLoader(), new Class<?>[] {IConfigurationService.class},
            (proxy, method, args) -> AbstractNotificationGenerator.PROGRESS_UI_SETTINGS_GROUP.equals(args[0]) ? settings : null));
        // no partners are kept: every partner lookup finds none
        ServiceRegistry.getDefault().register("PartnerManagement", Proxy.newProxyInstance(
            IPartnerManagement.class.getClassLoader(), new Class<?>[] {IPartnerManagement.class}, (proxy, method, args) -> null));
        // Registered here so the second test can look it up by its IScheduleSearchService
        // interface.
        ServiceUtil.addService(new ScheduleSearchService());
    }

    @AfterClass
    public static void tearDown() {
        // Clears the transformer factory override so later test classes get the default factory
        // again.
        System.clearProperty("javax.xml.transform.TransformerFactory");
        PmmTestDb.stop();
    }

    @Test
    public void aPitchScheduleIsRefusedWithAllItsReasons() {
        // A context of -1, a null source partner and a pitch date of yesterday (now minus
        // 86,400,000 ms, one day) should each give one reason.
        DistributionSchedule ds = new DistributionSchedule(-1L, null, new Date(System.currentTimeMillis() - 86400000L));
        try {
            new DistSchedulePersistenceService().save(ds);
            fail("saved");
        } catch (ValidationException e) {
            List<String> codes = new ArrayList<>();
            for (ValidationMessage m : e.getMessages()) {
                codes.add(m.getCode());
            }
            // The list is compared in order, so the validator must report the codes in exactly
            // this sequence.
            assertEquals(Arrays.asList("CONTEXTID_REQUIRED", "NOSRCPARTNER", "PITCHDATE_PAST"), codes);
        }
    }

    @Test
    public void anUnapprovedPitchScheduleDueTomorrowIsNotified() throws Exception {
        // nanoTime gives a context that no other saved schedule shares, so the date-range search
        // below can expect exactly one hit.
        long context = System.nanoTime();
        // Tomorrow lies inside the 7-day future window set in setUp.
        DistributionSchedule ds = new DistributionSchedule(context, new Date(System.currentTimeMillis() + 86400000L));
        tm.begin();
        HibernateContext.getContext().getCurrentSession().save(ds);
        tm.commit();

        ScheduleNotifierService notifier = new ScheduleNotifierService();
        // The notifier is added only after the schedule is committed, so its first scan can
        // already see it.
        ServiceUtil.addService(notifier);
        try {
            Notification n = null;
            // Polls up to 300 times at 100 ms, giving about 30 seconds for the notifier to produce
            // a notification.
            for (int i = 0; i < 300 && n == null; i++) {
                Thread.sleep(100);
                n = notifier.getNotification(ds);
            }
            assertNotNull("no notification", n);
            assertTrue(n.getMessages().toString(), n.getMessages().get(0).contains("is not approved"));
            // The statistic counts every pitch schedule the notifier found, and other runs may
            // have left more in the schema, hence at least one.
            assertTrue(notifier.getScheduleStatistics().getPitchSchedule() >= 1);

            tm.begin();
            try {
                ScheduleSearchService search = (ScheduleSearchService) ServiceRegistry.getDefault()
                    .lookup(com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService.class);
                // The range from now to two days ahead includes tomorrow's pitch date, and the
                // unique context limits the result to this one schedule.
                assertEquals(1, search.getPitchSchedulesByDateRange(context, new Date(), new Date(System.currentTimeMillis() + 2 * 86400000L)).size());
            } finally {
                tm.commit();
            }
        } finally {
            // Removing the notifier in finally stops it even when an assertion fails, so it does
            // not run into later tests.
            ServiceUtil.removeService(notifier.getServiceName());
        }
    }
}
