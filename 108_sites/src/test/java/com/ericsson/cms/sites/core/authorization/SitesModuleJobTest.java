/*
 * Builds the NeptuneRealm persistence unit on a fresh PostgreSQL schema and lets Hibernate create
 * its tables. One entity manager is opened, and its transaction stays open for the whole test.
 * That entity manager is written into each bean's private em field, and the configuration service
 * and licence manager are bound in naming. ModuleSynchronizer.start then runs before ModuleManager
 * reads the Sites module back. Teardown rolls the transaction back, so nothing the synchronizer
 * wrote is kept, and it drops the schema.
 */
package com.ericsson.cms.sites.core.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.neptune.authorization.service.ModuleManager;
import com.sysavio.neptune.authorization.service.ModuleSynchronizer;
import com.sysavio.neptune.configuration.service.ConfigurationService;
import com.sysavio.neptune.realm.persist.Module;
import com.sysavio.neptune.realm.persist.Permission;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.After;
import org.junit.Test;
import org.postgresql.ds.PGSimpleDataSource;

import stubs.jboss.HostNaming;
import stubs.jboss.NeptuneLicenseManager;

/**
 * The Sites module: the start's module synchronizer registers the Sites module of
 * SitesModuleProvider (META-INF/services) with its seven permissions while the licence property
 * IsRCSOnly is off (the licence source refuses).
 */
public class SitesModuleJobTest {

    private static final String SCHEMA = "sites9d_modules";

    private PGSimpleDataSource ds;
    private EntityManagerFactory emf;
    private EntityManager em;

    @Test
    public void theSitesModuleIsRegisteredWithItsPermissions() throws Exception {
        // Resolved against the working directory and set before the ConfigurationService is built.
        System.setProperty(ConfigurationService.PRODUCT_DIR_PROPERTY, new File("product").getAbsolutePath());
        ds = new PGSimpleDataSource();
        // currentSchema makes the raw SQL connections work in the test schema;
        // hibernate.default_schema does the same for the entity manager.
        ds.setUrl("jdbc:postgresql://127.0.0.1:5432/test?currentSchema=" + SCHEMA);
        ds.setUser("postgres");
        // Dropped first so a schema left by an earlier failed run does not affect this one.
        sql("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE", "CREATE SCHEMA " + SCHEMA);
        Map<String, Object> props = new HashMap<String, Object>();
        // A non-JTA data source lets transactions be driven through em.getTransaction().
        props.put("javax.persistence.nonJtaDataSource", ds);
        props.put("hibernate.default_schema", SCHEMA);
        // create makes Hibernate build the tables when the factory is created.
        props.put("hibernate.hbm2ddl.auto", "create");
        emf = Persistence.createEntityManagerFactory("NeptuneRealm", props);
        em = emf.createEntityManager();
        // Begun before the synchronizer runs, so its writes go into this transaction and teardown
        // can undo them.
        em.getTransaction().begin();
        HostNaming.install();
        HostNaming.bind("cms/ConfigurationService/local", inject(new ConfigurationService()));
        HostNaming.bind("cms/LicenseManager/local", new NeptuneLicenseManager());

        inject(new ModuleSynchronizer()).start();

        Module sites = inject(new ModuleManager()).getModule("Sites");
        assertEquals("Sites", sites.getDisplayName());
        List<String> names = new ArrayList<String>();
        for (Permission p : sites.getPermissions()) {
            names.add(p.getName());
        }
        // containsAll together with a size of 7 means the list holds exactly these seven names and
        // no others.
        assertTrue(names.toString(), names.containsAll(Arrays.asList("View", "Create", "Modify", "Delete", "Target", "Distribute", "Export")));
        assertEquals(7, names.size());
    }

    @After
    public void tearDown() throws Exception {
        HostNaming.unbind("cms/ConfigurationService/local");
        HostNaming.unbind("cms/LicenseManager/local");
        // em stays null if the test failed before creating it, and then there is no transaction to
        // roll back.
        if (em != null) {
            em.getTransaction().rollback();
            em.close();
            emf.close();
        }
        sql("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
    }

    /**
     * getDeclaredField only finds a field declared by the bean's own class, not one inherited from
     * a superclass; otherwise it throws NoSuchFieldException.
     */
    private <T> T inject(T bean) throws Exception {
        Field field = bean.getClass().getDeclaredField("em");
        field.setAccessible(true);
        field.set(bean, em);
        return bean;
    }

    /**
     * Runs the statements in order on one connection and closes it afterwards.
     */
    private void sql(String... statements) throws Exception {
        try (Connection con = ds.getConnection(); Statement st = con.createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
        }
    }
}
