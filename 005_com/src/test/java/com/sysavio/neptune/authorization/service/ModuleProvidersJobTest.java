package com.sysavio.neptune.authorization.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.postgresql.ds.PGSimpleDataSource;

import com.sysavio.neptune.configuration.service.ConfigurationService;
import com.sysavio.neptune.realm.persist.Module;
import com.sysavio.neptune.realm.persist.Permission;
import com.sysavio.neptune.realm.persist.Role;

import stubs.jboss.HostNaming;
import stubs.jboss.NeptuneLicenseManager;

/**
 * Module providers job: the start's module synchronizer registers the modules and permissions of the
 * providers in the build (the workflow's from its auth.xml), drops a permission its provider no longer gives
 * from the roles holding it, leaves out providers that give nothing (the EPG's without its module file) and
 * gives the administrator role every permission; the providers gated by a licence property (TSTV, contracts,
 * categories) give nothing, since the licence source refuses.
 */
public class ModuleProvidersJobTest {

	private static final String SCHEMA = "module_providers_job";

	private PGSimpleDataSource ds;
	private EntityManagerFactory emf;
	private EntityManager em;
	private Role operator;
	private Role administrator;

	@Before
	public void setUp() throws Exception {
		System.setProperty(ConfigurationService.PRODUCT_DIR_PROPERTY, new File("product").getAbsolutePath());
		ds = new PGSimpleDataSource();
		ds.setUrl("jdbc:postgresql://127.0.0.1:5432/test?currentSchema=" + SCHEMA);
		ds.setUser("postgres");
		try (Connection con = ds.getConnection(); Statement st = con.createStatement()) {
			st.execute("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
			st.execute("CREATE SCHEMA " + SCHEMA);
		}
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("javax.persistence.nonJtaDataSource", ds);
		props.put("hibernate.default_schema", SCHEMA);
		props.put("hibernate.hbm2ddl.auto", "create");
		emf = Persistence.createEntityManagerFactory("NeptuneRealm", props);
		em = emf.createEntityManager();
		em.getTransaction().begin();

		Module workflow = new Module("Workflow", "Workflow", null);
		Permission retired = new Permission("Retired", "Retired");
		workflow.addPermission(retired);
		em.persist(workflow);
		operator = new Role("operator", "Operators", new HashSet<Permission>(Collections.singleton(retired)));
		em.persist(operator);
		administrator = new Role("Administrator", "Administrators");
		administrator.setHidden(true);
		em.persist(administrator);
		em.flush();

		HostNaming.install();
		HostNaming.bind("cms/ConfigurationService/local", inject(new ConfigurationService()));
		HostNaming.bind("cms/LicenseManager/local", new NeptuneLicenseManager());
	}

	private <T> T inject(T bean) throws Exception {
		Field field = bean.getClass().getDeclaredField("em");
		field.setAccessible(true);
		field.set(bean, em);
		return bean;
	}

	@After
	public void tearDown() throws Exception {
		HostNaming.unbind("cms/ConfigurationService/local");
		HostNaming.unbind("cms/LicenseManager/local");
		em.getTransaction().rollback();
		em.close();
		emf.close();
		try (Connection con = ds.getConnection(); Statement st = con.createStatement()) {
			st.execute("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
		}
	}

	@Test
	public void providersRegisterTheirModulesAndPermissions() throws Exception {
		inject(new ModuleSynchronizer()).start();

		ModuleManager modules = inject(new ModuleManager());
		Module workflow = modules.getModule("Workflow");
		assertEquals(3, workflow.getPermissions().size());
		assertEquals("PerformTask", modules.getModule("UserTasks").getPermissions().get(0).getName());
		assertNull("EPG provider without its module file registers nothing", modules.getModule("EPGManager"));
		// the licence source refuses: the licence-gated providers stay off
		assertNull(modules.getModule("ConfigurationManagement"));
		assertNull(modules.getModule("RecordingManagement"));
		assertNull(modules.getModule("ContractManager"));
		assertNull(modules.getModule("CategoryManager"));

		em.refresh(operator);
		assertTrue("a permission no longer provided is taken from its roles", operator.getPermissions().isEmpty());
		// the hidden administrator role holds every permission the providers registered
		long all = em.createQuery("select count(p) from Permission p", Long.class).getSingleResult();
		assertEquals(all, administrator.getPermissions().size());
	}
}
