/*
 * Integration tests that run ContentClassServiceHibernate against the PmmTestDb database. The
 * first saves an Offer class with a required rated field, then checks its XML, name, title-group
 * flag, flags and options. It then deletes the class and expects the lookup to fail. The second
 * links a partner through SQL and reads the link back. The third checks that ContentClassValidator
 * resolves an allowed class given only by name to its saved id. Names carry System.nanoTime, so
 * each run creates distinct names in the shared schema.
 */
package com.sysavio.content.contentclass.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassOption;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.entities.ReferenceTitle;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.util.ContentClassValidator;
import com.sysavio.watchpoint.pmm.title.PmmTestDb;
import com.sysavio.watchpoint.pmm.title.PmmTestNaming;

import java.util.List;

import javax.transaction.TransactionManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Content classes through ContentClassServiceHibernate: saved with their metadata constraints as
 * content-class XML, read back (from the database and the cache), their field options listed,
 * then deleted; PostgreSQL schema pmm_test.
 */
public class ContentClassServiceJobTest {

    /**
     * Shared by all tests. It is created in setUp only after the database is running and the type
     * rows exist.
     */
    private static ContentClassServiceHibernate service;

    @BeforeClass
    public static void setUp() throws Exception {
        PmmTestDb.start();
        // Seeds the Content and Offer type rows the tests need. "on conflict do nothing" lets the
        // insert repeat against a database that already holds them.
        PmmTestDb.sql("insert into pmm_content_class_type (id, name, istitlegroup) values (0, 'Content', false), (4, 'Offer', true)"
                + " on conflict do nothing");
        service = new ContentClassServiceHibernate();
        service.start();
    }

    @AfterClass
    public static void tearDown() {
        // Stops the database once, after the last test of the class has run.
        PmmTestDb.stop();
    }

    @Test
    public void contentClassIsSavedReadListedAndDeleted() throws Exception {
        String name = "Movie " + System.nanoTime();
        ContentClass cc = new ContentClass(null, name);
        // The Offer type is set so that the read-back class can be asserted to be a title group
        // below.
        cc.setType(ContentClass.Type.Offer);
        ContentClassAsset asset = new ContentClassAsset("PACKAGE/TITLE");
        ContentClassField rating = new ContentClassField("/Fields/Rating/Value");
        rating.setRequired(true);
        rating.addOption(new ContentClassOption("PG", "Parental guidance"));
        // Adds the field together with an entry for each parent path, as the JAXB round trip test
        // shows for /Fields/Rating.
        asset.addFieldAndParents(rating);
        ContentClassMetadata metadata = new ContentClassMetadata();
        metadata.addAsset(asset);
        cc.setMetadata(metadata);

        service.saveContentClass(cc);
        // saveContentClass sets the id on the object it was given. A positive id shows the insert
        // took place.
        long id = cc.getId();
        assertTrue(id > 0);
        // not @Transactional itself: its callers are (here the test's transaction)
        TransactionManager tm = com.arjuna.ats.jta.TransactionManager.transactionManager();
        // The transaction is committed in finally, so it ends even when the XML assertion fails.
        tm.begin();
        try {
            assertTrue(service.getContentClassMetadataXml(id).contains("/Fields/Rating/Value"));
        } finally {
            tm.commit();
        }

        // Updates the cache for this id before the read, so the checks that follow also cover the
        // cached copy.
        service.updateContentClassCache(id, true);
        ContentClass read = service.getContentClassById(id);
        assertEquals(name, read.getName());
        assertTrue(read.isTitleGroup());
        assertTrue(read.getMetadata().getAsset("PACKAGE/TITLE").getField("/Fields/Rating/Value").isRequired());
        // getFieldsWithOptions maps a field path to its option keys, and each key to its display
        // name.
        assertEquals("Parental guidance", service.getFieldsWithOptions().get("/Fields/Rating/Value").get("PG"));

        service.deleteContentClassById(id);
        try {
            service.getContentClassById(id);
            // Reached only if the lookup of the deleted id returns normally.
            fail("a deleted content class was found");
        } catch (Exception e) {
            // the transaction aspect hands checked exceptions on wrapped
            Throwable cause = e instanceof ContentClassPersistenceException ? e : e.getCause();
            // Either the exception itself or its direct cause must be
            // ContentClassPersistenceException; a deeper wrapping fails the test.
            assertTrue(cause instanceof ContentClassPersistenceException);
        }
    }

    @Test
    public void contentClassPartnersCarryTheirPartnerId() throws Exception {
        ContentClass cc = new ContentClass(null, "Partnered " + System.nanoTime());
        cc.setType(ContentClass.Type.Offer);
        cc.setMetadata(new ContentClassMetadata());
        service.saveContentClass(cc);
        long id = cc.getId();
        // Derived from the class id, e.g. id 42 gives 900000042, so each run's partner row gets
        // its own key.
        long partnerId = 900000000L + id;
        PmmTestDb.sql("insert into pmm_partner (id_, name, providerid, isactive) values (" + partnerId
                + ", 'Partner " + partnerId + "', 'prov" + partnerId + "', 1)");
        PmmTestDb.sql("insert into pmm_content_class_partner (content_class_id, partner_id) values (" + id + ", " + partnerId + ")");
        try {
            TransactionManager tm = com.arjuna.ats.jta.TransactionManager.transactionManager();
            tm.begin();
            List<ContentClassPartner> partners;
            try {
                // Read inside a JTA transaction, which is committed before the assertions run.
                partners = service.getContentClassPartnersByContentClassId(id, false, false);
            } finally {
                tm.commit();
            }
            assertEquals(1, partners.size());
            // the driver returns the bigint partner id as a Long
            assertEquals(partnerId, partners.get(0).getPartnerId());
            // The provider id read back is the one the insert built from the same partner id.
            assertEquals("prov" + partnerId, partners.get(0).getProviderId());
        } finally {
            // The finally block removes the link row and then the partner row even when an
            // assertion fails.
            PmmTestDb.sql("delete from pmm_content_class_partner where content_class_id = " + id);
            PmmTestDb.sql("delete from pmm_partner where id_ = " + partnerId);
        }
    }

    @Test
    public void firstReferenceTitleOfATitleGroupClassPassesTheUpdateValidation() throws Exception {
        ContentClass episode = new ContentClass(null, "Episode " + System.nanoTime());
        episode.setMetadata(new ContentClassMetadata());
        service.saveContentClass(episode);
        ContentClass bundle = new ContentClass(null, "Bundle " + System.nanoTime());
        bundle.setType(ContentClass.Type.Offer);
        bundle.setMetadata(new ContentClassMetadata());
        service.saveContentClass(bundle);
        // Binds the service under this JNDI name in the test naming context. Lookups of that name
        // made during validation then get this instance.
        PmmTestNaming.BINDINGS.put("java:global/cms/ContentClassService/local", service);
        try {
            // the offer class is given its first reference title, which allows the episode class
            ContentClass update = new ContentClass(bundle.getId(), bundle.getName());
            update.setType(ContentClass.Type.Offer);
            ReferenceTitle referenceTitle = new ReferenceTitle();
            // The allowed class carries only the episode's name and a null id.
            referenceTitle.getAllowedContentClasses().add(new ContentClass(null, episode.getName()));
            update.setMetadata(new ContentClassMetadata());
            update.getMetadata().setReferenceTitle(referenceTitle);
            TransactionManager tm = com.arjuna.ats.jta.TransactionManager.transactionManager();
            tm.begin();
            try {
                ContentClassValidator.validate(update);
            } finally {
                tm.commit();
            }
            // The list asserted on is the one placed in update, so this reads the id the validator
            // filled in from the name.
            assertEquals(episode.getId(), referenceTitle.getAllowedContentClasses().get(0).getId());
        } finally {
            // Both classes are deleted in finally, whatever the validation did.
            service.deleteContentClassById(bundle.getId());
            service.deleteContentClassById(episode.getId());
        }
    }
}
