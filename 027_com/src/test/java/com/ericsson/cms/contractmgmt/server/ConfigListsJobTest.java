/*
 * Runs the configuration lists' RPC service against a real persistence unit. setUp opens one
 * EntityManager inside a transaction, sets it into a CurrencyManager by reflection and binds that
 * bean under the name the service looks up. It also binds a do-nothing proxy for each of the
 * seventeen other list beans. The test saves a currency, lists it, and expects a second save with
 * the same name and symbol to fail with one validation message. tearDown clears the bindings and
 * rolls the transaction back, so no saved row outlives the test.
 */
package com.ericsson.cms.contractmgmt.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ericsson.cms.contractmgmt.client.model.UiCurrency;
import com.ericsson.entitymanager.CurrencyManager;
import com.ericsson.service.ICurrencyManager;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;

import stubs.jboss.HostNaming;
import stubs.jboss.TestUnit;

/**
 * The contract configuration lists' RPC service (service/contract/contractManagerDropDownService)
 * saves a currency through the 012 CurrencyManager bean and lists it; the same currency again is
 * refused with the bean's message. ContractManagerRealm on PostgreSQL, schema cm11b_config.
 */
public class ConfigListsJobTest {

    private TestUnit unit;
    private EntityManager em;

    @Before
    public void setUp() throws Exception {
        unit = TestUnit.start("ContractManagerRealm", "cm11b_config");
        em = unit.emf().createEntityManager();
        em.getTransaction().begin();
        HostNaming.install();
        CurrencyManager currencies = new CurrencyManager();
        // The private field is set directly because no container injects the bean here; if the
        // bean has no declared field of this name, getDeclaredField throws NoSuchFieldException.
        Field f = CurrencyManager.class.getDeclaredField("entityManager");
        f.setAccessible(true);
        f.set(currencies, em);
        HostNaming.bind("cms/CurrencyManager/local", currencies);
        // the service looks up the other list beans when it is created; this test asks only currencies
        for (String name : Arrays.asList("Frequency", "CopyrightHolder", "Contract", "Deal", "Platform", "Device", "ContractType",
                "LicenseType", "DealType", "Language", "DeliveryMethod", "Ownership", "Media", "AssetSpecification", "Site",
                "FieldDropdown", "Field")) {
            HostNaming.bind("cms/" + name + "Manager/local", unused(name));
        }
    }

    @After
    public void tearDown() throws Exception {
        HostNaming.clear();
        // Rolling back discards every row written through em during the test, including the saved
        // currency.
        em.getTransaction().rollback();
        em.close();
        unit.stop();
    }

    @Test
    public void currencyIsSavedListedAndItsDuplicateRefused() throws Exception {
        ContractManagerDropDownServiceImpl service = new ContractManagerDropDownServiceImpl();
        service.saveCurrency(currency("Euro", "EUR"));
        List<UiCurrency> listed = service.getCurrencies();
        assertEquals(1, listed.size());
        assertEquals("Euro", listed.get(0).getName());
        assertEquals("EUR", listed.get(0).getSymbol());
        try {
            service.saveCurrency(currency("Euro", "EUR"));
            fail("a second Euro was saved");
        } catch (ValidationException e) {
            assertEquals(Arrays.asList("Currency already exists!"), e.getValidationMessages());
        }
        // The refused save must leave exactly the first currency in the list.
        assertEquals(1, service.getCurrencies().size());
    }

    private static UiCurrency currency(String name, String symbol) {
        UiCurrency c = new UiCurrency();
        c.setName(name);
        c.setSymbol(symbol);
        return c;
    }

    private Object unused(String name) throws ClassNotFoundException {
        // The interface's package depends on the name: Site and AssetSpecification have packages
        // of their own, and every other name uses the common service package, so Deal gives that
        // package's IDealManager.
        String pkg = "Site".equals(name) ? "com.ericsson.cms.sites.core.I"
                : "AssetSpecification".equals(name) ? "com.sysavio.cms.contentmgmt.service.specification.I" : "com.ericsson.service.I";
        Class<?> view = Class.forName(pkg + name + "Manager");
        // Every method of the proxy returns null, so a call to a method with a primitive return
        // type would throw NullPointerException.
        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { view }, (p, m, a) -> null);
    }
}
