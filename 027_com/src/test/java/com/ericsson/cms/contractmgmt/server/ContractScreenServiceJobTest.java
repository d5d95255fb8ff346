package com.ericsson.cms.contractmgmt.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import javax.persistence.EntityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ericsson.cms.contractmgmt.client.model.CopyrightHolderSearchResult;
import com.ericsson.cms.contractmgmt.client.model.UiCopyrightHolder;
import com.ericsson.entitymanager.AuditManager;
import com.ericsson.entitymanager.CopyHolderContactsManager;
import com.ericsson.entitymanager.CopyrightHolderManager;
import com.ericsson.entitymanager.FieldManager;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import stubs.jboss.HostNaming;
import stubs.jboss.TestUnit;

/**
 * Copyright holders: the contract screen's RPC service (service/contract/contractManagerService)
 * saves a copyright holder through the 012 bean (validated, audited) and lists it; a second holder of
 * the same name is refused with the validator's message. ContractManagerRealm on PostgreSQL, schema
 * cm11b_contract_screen.
 */
public class ContractScreenServiceJobTest {

    private TestUnit unit;
    private EntityManager em;

    @Before
    public void setUp() throws Exception {
        unit = TestUnit.start("ContractManagerRealm", "cm11b_contract_screen");
        em = unit.emf().createEntityManager();
        em.getTransaction().begin();
        HostNaming.install();
        // the @Transactional aspect's transaction manager
        System.setProperty("com.arjuna.ats.arjuna.objectstore.objectStoreDir", "target/tx-object-store");
        System.setProperty("ObjectStoreEnvironmentBean.objectStoreDir", "target/tx-object-store");
        HostNaming.bind("java:/TransactionManager", com.arjuna.ats.jta.TransactionManager.transactionManager());
        AuditManager audits = new AuditManager();
        inject(audits, "entityManager", em);
        // Every method of this proxy returns the string editor, so only methods declared to return
        // String or Object can be called on it; any other return type would throw
        // ClassCastException.
        inject(audits, "authorizationService", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IAuthorizationService.class }, (p, m, a) -> "editor"));
        CopyHolderContactsManager contacts = new CopyHolderContactsManager();
        inject(contacts, "entityManager", em);
        inject(contacts, "auditManager", audits);
        FieldManager fields = new FieldManager();
        inject(fields, "entityManager", em);
        // The holders bean gets the same contacts, audit and field instances that are bound below,
        // so a call through either path works on the one EntityManager.
        CopyrightHolderManager holders = new CopyrightHolderManager();
        inject(holders, "entityManager", em);
        inject(holders, "contactsManager", contacts);
        inject(holders, "auditManager", audits);
        inject(holders, "fieldManager", fields);
        HostNaming.bind("cms/CopyrightHolderManager/local", holders);
        HostNaming.bind("cms/CopyHolderContactsManager/local", contacts);
        HostNaming.bind("cms/FieldManager/local", fields);
        HostNaming.bind("cms/AuditManager/local", audits);
        // the service looks up the screen's other beans when it is created; copyright holders need none
        for (String name : new String[] { "Contract", "Deal", "DealContacts", "ContractContacts", "CMLicense", "SmAssets",
                "ContractDocuments", "LicenseDocuments", "DealDocuments", "CustomLicFieldValue" }) {
            // Each name is built into an interface of the common service package, so Deal gives
            // IDealManager bound as cms/DealManager/local.
            HostNaming.bind("cms/" + name + "Manager/local", unused("com.ericsson.service.I" + name + "Manager"));
        }
        HostNaming.bind("cms/SiteManager/local", unused("com.ericsson.cms.sites.core.ISiteManager"));
        HostNaming.bind("cms/TitleSearchServiceProxy/local", unused("com.sysavio.cms.title.search.ITitleSearchService"));
        HostNaming.bind("cms/EmailNotificationManager/local", unused("com.ericsson.service.IContractManagerExpiryTimer"));
    }

    @After
    public void tearDown() throws Exception {
        HostNaming.clear();
        em.getTransaction().rollback();
        em.close();
        unit.stop();
    }

    @Test
    public void copyrightHolderIsSavedListedAndItsNamesakeRefused() throws Exception {
        ContractManagerServiceImpl service = new ContractManagerServiceImpl();
        assertTrue(service.saveCopyrightHolder(holder("Studio A", "CH-1")));
        // The flush writes the pending insert to the database before the list is read, so the
        // count can include it.
        em.flush();
        // This reads the first page of at most 10 holders, sorted by name ascending; the only
        // holder saved must make the total 1.
        CopyrightHolderSearchResult listed = service.getCopyrightHolderList(0, 10, "name", true);
        assertEquals(1, listed.getTotalCount());
        try {
            // The second holder differs only in external id, so it is the name alone that triggers
            // the refusal.
            service.saveCopyrightHolder(holder("Studio A", "CH-2"));
            fail("a second Studio A was saved");
        } catch (NeptuneException e) {
            // Only inclusion of the validator's text is checked, so a wrapping message with more
            // text still passes; the full message is the assertion's failure text.
            assertTrue(e.getMessage(), e.getMessage().contains("Copyright Holder Name 'Studio A' already exists."));
        }
    }

    private static UiCopyrightHolder holder(String name, String externalId) {
        UiCopyrightHolder h = new UiCopyrightHolder();
        h.setName(name);
        h.setExternalId(externalId);
        h.setAddress("1 Studio Road");
        h.setAffiliation("Independent");
        h.setUiContactList(new ArrayList<>());
        h.setUiContractList(new ArrayList<>());
        h.setUiDocumentList(new ArrayList<>());
        h.setUserDefinedFieldsValues(new ArrayList<>());
        return h;
    }

    private static void inject(Object bean, String name, Object value) throws Exception {
        // Only fields declared on the bean's own class are found; an inherited field makes
        // getDeclaredField throw NoSuchFieldException, and the setup stops.
        Field f = bean.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(bean, value);
    }

    private Object unused(String view) throws ClassNotFoundException {
        // The interface is loaded by its fully qualified name, and every method of the proxy
        // returns null.
        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Class.forName(view) }, (p, m, a) -> null);
    }
}
