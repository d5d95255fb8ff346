/*
 * Each test runs against a freshly created PostgreSQL schema and a local HTTP server, both built
 * in setUp. The schema holds one module with a View permission, an operator role granting it, an
 * active user holding that role, and an "epg" component whose base URL points at the local server.
 * Two beans are bound through HostNaming with the test's own entity manager injected. Everything
 * they write therefore stays inside the one transaction that tearDown rolls back before it drops
 * the schema. The principal on the security association decides which user the service acts for,
 * and tests replace it before they call.
 */
package com.sysavio.neptune.ui.componentmgr.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.xml.bind.JAXBContext;

import org.jboss.security.SecurityContextAssociation;
import org.jboss.security.SimplePrincipal;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.postgresql.ds.PGSimpleDataSource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.ericsson.cms.epgmgmt.service.EPGComponentService;
import com.ericsson.neptune.componentmgr.service.ComponentSynchronizer;
import com.ericsson.neptune.distributed.component.jaxb.ComponentType;
import com.ericsson.neptune.security.NeptunePrincipal;
import com.sun.net.httpserver.HttpServer;
import com.sysavio.neptune.authorization.service.AuthorizationService;
import com.sysavio.neptune.realm.persist.Component;
import com.sysavio.neptune.realm.persist.Module;
import com.sysavio.neptune.realm.persist.Permission;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.ui.portalpage.server.NeptuneRemoteServiceDispatcher;
import com.sysavio.neptune.widgettoolkit.client.menu.GroupMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.menu.URLMenuItem;

import stubs.jboss.HostNaming;

/**
 * Component registration job: the EPG component, registered with its base URL, serves its registration
 * (its own EPGComponentService) over HTTP; the portal's registration RPC service reads it and gives the
 * user the component's menu as far as the user's role permits; unregistering removes it.
 */
public class ComponentRegistrationJobTest {

	/**
	 * Schema every test creates and drops. It is both the connection's currentSchema and
	 * Hibernate's default schema, so all tables land only there.
	 */
	private static final String SCHEMA = "component_registration_job";

	/**
	 * Serves the component's registration on an ephemeral local port.
	 */
	private HttpServer epg;
	/**
	 * Authorization header of the last request the server received. It is volatile because the
	 * server's handler thread writes it and the test thread reads it.
	 */
	private volatile String authorization;
	private PGSimpleDataSource ds;
	/**
	 * Built over ds with schema creation. em then holds the single open transaction that the
	 * fixture rows and the injected beans share.
	 */
	private EntityManagerFactory emf;
	private EntityManager em;

	@Before
	public void setUp() throws Exception {
		// Computed before the server starts, so the handler only has to send fixed bytes.
		String registration = registrationXml();
		// Port 0 lets the system pick a free port, and the component URL below reads it back
		// through getAddress. A backlog of 0 means the system default.
		epg = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// This path is the component's base URL (ending in /epgmanager) plus
		// /components/epg/component. Only requests to it get the XML.
		epg.createContext("/epgmanager/components/epg/component", exchange -> {
			authorization = exchange.getRequestHeaders().getFirst("Authorization");
			byte[] body = registration.getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "application/xml");
			// The length passed is the byte count, not the character count, so the declared length
			// matches the UTF-8 body.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		epg.start();

		ds = new PGSimpleDataSource();
		ds.setUrl("jdbc:postgresql://127.0.0.1:5432/test?currentSchema=" + SCHEMA);
		ds.setUser("postgres");
		try (Connection con = ds.getConnection(); Statement st = con.createStatement()) {
			// Dropping first clears a schema that a failed earlier run may have left behind.
			st.execute("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
			st.execute("CREATE SCHEMA " + SCHEMA);
		}
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("javax.persistence.nonJtaDataSource", ds);
		props.put("hibernate.default_schema", SCHEMA);
		// a fresh schema: sequences of other schemas must not count as existing
		props.put("hibernate.hbm2ddl.auto", "create");
		emf = Persistence.createEntityManagerFactory("NeptuneRealm", props);
		em = emf.createEntityManager();
		// The transaction stays open for the whole test and is rolled back in tearDown, so nothing
		// is committed.
		em.getTransaction().begin();

		Module module = new Module("EPGManager", "EPG Manager", null);
		Permission view = new Permission("View", "View");
		module.addPermission(view);
		em.persist(module);
		// The role grants only View. A user without this role gets no URL items, as the last test
		// expects.
		Role operator = new Role("operator", "EPG operator", new HashSet<Permission>(Collections.singleton(view)));
		em.persist(operator);
		User alice = new User();
		alice.setUserName("alice");
		alice.setActive(true);
		alice.setRoles(new HashSet<Role>(Collections.singleton(operator)));
		em.persist(alice);
		// The base URL carries the server's actual port, so the registration fetch reaches the
		// handler above.
		em.persist(new Component("epg", "http://127.0.0.1:" + epg.getAddress().getPort() + "/epgmanager"));
		// Flushing writes the rows inside the open transaction, so the injected beans' queries on
		// the same entity manager see them.
		em.flush();

		HostNaming.install();
		// Each bean gets the test's entity manager through inject, so it reads and writes within
		// the uncommitted transaction.
		HostNaming.bind("cms/ComponentSynchronizer/local", inject(new ComponentSynchronizer()));
		HostNaming.bind("cms/AuthorizationService/local", inject(new AuthorizationService()));
		// Default caller for every test. Tests that need another principal set it themselves.
		SecurityContextAssociation.setPrincipal(new SimplePrincipal("alice"));
	}

	/**
	 * Produces the XML the server returns by calling EPGComponentService directly with context
	 * path /epg, which is the prefix the menu URLs in the tests carry. The response entity is
	 * marshalled as ComponentType.
	 */
	private static String registrationXml() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setContextPath("/epg");
		Object component = new EPGComponentService().getComponents(request, null).getEntity();
		StringWriter xml = new StringWriter();
		JAXBContext.newInstance(ComponentType.class).createMarshaller().marshal(component, xml);
		return xml.toString();
	}

	/**
	 * Sets the private field named em by reflection. getDeclaredField looks only at the bean's own
	 * class, so a bean that inherits em would throw NoSuchFieldException.
	 */
	private <T> T inject(T bean) throws Exception {
		Field field = bean.getClass().getDeclaredField("em");
		field.setAccessible(true);
		field.set(bean, em);
		return bean;
	}

	@After
	public void tearDown() throws Exception {
		// Cleared first so that a principal a test set does not carry over to the next test on the
		// same thread.
		SecurityContextAssociation.setPrincipal(null);
		HostNaming.unbind("cms/ComponentSynchronizer/local");
		HostNaming.unbind("cms/AuthorizationService/local");
		// Rolling back discards every row the test and the injected beans wrote.
		em.getTransaction().rollback();
		em.close();
		emf.close();
		// A delay of 0 stops the server at once, without waiting for open exchanges.
		epg.stop(0);
		// A separate connection is used because the factory is already closed.
		try (Connection con = ds.getConnection(); Statement st = con.createStatement()) {
			st.execute("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
		}
	}

	@Test
	public void registeredComponentGivesThePortalItsMenu() throws Exception {
		ComponentRegistrationDataServiceImpl service = new ComponentRegistrationDataServiceImpl();
		assertTrue(service.updateComponentRegistration("epg"));

		// One tab per registered component. The EPG group's second sub-panel is the provider
		// screen, whose URL is the /epg context path plus page and fragment.
		List<MenuItemBase> tabs = service.getComponentsTabMenu();
		assertEquals(1, tabs.size());
		GroupMenuItem epgMenu = (GroupMenuItem) tabs.get(0);
		assertEquals("EPG", epgMenu.getDisplayName());
		URLMenuItem provider = (URLMenuItem) epgMenu.getSubPanels().get(1);
		assertEquals("EPG Provider", provider.getDisplayName());
		assertEquals("/epg/EPGApplication.jsp#provider", provider.getUrl());
		assertTrue(service.getComponentsPortlets().isEmpty());

		// After unregistering, the tab menu is empty again within the same transaction.
		service.deleteComponentRegistration(Collections.singletonList("epg"));
		assertTrue(service.getComponentsTabMenu().isEmpty());
	}

	@Test
	public void registrationIsReadWithTheCallersToken() throws Exception {
		// A principal carrying a token. The server's handler records the Authorization header,
		// which must carry that token in Bearer form.
		NeptunePrincipal alice = new NeptunePrincipal("alice");
		alice.setToken("t0k3n");
		SecurityContextAssociation.setPrincipal(alice);
		assertTrue(new ComponentRegistrationDataServiceImpl().updateComponentRegistration("epg"));
		assertEquals("Bearer t0k3n", authorization);
	}

	@Test
	public void portalRpcCallReachesTheRegistrationService() throws Exception {
		NeptuneRemoteServiceDispatcher dispatcher = new NeptuneRemoteServiceDispatcher();
		// init runs the dispatcher's service loading, so the registration service must be listed
		// for ServiceLoader on the test class path.
		dispatcher.init(new MockServletConfig("neptuneRemoteServices"));

		// The request URI ends in the service's relative path, which is how the dispatcher picks
		// the service.
		MockHttpServletRequest call = new MockHttpServletRequest("POST",
				"/portal/portalpage/service/componentRegistrationDataService");
		call.setContentType("text/x-gwt-rpc; charset=utf-8");
		call.addHeader("X-GWT-Permutation", "0123456789ABCDEF");
		// GWT RPC payload: protocol version 7, flags 0, and a string table of four entries (module
		// base, policy name, service interface, method). These are followed by references 1 to 4
		// to those entries and a parameter count of 0.
		call.setContent(("7|0|4|http://localhost/portal/portalpage/|0123456789ABCDEF|"
				+ "com.sysavio.neptune.ui.componentmgr.client.ComponentRegistrationDataService|getComponentsTabMenu|"
				+ "1|2|3|4|0|").getBytes("UTF-8"));
		// the caller is the user the SSO filter put in the session
		SecurityContextAssociation.setPrincipal(null);
		// The principal was cleared just above, so this session attribute is the only source of
		// the caller. The dispatcher puts it on the security association for the call.
		call.getSession().setAttribute("neptune_sso_oauth2_principal", new NeptunePrincipal("alice"));
		MockHttpServletResponse response = new MockHttpServletResponse();
		// service runs the servlet's POST handling, which ends in processCall.
		dispatcher.service(call, response);

		String answer = response.getContentAsString();
		// A GWT RPC reply starts with //OK on success and //EX on a thrown exception.
		assertTrue(answer, answer.startsWith("//OK"));
		assertTrue(answer, answer.contains("EPG Provider"));
		assertTrue("alice's menu links the screen", answer.contains("/epg/EPGApplication.jsp#provider"));
	}

	@Test
	public void userWithoutThePermissionSeesOnlyEmptyGroups() throws Exception {
		// A principal whose name has no user row and therefore no role.
		SecurityContextAssociation.setPrincipal(new SimplePrincipal("mallory"));
		ComponentRegistrationDataServiceImpl service = new ComponentRegistrationDataServiceImpl();
		List<MenuItemBase> tabs = service.getComponentsTabMenu();
		GroupMenuItem epgMenu = (GroupMenuItem) tabs.get(0);
		// Only group items may remain, with no URL items, because this user holds no permission.
		for (MenuItemBase item : epgMenu.getSubPanels()) {
			assertTrue(item.getName(), item instanceof GroupMenuItem);
		}
	}
}
