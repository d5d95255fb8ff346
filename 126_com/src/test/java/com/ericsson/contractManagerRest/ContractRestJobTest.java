package com.ericsson.contractManagerRest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Date;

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
import com.ericsson.ejb.CopyrightHolder;
import com.ericsson.entitymanager.ContractManager;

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
		Field f = ContractManager.class.getDeclaredField("entityManager");
		f.setAccessible(true);
		f.set(contracts, em);
		HostNaming.install();
		HostNaming.bind("cms/ContractManager/local", contracts);
		dispatcher = MockDispatcherFactory.createDispatcher();
		dispatcher.getRegistry().addPerRequestResource(ContractManagerResourceBean.class);
	}

	@After
	public void tearDown() throws Exception {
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
		contract.setExpiryDate(new Date(now.getTime() + 30L * 24 * 3600 * 1000));
		em.persist(contract);
		em.flush();
		em.clear();

		MockHttpResponse found = get("/contract/" + contract.getIdContract());
		assertEquals(found.getContentAsString(), 200, found.getStatus());
		assertTrue(found.getContentAsString(), found.getContentAsString().contains("Summer titles"));
		assertTrue(found.getContentAsString(), found.getContentAsString().contains("copyrightHolder/" + holder.getIdCopyrightHolder()));

		assertEquals(404, get("/contract/999999").getStatus());
	}

	private MockHttpResponse get(String path) throws Exception {
		MockHttpResponse response = new MockHttpResponse();
		dispatcher.invoke(MockHttpRequest.get(path).accept("application/xml"), response);
		return response;
	}
}
