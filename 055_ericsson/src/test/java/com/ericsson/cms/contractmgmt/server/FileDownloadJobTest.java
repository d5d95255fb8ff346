package com.ericsson.cms.contractmgmt.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.postgresql.ds.PGSimpleDataSource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.ericsson.ejb.Contract;
import com.ericsson.ejb.ContractDocuments;
import com.ericsson.entitymanager.ContractDocumentsManager;
import com.ericsson.entitymanager.CopyHolderDocumentsManager;
import com.ericsson.entitymanager.DealDocumentsManager;
import com.ericsson.entitymanager.LicenseDocumentsManager;

import stubs.jboss.HostNaming;

/**
 * Job 3 (download): a contract's stored document comes back from the download servlet by its id and
 * type (1 = contract) as an attachment with its file name; an unknown id is a bad request.
 */
public class FileDownloadJobTest {

	private static final String SCHEMA = "issue11_documents";

	private PGSimpleDataSource dataSource;
	private EntityManagerFactory emf;
	private EntityManager em;

	@Before
	public void setUp() throws Exception {
		dataSource = new PGSimpleDataSource();
		dataSource.setUrl("jdbc:postgresql://127.0.0.1:5432/test?currentSchema=" + SCHEMA);
		dataSource.setUser("postgres");
		try (Connection con = dataSource.getConnection(); Statement st = con.createStatement()) {
			st.execute("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
			st.execute("CREATE SCHEMA " + SCHEMA);
		}
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("javax.persistence.nonJtaDataSource", dataSource);
		props.put("hibernate.default_schema", SCHEMA);
		props.put("hibernate.hbm2ddl.auto", "create");
		emf = Persistence.createEntityManagerFactory("ContractManagerRealm", props);
		em = emf.createEntityManager();
		em.getTransaction().begin();
		HostNaming.install();
		HostNaming.bind("cms/CopyHolderDocumentsManager/local", bean(new CopyHolderDocumentsManager()));
		HostNaming.bind("cms/ContractDocumentsManager/local", bean(new ContractDocumentsManager()));
		HostNaming.bind("cms/DealDocumentsManager/local", bean(new DealDocumentsManager()));
		HostNaming.bind("cms/LicenseDocumentsManager/local", bean(new LicenseDocumentsManager()));
	}

	@After
	public void tearDown() throws Exception {
		HostNaming.clear();
		em.getTransaction().rollback();
		em.close();
		emf.close();
		try (Connection con = dataSource.getConnection(); Statement st = con.createStatement()) {
			st.execute("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
		}
	}

	@Test
	public void storedDocumentIsDownloadedAndUnknownOneRefused() throws Exception {
		Contract contract = new Contract();
		contract.setName("Library");
		em.persist(contract);
		ContractDocuments document = new ContractDocuments();
		document.setContract(contract);
		document.setFileName("terms.txt");
		document.setFileBytes("signed terms".getBytes(StandardCharsets.UTF_8));
		em.persist(document);
		em.flush();
		FileDownloadServiceServlet servlet = new FileDownloadServiceServlet();

		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/portal/downloadFile");
		request.setParameter("docId", String.valueOf(document.getIdDocument()));
		request.setParameter("docType", "1");
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.doGet(request, response);
		assertEquals("attachment; filename=\"terms.txt\"", response.getHeader("Content-Disposition"));
		assertArrayEquals("signed terms".getBytes(StandardCharsets.UTF_8), response.getContentAsByteArray());

		MockHttpServletRequest unknown = new MockHttpServletRequest("GET", "/portal/downloadFile");
		unknown.setParameter("docId", "999999");
		unknown.setParameter("docType", "1");
		MockHttpServletResponse refused = new MockHttpServletResponse();
		servlet.doGet(unknown, refused);
		assertEquals(400, refused.getStatus());
	}

	private Object bean(Object bean) throws Exception {
		Field f = bean.getClass().getDeclaredField("entityManager");
		f.setAccessible(true);
		f.set(bean, em);
		return bean;
	}
}
