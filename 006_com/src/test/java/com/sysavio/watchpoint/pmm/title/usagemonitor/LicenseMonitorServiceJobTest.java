/*
 * setUp selects the schema and starts the database with a mocked cluster. It binds a mocked
 * configuration service that returns the usage monitor preferences, registers a mocked index
 * service that answers 2 to every title count, and adds the content class service. The first test
 * seeds titles and progress rows, starts the monitor and polls it until it has counted. The second
 * test clears the audit tables, starts the audit and polls the database until four licence types
 * appear. Both tests share the schema and the LicenseMonitor singleton.
 */
package com.sysavio.watchpoint.pmm.title.usagemonitor;

import com.sysavio.watchpoint.pmm.title.LicenseAuditUsage;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import static org.junit.Assert.assertEquals;
import static org.mockito.Matchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ericsson.cms.search.IElasticSearchService;
import com.sysavio.content.contentclass.hibernate.ContentClassServiceHibernate;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.watchpoint.pmm.title.PmmTestDb;
import com.sysavio.watchpoint.pmm.title.PmmTestNaming;
import com.sysavio.watchpoint.pmm.util.ServiceUtil;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The licence usage monitor: ingested and distributed titles this month counted from PostgreSQL
 * (schema title5d_test), master and site titles from the index (a Mockito index service: 2 per
 * index), the maximums from the licence source, which refuses (0), so every level stays Good (0).
 * The cluster is mocked: no Hazelcast.
 */
public class LicenseMonitorServiceJobTest {

    @BeforeClass
    public static void setUp() throws Exception {
        // Set before PmmTestDb.start. The audit query in the second test names this schema
        // directly.
        System.setProperty("pmm.test.schema", "title5d_test");
        PmmTestDb.start();
        PmmTestDb.mockCluster();
        // These are the preferences the monitor reads under its configuration key: the refresh,
        // cleanup and audit timings, and the informational, warning and critical levels 70, 85 and
        // 95.
        Map<String, String> prefs = new HashMap<String, String>();
        prefs.put("cms.usagemonitor.refreshTime", "3600000");
        prefs.put("cms.usagemonitor.cleanupInterval", "3600");
        prefs.put("cms.usagemonitor.informational", "70");
        prefs.put("cms.usagemonitor.warning", "85");
        prefs.put("cms.usagemonitor.critical", "95");
        prefs.put("cms.usagemonitor.auditTime", "3600000");
        IConfigurationService config = mock(IConfigurationService.class);
        // Only this key is stubbed, and other keys get Mockito's default answer.
        when(config.getProperties("com.ericsson.cms.usagemonitor")).thenReturn(prefs);
        PmmTestNaming.BINDINGS.put("java:global/cms/ConfigurationService/local", config);
        IElasticSearchService index = mock(IElasticSearchService.class);
        // The any() matchers make every count call return 2, so the master count of 4 asserted
        // below is two such results added and the site count of 2 is one.
        when(index.getTitleCount(any(), any())).thenReturn(2L);
        // Registered by interface name so that the monitor's lookup finds the mock. tearDown
        // unregisters it under the same name.
        ServiceRegistry.getDefault().register(IElasticSearchService.class.getName(), index);
        ServiceUtil.addService(new ContentClassServiceHibernate());
    }

    @AfterClass
    public static void tearDown() {
        ServiceRegistry.getDefault().unregister(IElasticSearchService.class.getName());
        PmmTestDb.stop();
    }

    @Test
    public void usageIsCountedAndTheRefusedLicenceLeavesLevelsGood() throws Exception {
        // This clears rows from earlier runs so that the fixed ids can be inserted again. Progress
        // rows go first, since they point at these titles.
        PmmTestDb.sql("delete from pmm_progress where titleid between 9000001 and 9000003");
        PmmTestDb.sql("delete from pmm_title where id_ between 9000001 and 9000003");
        // Two titles are distributed now and one 40 days ago. Forty days always reaches back
        // before the start of the current month, so this month's distribution count is 2.
        PmmTestDb.sql("insert into pmm_title (id_, distributiondate) values (9000001, now()), (9000002, now()),"
            + " (9000003, now() - interval '40 days')");
        // One METADATA RECEIVED row is dated now and one 40 days back, so this month's ingest
        // count is 1.
        PmmTestDb.sql("insert into pmm_progress (id, titleid, name, timestamp_) values (9000001, 9000001,"
            + " 'METADATA RECEIVED', now()), (9000002, 9000003, 'METADATA RECEIVED', now() - interval '40 days')");

        // The counts appear only some time after start, which is why the test polls.
        new LicenseMonitorService().start();

        LicenseMonitor usage = LicenseMonitor.getInstance();
        // Waits up to 200 times 100 ms, about 20 s, until the ingest count is no longer zero.
        for (int i = 0; i < 200 && usage.getIngestTitleCount() == 0; i++) {
            Thread.sleep(100);
        }
        // The other counts are not polled on their own, so this short extra wait lets them settle.
        Thread.sleep(200);
        assertEquals(1, usage.getIngestTitleCount());
        assertEquals(2, usage.getDistributionTitleCount());
        assertEquals(4, usage.getMasterTitleCount());
        assertEquals(2, usage.getSiteTitleCount());
        // The refusing licence source yields a maximum of 0.
        assertEquals(0, usage.getMaxMasterTitleCount() + usage.getMaxIngestTitleCount());
        // A threshold of 0 is the Good level for every licence type.
        assertEquals(0, usage.getThresholdMasterTitleCount() + usage.getThresholdIngestTitleCount()
            + usage.getThresholdDistributionTitleCount());
    }

    /** The usage audit's first run stores the four licence types' counts, each with its hash in the audit trail. */
    @Test
    public void usageAuditStoresEachTypeWithItsTrail() throws Exception {
        // Both audit tables are emptied so that only this run's audit can satisfy the join below.
        PmmTestDb.sql("delete from pmm_license_audit_trail");
        PmmTestDb.sql("delete from pmm_license_usage_audit");
        new LicenseAuditUsage().start();
        // The connection goes directly to the local PostgreSQL and not through PmmTestDb, so the
        // query names the schema itself.
        try (Connection db = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
                Statement st = db.createStatement()) {
            // Counts the licence types that have both an audit trail row and a usage row with a
            // non-null value.
            String audited = "select count(distinct t.type) from title5d_test.pmm_license_audit_trail t"
                + " join title5d_test.pmm_license_usage_audit u on u.type = t.type and u.usage_value is not null";
            int types = 0;
            // Polls up to 100 times 100 ms, about 10 s, and stops as soon as all four types are
            // found.
            for (int i = 0; i < 100 && types < 4; i++) {
                Thread.sleep(100);
                try (ResultSet rows = st.executeQuery(audited)) {
                    rows.next();
                    types = rows.getInt(1);
                }
            }
            assertEquals(4, types);
        }
    }
}
