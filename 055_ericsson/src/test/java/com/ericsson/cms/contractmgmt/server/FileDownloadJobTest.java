/*
 * Runs the download servlet against a real persistence unit. Documents persisted inside an open
 * transaction are looked up through the document managers the servlet finds by name. Each manager
 * has the test's entity manager injected, so the servlet sees rows that were never committed.
 * Rolling back in tearDown removes them. The second test checks that serving a download leaves a
 * same-named file in the working directory unchanged.
 */
package com.ericsson.cms.contractmgmt.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.ericsson.ejb.Contract;
import com.ericsson.ejb.ContractDocuments;
import com.ericsson.entitymanager.ContractDocumentsManager;
import com.ericsson.entitymanager.CopyHolderDocumentsManager;
import com.ericsson.entitymanager.DealDocumentsManager;
import com.ericsson.entitymanager.LicenseDocumentsManager;

import stubs.jboss.HostNaming;
import stubs.jboss.TestUnit;

/**
 * Download: a contract's stored document comes back from the download servlet by its id and
 * type (1 = contract) as an attachment with its file name; an unknown id is a bad request.
 */
public class FileDownloadJobTest {

	private static final String SCHEMA = "contract_documents_test";

	private TestUnit unit;
	private EntityManagerFactory emf;
	private EntityManager em;

	@Before
	public void setUp() throws Exception {
		// A persistence unit is started on its own schema for each test. The transaction begun
		// next stays open until tearDown rolls it back.
		unit = TestUnit.start("ContractManagerRealm", SCHEMA);
		emf = unit.emf();
		em = emf.createEntityManager();
		em.getTransaction().begin();
		// The servlet looks up the four document managers under these names. Each manager gets the
		// same entity manager, so it reads this test's uncommitted rows.
		HostNaming.install();
		HostNaming.bind("cms/CopyHolderDocumentsManager/local", bean(new CopyHolderDocumentsManager()));
		HostNaming.bind("cms/ContractDocumentsManager/local", bean(new ContractDocumentsManager()));
		HostNaming.bind("cms/DealDocumentsManager/local", bean(new DealDocumentsManager()));
		HostNaming.bind("cms/LicenseDocumentsManager/local", bean(new LicenseDocumentsManager()));
	}

	@After
	public void tearDown() throws Exception {
		// Naming is cleared first. The rollback must run while the entity manager is open, and
		// before the unit stops.
		HostNaming.clear();
		em.getTransaction().rollback();
		em.close();
		unit.stop();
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
		// Flushing runs the inserts before the id is read and before the servlet queries, so the
		// lookup finds the row.
		em.flush();
		FileDownloadServiceServlet servlet = new FileDownloadServiceServlet();

		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/portal/downloadFile");
		request.setParameter("docId", String.valueOf(document.getIdDocument()));
		request.setParameter("docType", "1");
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.doGet(request, response);
		// The header is compared exactly, quotes included.
		assertEquals("attachment; filename=\"terms.txt\"", response.getHeader("Content-Disposition"));
		assertArrayEquals("signed terms".getBytes(StandardCharsets.UTF_8), response.getContentAsByteArray());

		MockHttpServletRequest unknown = new MockHttpServletRequest("GET", "/portal/downloadFile");
		// No row in this test's data has this id, so the servlet refuses the request with 400.
		unknown.setParameter("docId", "999999");
		unknown.setParameter("docType", "1");
		MockHttpServletResponse refused = new MockHttpServletResponse();
		servlet.doGet(unknown, refused);
		assertEquals(400, refused.getStatus());
	}

	@Test
	public void downloadLeavesAFileOfTheSameNameAsItWas() throws Exception {
		// a file in the server's working directory that bears the stored document's name
		File existing = new File("cm11-download-notes.txt");
		// This file has the stored document's name and sits in the directory the servlet runs in.
		// The download must serve the stored bytes without replacing or removing this file.
		Files.write(existing.toPath(), "other notes".getBytes(StandardCharsets.UTF_8));
		try {
			Contract contract = new Contract();
			contract.setName("Library");
			em.persist(contract);
			ContractDocuments document = new ContractDocuments();
			document.setContract(contract);
			document.setFileName(existing.getName());
			document.setFileBytes("signed terms".getBytes(StandardCharsets.UTF_8));
			em.persist(document);
			em.flush();

			MockHttpServletRequest request = new MockHttpServletRequest("GET", "/portal/downloadFile");
			request.setParameter("docId", String.valueOf(document.getIdDocument()));
			request.setParameter("docType", "1");
			MockHttpServletResponse response = new MockHttpServletResponse();
			new FileDownloadServiceServlet().doGet(request, response);

			assertArrayEquals("signed terms".getBytes(StandardCharsets.UTF_8), response.getContentAsByteArray());
			// The file must still exist afterward, with its own content, not the downloaded bytes.
			assertTrue(existing.exists());
			assertArrayEquals("other notes".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(existing.toPath()));
		} finally {
			// The file is deleted in finally so a failed assertion does not leave it behind for
			// later runs.
			existing.delete();
		}
	}

	/**
	 * The test's entity manager is injected into the bean's private entityManager field, which a
	 * container would otherwise fill. getDeclaredField looks only at the bean's own class, so a
	 * field inherited from a superclass would throw NoSuchFieldException.
	 */
	private Object bean(Object bean) throws Exception {
		Field f = bean.getClass().getDeclaredField("entityManager");
		f.setAccessible(true);
		f.set(bean, em);
		return bean;
	}
}
