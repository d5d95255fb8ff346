/*
 * Stores a licence in a transaction that is always rolled back: a Euro currency, a Currency-type
 * custom field on the LICENSE screen, the licence with one value of that field holding the
 * currency's id as text, and an asset row linking asset "77" to the licence. After a flush and
 * clear, the provider and its five managers are wired by hand onto the same entity manager, and
 * the test asks for asset 77, whose licence is found, and asset 78, which has none.
 */
package com.ericsson.extended.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ericsson.ejb.Currency;
import com.ericsson.ejb.CustomLicFieldValue;
import com.ericsson.ejb.License;
import com.ericsson.ejb.SmAssets;
import com.ericsson.ejb.SmAssetsId;
import com.ericsson.entitymanager.CMLicenseManager;
import com.ericsson.entitymanager.CurrencyManager;
import com.ericsson.entitymanager.FieldManager;
import com.ericsson.entitymanager.FrequencyManager;
import com.ericsson.entitymanager.SmAssetsManager;
import com.ericsson.enumeration.FieldIdentifier;
import com.ericsson.enumeration.FieldType;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.extended_interface.impl.RulesLicenseWrapper;

import stubs.jboss.TestUnit;

/**
 * The rules engine asks RulesLicensingProvider for a title's licence (unit
 * ContractManagerRealm, PostgreSQL db "test", own schema) and reads its fields, a currency field
 * by the currency's name.
 */
public class RulesLicensingProviderJobTest {

	private static final String SCHEMA = "rules_licensing_test";

	/**
	 * Static: one unit and factory for the class, started in startUnit and stopped in stopUnit.
	 */
	private static TestUnit unit;
	private static EntityManagerFactory emf;

	@BeforeClass
	public static void startUnit() throws Exception {
		unit = TestUnit.start("ContractManagerRealm", SCHEMA);
		emf = unit.emf();
	}

	@AfterClass
	public static void stopUnit() throws Exception {
		unit.stop();
	}

	@Test
	public void licenceOfATitleIsReadWithItsCustomCurrencyField() throws Exception {
		EntityManager em = emf.createEntityManager();
		em.getTransaction().begin();
		// The finally block rolls back even when an assertion fails, so no rows reach the
		// database.
		try {
			Currency euro = new Currency("Euro", "EUR");
			em.persist(euro);
			com.ericsson.ejb.Field priceCurrency = new com.ericsson.ejb.Field();
			priceCurrency.setName("Price currency");
			priceCurrency.setType(FieldType.Currency);
			priceCurrency.setScreenName(ScreenName.LICENSE);
			priceCurrency.setDropdown(Boolean.FALSE);
			priceCurrency.setFieldOrder(1);
			em.persist(priceCurrency);
			License license = new License();
			license.setName("Summer licence");
			license.setActive(Boolean.TRUE);
			license.setEffectiveDate(new Date());
			license.setExpiryDate(new Date(System.currentTimeMillis() + 24L * 3600 * 1000));
			CustomLicFieldValue value = new CustomLicFieldValue();
			value.setField(priceCurrency);
			// The id is read after persist, so euro must be persisted first; the value is the id
			// as text, not the currency name.
			value.setValue(euro.getIdCurrency().toString());
			license.setLicenseCustomLicFieldValues(new HashSet<CustomLicFieldValue>(Collections.singleton(value)));
			em.persist(license);
			// The asset key pairs the text "77" with the licence id, which is why the licence must
			// be persisted before this row.
			em.persist(new SmAssets(new SmAssetsId("77", license.getIdLicense()), license));
			em.flush();
			// Clearing makes the provider load the licence and its values from the database
			// instead of reusing these instances.
			em.clear();

			RulesLicensingProvider provider = new RulesLicensingProvider();
			SmAssetsManager assets = new SmAssetsManager();
			CMLicenseManager licenses = new CMLicenseManager();
			FieldManager fields = new FieldManager();
			CurrencyManager currencies = new CurrencyManager();
			FrequencyManager frequencies = new FrequencyManager();
			// All five managers share the test's entity manager, so they see the flushed rows.
			for (Object bean : Arrays.asList(assets, licenses, fields, currencies, frequencies))
				inject(bean, "entityManager", em);
			inject(provider, "assetsManager", assets);
			inject(provider, "licenseManager", licenses);
			inject(provider, "fieldManager", fields);
			inject(provider, "currencyManager", currencies);
			inject(provider, "frequencyManager", frequencies);

			// Asset id 77 matches the "77" stored in the asset row.
			RulesLicenseWrapper wrapper = provider.getLicense(77);
			// The fixed licence id field is addressed by its display name and comes back as a
			// one-element list.
			assertEquals(Arrays.<Object> asList(license.getIdLicense()),
					wrapper.getFieldValue(FieldIdentifier.LICENSE_ID.getDisplayName()));
			// Custom fields are addressed as "License/" plus the field id; the stored currency id
			// is shown as name and code, "Euro (EUR)".
			assertEquals(Arrays.<Object> asList("Euro (EUR)"),
					wrapper.getFieldValue("License/" + priceCurrency.getIdField()));
			// No asset row exists for 78, so no wrapper is returned.
			assertNull(provider.getLicense(78));
		} finally {
			em.getTransaction().rollback();
			em.close();
		}
	}

	/**
	 * Sets a private field declared on the bean's own class by reflection.
	 */
	private static void inject(Object bean, String name, Object value) throws Exception {
		Field f = bean.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(bean, value);
	}
}
