package com.ericsson.cms.screens;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jetty.server.Server;
import org.postgresql.ds.PGSimpleDataSource;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import com.ericsson.cms.categorymgmt.server.CategoryScreenJobTest;
import com.ericsson.cms.categorymgmt.service.ICategoryManagerLocal;
import com.ericsson.cms.me.manager.MEManagerJobTest;
import com.ericsson.cms.me.plugin.ua.UATitleIndex;
import com.ericsson.cms.me.service.IMEManagerLocal;
import com.ericsson.cms.me.service.dto.SubscriptionProfile;
import com.ericsson.cms.scheduler.WOSchedulerJobTest;
import com.ericsson.cms.scheduler.authorization.SchedulerLicenseManager;
import com.ericsson.cms.scheduler.entities.WOJob;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.configuration.service.ConfigurationService;
import com.sysavio.neptune.ui.portalpage.server.NeptuneRemoteServiceDispatcher;

import stubs.jboss.HostNaming;

/**
 * The category, metadata enhancement, scheduler and tools screens served from behind their modules'
 * licence checks: the beans as the job tests join them (scheduler and work-order scheduler of
 * WOSchedulerJobTest, category beans of CategoryScreenJobTest, MEManager with the UA plug-in of
 * MEManagerJobTest), a signed-in user holding the modules' permissions (the portal's authorization
 * service), and on Jetty on localhost the web app's files (target/classes/web) with the portal's RPC
 * servlet on /portal/*. Data: categories Movies/Action, Movies/Drama and Series with the custom fields
 * Genre and Rating, a subscription
 * profile "UA HD" whose search of title T1 found two matches (request "wo-screens", a conflict),
 * a work-order schedule "Nightly ingest". Run with the test class path: ScreensServer [port], then
 * open http://127.0.0.1:port/portal/cmsscreens.html#CategoryManager.View (or #Content.Enhancement,
 * #MetadataDeconflict.wo-screens, #Scheduler.Schedules, # for the tools portlet).
 */
public final class ScreensServer {

	static final Set<String> ROLES = new HashSet<String>(Arrays.asList("CategoryManager_View",
			"CategoryManager_Modify", "MetadataEnhancement_View", "MetadataEnhancement_Create", "MetadataEnhancement_Modify", "MetadataEnhancement_Delete", "Scheduler_View",
			"Scheduler_Modify", "Tools_View"));

	public static void main(String[] args) throws Exception {
		// first the ME test's program (the host and the title services), whose beans the modules' set-ups below replace
		MEManagerJobTest.deploy();
		IMEManagerLocal me = (IMEManagerLocal) HostNaming.get("cms/MEManager/local");
		Method profile = MEManagerJobTest.class.getDeclaredMethod("profile", String.class, String.class);
		profile.setAccessible(true);
		me.saveSubscriptionProfile((SubscriptionProfile) profile.invoke(null, "UA HD", "HD"));
		me.saveSubscriptionProfile((SubscriptionProfile) profile.invoke(null, "UA SD", "SD"));
		Field index = MEManagerJobTest.class.getDeclaredField("index");
		index.setAccessible(true);
		me.searchEnhancement(Collections.singleton(me.getSubscriptionProfile("UA HD").getId()),
				((UATitleIndex) index.get(null)).get(1), "wo-screens");
		// the title index of the ME test points the product folder at its own: back to the program's
		System.setProperty("com.sysavio.cms.product.dir", new File("product").getAbsolutePath());
		WOSchedulerJobTest schedules = new WOSchedulerJobTest();
		schedules.setUp();
		// the scheduler's licence check refuses a save: the schedule stored as WOScheduler stores it behind the check
		WOSchedulerJobTest.storeBehindTheCheck(workOrderJob());
		HostNaming.bind("cms/SchedulerLicenseManager/local", new SchedulerLicenseManager());
		HostNaming.bind("cms/ConfigurationService/local", new ConfigurationService());

		new CategoryScreenJobTest().setUp();
		ICategoryManagerLocal categories = (ICategoryManagerLocal) HostNaming.get("cms/CategoryManager/local");
		for (String path : new String[] { "Movies/Action", "Movies/Drama", "Series" }) {
			categories.createCategory(path, false);
		}
		// the categories' field schema: a section of custom fields (genre, rating) under the root field
		PGSimpleDataSource db = new PGSimpleDataSource();
		db.setUrl("jdbc:postgresql://127.0.0.1:5432/test?currentSchema=cm3_category_screen");
		db.setUser("postgres");
		try (Connection c = db.getConnection(); Statement st = c.createStatement()) {
			String insert = "INSERT INTO CAT_FIELD_SCHEMA (ID, NAME, DATA_TYPE, DISPLAY_TYPE, FIELD_TYPE, IS_ENABLED, IS_UNIQUE,"
					+ " MIN_OCC, MAX_OCC, MAX_LEN, PARENT_FIELD_ID, DISPLAY_ORDER) VALUES ";
			st.execute(insert + "(0, 'ROOT', 'Set', 'Section', 'Custom', 'T', 'F', 1, 1, NULL, 0, 0)");
			st.execute(insert + "(1, 'Custom Fields', 'Set', 'Section', 'Custom', 'T', 'F', 1, 1, NULL, 0, 1)");
			st.execute(insert + "(2, 'Genre', 'String', 'Text', 'Custom', 'T', 'F', 0, 1, 64, 1, 1)");
			st.execute(insert + "(3, 'Rating', 'Integer', 'Text', 'Custom', 'T', 'F', 0, 1, 3, 1, 2)");
		}


		// the signed-in user and the permissions the portal gives that user
		HostNaming.bind("cms/AuthorizationService/local", Proxy.newProxyInstance(ScreensServer.class.getClassLoader(),
				new Class<?>[] { IAuthorizationService.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getAuthorizedRoles":
						return ROLES;
					case "getUserName":
						return "screens";
					case "isAuthorized":
						return ROLES.contains(a[0]);
					default:
						return null;
					}
				}));

		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		context.setResourceBase(new File("target/classes/web").getAbsolutePath());
		context.addServlet(NeptuneRemoteServiceDispatcher.class, "/portal/*").setInitOrder(1);
		context.addServlet(new ServletHolder("default", DefaultServlet.class), "/");
		Server jetty = new Server();
		ServerConnector connector = new ServerConnector(jetty);
		connector.setHost("127.0.0.1");
		connector.setPort(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
		jetty.addConnector(connector);
		jetty.setHandler(context);
		jetty.start();
		System.out.println("Screens on http://127.0.0.1:" + connector.getLocalPort() + "/portal/cmsscreens.html");
		jetty.join();
	}

	private static WOJob workOrderJob() {
		Map<String, String> mapping = new LinkedHashMap<String, String>();
		mapping.put("providerId", "$Partner.ProviderId");
		WOJob job = new WOJob();
		job.setName("Nightly ingest");
		job.setRule(WOSchedulerJobTest.tomorrow());
		job.setAssociatedEntityType("SOURCE");
		job.setAssociatedEntities(new HashSet<Long>(Arrays.asList(5L)));
		job.setTemplateName("Ingest");
		job.setPriority("_rules");
		job.setWoMappingParams(mapping);
		return job;
	}
}
