package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.sql.Connection;
import java.sql.Statement;

import javax.naming.Context;

import org.postgresql.ds.PGSimpleDataSource;

/**
 * Test setup of the PMM session factory (TitleMetadataManagerDB_JTA_Context.xml) over the
 * machine's PostgreSQL, schema pmm_test (or the pmm.test.schema property), with Narayana at java:/TransactionManager.
 */
public final class PmmTestDb {

    private static final String SCHEMA = System.getProperty("pmm.test.schema", "pmm_test");
    private static boolean started;
    private static ApplicationContextHelper helper;
    private static String previousNaming;

    private static final String CONTEXT = "com/sysavio/watchpoint/pmm/dao/hibernate/TitleMetadataManagerDB_JTA_Context.xml";

    private PmmTestDb() {
    }

    public static synchronized void start() throws Exception {
        previousNaming = System.setProperty(Context.INITIAL_CONTEXT_FACTORY, PmmTestNaming.class.getName());
        if (started) {
            if (ApplicationContextHelper.getInstance() != helper) {
                // another test's context took over: make this one current again
                helper = new ApplicationContextHelper(new String[] {"MetadataBeansContext.xml", CONTEXT});
                HibernateContext.getContext().closeContext();
            }
            return;
        }
        System.setProperty("ObjectStoreEnvironmentBean.objectStoreDir", "target/tx-object-store");
        System.setProperty("com.arjuna.ats.arjuna.objectstore.objectStoreDir", "target/tx-object-store");
        System.setProperty("hibernate.default_schema", SCHEMA);
        System.setProperty("hibernate.dialect", stubs.jboss.SchemaSequencesDialect.class.getName());
        PGSimpleDataSource ds = new PGSimpleDataSource();
        ds.setUrl("jdbc:postgresql://127.0.0.1:5432/test");
        ds.setUser("postgres");
        try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
            s.execute("create schema if not exists " + SCHEMA);
        }
        ds.setCurrentSchema(SCHEMA);
        PmmTestNaming.BINDINGS.put("java:/neptune/datasource", ds);
        PmmTestNaming.BINDINGS.put("java:/TransactionManager", com.arjuna.ats.jta.TransactionManager.transactionManager());
        PmmTestNaming.BINDINGS.put("UserTransaction", com.arjuna.ats.jta.UserTransaction.userTransaction());
        // the host's licence manager and category manager, which the category persist callback looks up (the
        // licence manager refuses: no licence here, so the category manager is not called)
        PmmTestNaming.BINDINGS.put("java:global/cms/LicenseManager/local", new stubs.jboss.NeptuneLicenseManager());
        PmmTestNaming.BINDINGS.put("java:global/cms/CategoryManager/local",
            org.mockito.Mockito.mock(com.ericsson.cms.categorymgmt.service.ICategoryManager.class));
        helper = new ApplicationContextHelper(new String[] {"MetadataBeansContext.xml", CONTEXT});
        HibernateContext.getContext().closeContext();
        started = true;
    }

    /** Lets other tests' contexts and naming take over after a test class. */
    public static synchronized void stop() {
        HibernateContext.getContext().closeContext();
        if (previousNaming == null) {
            System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
        } else {
            System.setProperty(Context.INITIAL_CONTEXT_FACTORY, previousNaming);
        }
    }

    /**
     * Puts a Mockito cluster service (not master) where Cluster keeps the one for the product's
     * cluster.properties, so code that asks for the cluster starts no Hazelcast member.
     */
    @SuppressWarnings("unchecked")
    public static void mockCluster() throws Exception {
        if (System.getProperty("com.sysavio.cms.product.dir") == null) {
            System.setProperty("com.sysavio.cms.product.dir", new java.io.File("target").getAbsolutePath());
        }
        java.lang.reflect.Field services = com.ericsson.cms.neptune.cluster.Cluster.class.getDeclaredField("services");
        services.setAccessible(true);
        com.ericsson.cms.neptune.cluster.service.IClusterService cluster =
            org.mockito.Mockito.mock(com.ericsson.cms.neptune.cluster.service.IClusterService.class);
        com.hazelcast.core.Member member = org.mockito.Mockito.mock(com.hazelcast.core.Member.class);
        org.mockito.Mockito.when(cluster.getLocalMember()).thenReturn(member);
        org.mockito.Mockito.when(member.getAddress()).thenReturn(new com.hazelcast.nio.Address("localhost", 5701));
        ((java.util.Map<String, Object>) services.get(null)).putIfAbsent(
            new java.io.File(com.ericsson.neptune.clustermgmt.service.ClusterConstant.CLUSTER_CONFIG_PATH).toString(), cluster);
    }

    /** Runs SQL in the test schema. */
    public static void sql(String sql) throws Exception {
        PGSimpleDataSource ds = (PGSimpleDataSource) PmmTestNaming.BINDINGS.get("java:/neptune/datasource");
        try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
            s.execute(sql);
        }
    }
}
