/*
 * Each test opens a transaction on a factory started once for the class, wires the manager beans
 * by hand through reflection, and rolls back afterwards, so a test sees only its own rows.
 * openBeans links ContractManager to deal, field, audit and contact managers, and attributes
 * audits to a user supplied by a proxy that answers "editor" to every call. The tests cover a
 * contract refused by validation, the audit written for a stored contract, a deal renamed through
 * merge, a licence lookup that finds nothing, two beans of one kind seeing each other's writes,
 * and reading a custom field value by its field id.
 */
package com.ericsson.entitymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Date;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ericsson.ejb.Audit;
import com.ericsson.ejb.Contract;
import com.ericsson.ejb.ContractType;
import com.ericsson.ejb.CopyrightHolder;
import com.ericsson.ejb.CustomLicFieldValue;
import com.ericsson.ejb.Deal;
import com.ericsson.ejb.DealType;
import com.ericsson.ejb.Frequency;
import com.ericsson.enumeration.AuditAction;
import com.ericsson.enumeration.AuditType;
import com.ericsson.enumeration.FieldType;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.ICMLicenseManager;
import com.sysavio.neptune.authorization.service.IAuthorizationService;

import stubs.jboss.TestUnit;

/**
 * Contracts go through the 012 bean ContractManager and its validator into the unit
 * ContractManagerRealm (PostgreSQL db "test", own schema); a contract that breaks a rule is refused
 * with its message and not stored.
 */
public class ContractManagerJobTest {

	private static final String SCHEMA = "contracts_test";
	/**
	 * One day in milliseconds; long, so multiples such as 30 * DAY do not overflow int.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	/**
	 * Static and shared by all tests: started once in startUnit and stopped once in stopUnit.
	 */
	private static TestUnit unit;
	private static EntityManagerFactory emf;
	/**
	 * A new entity manager per test, created in openBeans and closed in closeBeans.
	 */
	private EntityManager em;
	private ContractManager contracts;
	private AuditManager audits;
	private CopyrightHolder holder;
	private ContractType type;

	@BeforeClass
	public static void startUnit() throws Exception {
		unit = TestUnit.start("ContractManagerRealm", SCHEMA);
		emf = unit.emf();
	}

	@AfterClass
	public static void stopUnit() throws Exception {
		unit.stop();
	}

	@Before
	public void openBeans() throws Exception {
		em = emf.createEntityManager();
		em.getTransaction().begin();
		DealManager deals = new DealManager();
		FieldManager fields = new FieldManager();
		contracts = new ContractManager();
		audits = new AuditManager();
		ContractContactsManager contacts = new ContractContactsManager();
		// Every method of this proxy returns "editor"; the audit search below filters on that same
		// user name, which is how the created contract's audit is found.
		IAuthorizationService user = (IAuthorizationService) Proxy.newProxyInstance(getClass()
				.getClassLoader(), new Class<?>[] { IAuthorizationService.class }, (proxy, method, args) -> "editor");
		// inject targets a field declared on the bean's own class by name, so renaming one of
		// these fields makes setup throw NoSuchFieldException.
		inject(audits, "entityManager", em);
		inject(audits, "authorizationService", user);
		inject(contacts, "entityManager", em);
		inject(contacts, "auditManager", audits);
		inject(deals, "entityManager", em);
		inject(fields, "entityManager", em);
		inject(contracts, "entityManager", em);
		inject(contracts, "dealManager", deals);
		inject(contracts, "fieldManager", fields);
		inject(contracts, "auditManager", audits);
		inject(contracts, "contactsManager", contacts);

		// The holder and contract type are persisted in each test's transaction and used by the
		// contract() helper; the rollback removes them again.
		holder = new CopyrightHolder();
		holder.setName("Studio A");
		holder.setExternalId("CH-1");
		em.persist(holder);
		type = new ContractType();
		type.setType("Output deal");
		em.persist(type);
	}

	@After
	public void closeBeans() {
		// Rolling back, rather than committing, is what keeps tests from seeing each other's rows.
		em.getTransaction().rollback();
		em.close();
	}

	@Test
	public void contractIsStoredAndOneBreakingARuleIsRefused() throws Exception {
		Date now = new Date();
		// Expiry one day before the effective date, which breaks the date rule.
		Contract bad = contract("C-2", "Backwards", now, new Date(now.getTime() - DAY));
		try {
			contracts.persist(bad);
			fail("a contract expiring before it takes effect was stored");
		} catch (ContractManagerValidationException e) {
			// The bracketed text holds exactly one message, so this contract breaks only the date
			// rule.
			assertEquals("[The contract effective date must not be after its expiry date.]", e.getMessage());
		}
		// A count of 0 shows the refused contract was not stored.
		assertEquals(0, contracts.count());

		Contract good = contract("C-1", "Summer titles", now, new Date(now.getTime() + 30 * DAY));
		contracts.persist(good);
		// Flush writes the contract and clear detaches everything, so the lookup below reads from
		// the database and not from the persistence context.
		em.flush();
		em.clear();
		Contract stored = contracts.getFullContractByExternalId("C-1");
		assertEquals("Summer titles", stored.getName());
		assertEquals("Studio A", stored.getCopyrightHolder().getName());
		// Filters on user "editor" and audit type CONTRACT (value 20); exactly one entry means
		// storing one contract wrote one audit.
		List<Audit> logged = audits.findAuditsByFilter(0, 0, "createDate", true, "editor", null, null,
				AuditType.CONTRACT.getValue());
		assertEquals(1, logged.size());
		// Action and message are compared as one list, so a failure shows both; the message embeds
		// the id generated on store.
		assertEquals(Arrays.<Object> asList(AuditAction.CREATE.getValue(), "Contract 'Summer titles' (id "
				+ stored.getIdContract() + ") created"), Arrays.<Object> asList(logged.get(0).getAuditAction(),
				logged.get(0).getAuditMessage()));
	}

	@Test
	public void dealRenamedUnderItsOwnExternalIdIsSaved() throws Exception {
		Date now = new Date();
		Contract c = contract("C-3", "Winter titles", now, new Date(now.getTime() + 30 * DAY));
		contracts.persist(c);
		DealType dealType = new DealType();
		dealType.setType("Flat fee");
		em.persist(dealType);
		// A second DealManager with its own wiring; its fieldManager is read from contracts so
		// both use the same FieldManager instance.
		DealManager deals = new DealManager();
		DealContactsManager dealContacts = new DealContactsManager();
		inject(dealContacts, "entityManager", em);
		inject(deals, "entityManager", em);
		inject(deals, "fieldManager", getField(contracts, "fieldManager"));
		inject(deals, "auditManager", audits);
		inject(deals, "contactsManager", dealContacts);
		// The licence manager proxy returns a new empty ArrayList for every call.
		inject(deals, "licenseManager", Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ICMLicenseManager.class }, (proxy, method, args) -> new java.util.ArrayList<Object>()));

		Deal deal = new Deal();
		deal.setExternalId("D-1");
		deal.setName("First run");
		deal.setActive(Boolean.TRUE);
		deal.setContract(c);
		deal.setDealType(dealType);
		deal.setCreationDate(now);
		deal.setEffectiveDate(now);
		deal.setExpiryDate(new Date(now.getTime() + 10 * DAY));
		deals.persist(deal);
		em.flush();
		// After clear the deal instance is detached, so the rename below is applied by merge
		// copying its state, not by change tracking.
		em.clear();

		deal.setName("First run renamed");
		deals.merge(deal);
		em.flush();
		em.clear();
		// Reading by external id "D-1" after flush and clear shows the new name reached the
		// database.
		assertEquals("First run renamed", deals.getFullDealByExternalId("D-1").getName());
	}

	@Test
	public void activityLookupForAPlatformNotStoredFindsNoLicence() throws Exception {
		LicenseDetailsManager details = new LicenseDetailsManager();
		PlatformManager platforms = new PlatformManager();
		inject(platforms, "entityManager", em);
		inject(details, "entityManager", em);
		inject(details, "platformManager", platforms);
		// No platform has been stored in this transaction, so the lookup for these values yields
		// null.
		assertNull(details.findAEDetailsForTitle("Studio A", 42L, "Home", "Set-top box", "Living room"));
	}

	@Test
	public void frequencyAddedThroughOneBeanIsListedByAnother() throws Exception {
		FrequencyManager writer = new FrequencyManager();
		FrequencyManager reader = new FrequencyManager();
		inject(writer, "entityManager", em);
		inject(reader, "entityManager", em);
		writer.persist(frequency("Weekly"));
		// Both beans share one entity manager, so the reader lists what the writer persisted
		// without a flush.
		assertEquals(Arrays.asList("Weekly"), descriptions(reader.getAllFrequencies()));

		writer.persist(frequency("Monthly"));
		// descriptions() sorts, so "Monthly" comes before "Weekly" whatever order the bean lists
		// them in.
		assertEquals(Arrays.asList("Monthly", "Weekly"), descriptions(reader.getAllFrequencies()));
	}

	@Test
	public void fieldAddedThroughOneBeanIsListedByAnother() throws Exception {
		FieldManager writer = new FieldManager();
		FieldManager reader = new FieldManager();
		inject(writer, "entityManager", em);
		inject(reader, "entityManager", em);
		// Only the writer gets mocked currency and frequency managers; the reader only lists.
		writer.setCurrencyManager(org.mockito.Mockito.mock(com.ericsson.service.ICurrencyManager.class));
		writer.setFrequencyManager(org.mockito.Mockito.mock(com.ericsson.service.IFrequencyManager.class));
		writer.persist(field("Territories"));
		// field() puts every field on the PRICING screen, so the count grows from 1 to 2 with the
		// second persist.
		assertEquals(1, reader.findByScreenName(ScreenName.PRICING, "name", true).size());

		writer.persist(field("Windows"));
		assertEquals(2, reader.findByScreenName(ScreenName.PRICING, "name", true).size());
	}

	/**
	 * The REST API reads a custom field's value by the field id: a field valued on two contracts
	 * gives its first stored value, a field with no value gives none.
	 */
	@Test
	public void customFieldValuedOnTwoContractsIsReadByItsFieldId() throws Exception {
		com.ericsson.ejb.Field territories = field("Territories");
		// The field is persisted before the values that refer to it.
		em.persist(territories);
		Date now = new Date();
		for (String externalId : new String[] { "C-4", "C-5" }) {
			CustomLicFieldValue value = new CustomLicFieldValue();
			value.setField(territories);
			// Each value text carries its contract's external id, so the assertion can tell which
			// contract's value came back.
			value.setValue("Nordics " + externalId);
			Contract c = contract(externalId, "Spring titles", now, new Date(now.getTime() + DAY));
			c.setContractCustomLicFieldValues(new java.util.HashSet<CustomLicFieldValue>(Arrays.asList(value)));
			em.persist(c);
		}
		em.flush();
		em.clear();
		CustomLicFieldValueManager values = new CustomLicFieldValueManager();
		inject(values, "entityManager", em);
		assertEquals("Nordics C-4", values.findByFieldId(territories.getIdField()).getValue());
		// One more than the persisted field's id is an id with no value stored in this
		// transaction, so the lookup gives null.
		assertNull(values.findByFieldId(territories.getIdField() + 1));
	}

	/**
	 * Builds, without persisting, a Number field on the PRICING screen, not required, not a
	 * dropdown, order 1.
	 */
	private static com.ericsson.ejb.Field field(String name) {
		com.ericsson.ejb.Field f = new com.ericsson.ejb.Field();
		f.setName(name);
		f.setScreenName(ScreenName.PRICING);
		f.setType(FieldType.Number);
		f.setRequired(Boolean.FALSE);
		f.setDropdown(Boolean.FALSE);
		f.setFieldOrder(1);
		return f;
	}

	private static Frequency frequency(String description) {
		Frequency f = new Frequency();
		f.setDescription(description);
		return f;
	}

	/**
	 * Sorted so assertions do not depend on the order the bean returns frequencies in.
	 */
	private static List<String> descriptions(List<Frequency> frequencies) {
		List<String> names = new java.util.ArrayList<String>();
		for (Frequency f : frequencies) {
			names.add(f.getDescription());
		}
		java.util.Collections.sort(names);
		return names;
	}

	/**
	 * Reads a private field declared on the bean's own class, used to share one bean instance
	 * between two wirings.
	 */
	private static Object getField(Object bean, String name) throws Exception {
		Field f = bean.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(bean);
	}

	/**
	 * Builds an active contract for the holder and type of this test, with creation date equal to
	 * the effective date; the caller decides whether to persist it.
	 */
	private Contract contract(String externalId, String name, Date effective, Date expiry) {
		Contract c = new Contract();
		c.setExternalId(externalId);
		c.setName(name);
		c.setActive(Boolean.TRUE);
		c.setCopyrightHolder(holder);
		c.setContractType(type);
		c.setCreationDate(effective);
		c.setEffectiveDate(effective);
		c.setExpiryDate(expiry);
		return c;
	}

	private static void inject(Object bean, String name, Object value) throws Exception {
		Field f = bean.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(bean, value);
	}
}
