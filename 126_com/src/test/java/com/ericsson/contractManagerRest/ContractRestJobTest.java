/*
 * Each test starts the unit and an EntityManager with an open transaction, wires entity manager
 * beans by setting their fields reflectively, binds them under cms/.../local names in HostNaming,
 * and drives RESTEasy's mock dispatcher with in-memory requests. tearDown clears the names, rolls
 * back and stops the unit, so nothing stored in one test is seen in the next.
 */
package com.ericsson.contractManagerRest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;

import org.jboss.resteasy.core.Dispatcher;
import org.jboss.resteasy.mock.MockDispatcherFactory;
import org.jboss.resteasy.mock.MockHttpRequest;
import org.jboss.resteasy.mock.MockHttpResponse;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ericsson.ejb.Contract;
import com.ericsson.ejb.ContractType;
import com.ericsson.ejb.CopyHolderDocuments;
import com.ericsson.ejb.CopyrightHolder;
import com.ericsson.entitymanager.AuditManager;
import com.ericsson.entitymanager.ContractManager;
import com.ericsson.entitymanager.CopyHolderContactsManager;
import com.ericsson.entitymanager.CopyHolderDocumentsManager;
import com.ericsson.entitymanager.CopyrightHolderManager;
import com.ericsson.entitymanager.FieldManager;
import com.ericsson.service.IContractDocumentsManager;
import com.ericsson.service.IDealDocumentsManager;
import com.ericsson.service.ILicenseDocumentsManager;
import com.sysavio.neptune.authorization.service.IAuthorizationService;

import stubs.jboss.HostNaming;
import stubs.jboss.TestUnit;

/**
 * The contract REST API, handed to RESTEasy as the host hands it its JAX-RS classes, reads a
 * contract stored through the 012 beans (unit ContractManagerRealm, own schema) by its path; an
 * unknown id is not found.
 */
public class ContractRestJobTest {

	private static final String SCHEMA = "contract_rest_test";

	private TestUnit unit;
	private EntityManager em;
	private Dispatcher dispatcher;

	@Before
	public void setUp() throws Exception {
		unit = TestUnit.start("ContractManagerRealm", SCHEMA);
		em = unit.emf().createEntityManager();
		em.getTransaction().begin();
		ContractManager contracts = new ContractManager();
		inject(contracts, "entityManager", em);
		// install comes before any bind; the bean carries the test's EntityManager, so calls
		// through that name see rows persisted in the test's uncommitted transaction.
		HostNaming.install();
		HostNaming.bind("cms/ContractManager/local", contracts);
		dispatcher = MockDispatcherFactory.createDispatcher();
		// RESTEasy builds a per-request resource anew for every request, so beans bound later in a
		// test are in place for the requests after.
		dispatcher.getRegistry().addPerRequestResource(ContractManagerResourceBean.class);
	}

	@After
	public void tearDown() throws Exception {
		// Names are cleared first so no binding outlives the test, then the transaction is rolled
		// back before the EntityManager is closed.
		HostNaming.clear();
		em.getTransaction().rollback();
		em.close();
		unit.stop();
	}

	@Test
	public void storedContractIsReadByItsPathAndAnUnknownOneIsNotFound() throws Exception {
		CopyrightHolder holder = new CopyrightHolder();
		holder.setName("Studio A");
		em.persist(holder);
		ContractType type = new ContractType();
		type.setType("Output deal");
		em.persist(type);
		Contract contract = new Contract();
		contract.setName("Summer titles");
		contract.setExternalId("C-1");
		contract.setCopyrightHolder(holder);
		contract.setContractType(type);
		Date now = new Date();
		contract.setCreationDate(now);
		contract.setEffectiveDate(now);
		// 30L keeps the product long: 30 * 24 * 3600 * 1000 is 2,592,000,000 ms, more than int's
		// 2,147,483,647, so int arithmetic would overflow.
		contract.setExpiryDate(new Date(now.getTime() + 30L * 24 * 3600 * 1000));
		em.persist(contract);
		// flush writes the rows; clear then detaches them, so the request loads the contract from
		// the database rather than getting these instances back.
		em.flush();
		em.clear();

		MockHttpResponse found = get("/contract/" + contract.getIdContract());
		assertEquals(found.getContentAsString(), 200, found.getStatus());
		assertTrue(found.getContentAsString(), found.getContentAsString().contains("Summer titles"));
		assertTrue(found.getContentAsString(), found.getContentAsString().contains("copyrightHolder/" + holder.getIdCopyrightHolder()));

		assertEquals(404, get("/contract/999999").getStatus());

		// the copyright holder is read by the path the contract names; a kind the API does not read is not found
		CopyrightHolderManager holders = new CopyrightHolderManager();
		inject(holders, "entityManager", em);
		HostNaming.bind("cms/CopyrightHolderManager/local", holders);
		MockHttpResponse holderFound = get("/copyrightHolder/" + holder.getIdCopyrightHolder());
		assertEquals(holderFound.getContentAsString(), 200, holderFound.getStatus());
		assertTrue(holderFound.getContentAsString(), holderFound.getContentAsString().contains("Studio A"));
		// Reuses the holder's existing id, so this request differs from the holder request above
		// only in its kind.
		assertEquals(404, get("/currency/" + holder.getIdCopyrightHolder()).getStatus());
	}

	/**
	 * A bulk request's document is read from its file path, a name in the server's working folder;
	 * a path that leaves that folder is refused and nothing is stored from it.
	 */
	@Test
	public void bulkDocumentIsReadFromTheWorkingFolderOnly() throws Exception {
		// Every method called on the authorization proxy returns the string editor.
		AuditManager audits = new AuditManager();
		inject(audits, "entityManager", em);
		inject(audits, "authorizationService", Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IAuthorizationService.class }, (p, m, a) -> "editor"));
		FieldManager fields = new FieldManager();
		inject(fields, "entityManager", em);
		CopyHolderContactsManager contacts = new CopyHolderContactsManager();
		inject(contacts, "entityManager", em);
		inject(contacts, "auditManager", audits);
		CopyrightHolderManager holders = new CopyrightHolderManager();
		inject(holders, "entityManager", em);
		inject(holders, "contactsManager", contacts);
		inject(holders, "auditManager", audits);
		inject(holders, "fieldManager", fields);
		CopyHolderDocumentsManager documents = new CopyHolderDocumentsManager();
		inject(documents, "entityManager", em);
		inject(documents, "auditManager", audits);
		// the @Transactional aspect's transaction manager
		System.setProperty("com.arjuna.ats.arjuna.objectstore.objectStoreDir", "target/tx-object-store");
		System.setProperty("ObjectStoreEnvironmentBean.objectStoreDir", "target/tx-object-store");
		HostNaming.bind("java:/TransactionManager", com.arjuna.ats.jta.TransactionManager.transactionManager());
		HostNaming.bind("cms/CopyrightHolderManager/local", holders);
		HostNaming.bind("cms/CopyHolderDocumentsManager/local", documents);
		// looked up with the copyright holder's, not asked for its documents
		for (Class<?> view : new Class<?>[] { IContractDocumentsManager.class, IDealDocumentsManager.class,
				ILicenseDocumentsManager.class }) {
			// substring(1) drops the leading I, so IContractDocumentsManager is bound as
			// cms/ContractDocumentsManager/local; each proxy returns null for every call.
			HostNaming.bind("cms/" + view.getSimpleName().substring(1) + "/local",
					Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { view }, (p, m, a) -> null));
		}

		// A relative path resolves against the working folder, so this file lies inside it; mkdirs
		// creates target/contract-rest-docs if absent.
		File inside = new File("target/contract-rest-docs/terms.txt");
		inside.getParentFile().mkdirs();
		Files.write(inside.toPath(), "signed terms".getBytes(StandardCharsets.UTF_8));
		assertEquals(200, bulk("Studio A", inside.getPath()).getStatus());

		// createTempFile puts the file in the system temporary folder with a generated part
		// between terms and .txt, and its absolute path is posted.
		File outside = File.createTempFile("terms", ".txt");
		try {
			Files.write(outside.toPath(), "other terms".getBytes(StandardCharsets.UTF_8));
			assertEquals(400, bulk("Studio B", outside.getAbsolutePath()).getStatus());
		} finally {
			outside.delete();
		}

		// The query runs on the same EntityManager in the test's open transaction, so it sees rows
		// the beans wrote there but did not commit.
		List<CopyHolderDocuments> stored = em.createQuery("from CopyHolderDocuments", CopyHolderDocuments.class).getResultList();
		assertEquals(1, stored.size());
		// A single row named exactly terms.txt can only be the file from inside the folder, since
		// the temporary one carries a generated part in its name.
		assertEquals("terms.txt", stored.get(0).getFileName());
		assertEquals("signed terms", new String(stored.get(0).getFileBytes(), StandardCharsets.UTF_8));
	}

	/** Posts a copyright holder with one document read from the file path given. */
	private MockHttpResponse bulk(String holder, String filePath) throws Exception {
		// holder and filePath go into attribute values as given, so they must hold no quote,
		// ampersand or less-than sign; the holder's DocumentId doc1 ties the document resource to
		// it.
		String xml = "<ResourceList xmlns=\"http://contracts.example/contractmanager\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<Resource xsi:type=\"copyrightHolder\" id=\"holder1\" name=\"" + holder + "\">"
				+ "<Address>Main Street 1</Address><Affiliation>Studios</Affiliation><DocumentId>doc1</DocumentId></Resource>"
				+ "<Resource xsi:type=\"document\" id=\"doc1\" targetClass=\"copyrightHolder\" filePath=\"" + filePath + "\"/>"
				+ "</ResourceList>";
		MockHttpResponse response = new MockHttpResponse();
		// Posted to the root path with XML as content type and accepted type.
		dispatcher.invoke(MockHttpRequest.post("/").contentType("application/xml").accept("application/xml")
				.content(xml.getBytes(StandardCharsets.UTF_8)), response);
		return response;
	}

	private static void inject(Object bean, String name, Object value) throws Exception {
		// getDeclaredField looks only at the bean's own class, so a field inherited from a
		// superclass is not found and NoSuchFieldException is thrown.
		Field f = bean.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(bean, value);
	}

	private MockHttpResponse get(String path) throws Exception {
		MockHttpResponse response = new MockHttpResponse();
		dispatcher.invoke(MockHttpRequest.get(path).accept("application/xml"), response);
		return response;
	}
}
