package com.sysavio.content.contentclass.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassOption;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.watchpoint.pmm.title.PmmTestDb;

import javax.transaction.TransactionManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Content classes through ContentClassServiceHibernate: saved with their metadata constraints as
 * content-class XML, read back (from the database and the cache), their field options listed,
 * then deleted; PostgreSQL schema issue5b_test.
 */
public class ContentClassServiceJobTest {

    private static ContentClassServiceHibernate service;

    @BeforeClass
    public static void setUp() throws Exception {
        PmmTestDb.start();
        PmmTestDb.sql("insert into pmm_content_class_type (id, name, istitlegroup) values (0, 'Content', false), (4, 'Offer', true)"
                + " on conflict do nothing");
        service = new ContentClassServiceHibernate();
        service.start();
    }

    @AfterClass
    public static void tearDown() {
        PmmTestDb.stop();
    }

    @Test
    public void contentClassIsSavedReadListedAndDeleted() throws Exception {
        String name = "Movie " + System.nanoTime();
        ContentClass cc = new ContentClass(null, name);
        cc.setType(ContentClass.Type.Offer);
        ContentClassAsset asset = new ContentClassAsset("PACKAGE/TITLE");
        ContentClassField rating = new ContentClassField("/Fields/Rating/Value");
        rating.setRequired(true);
        rating.addOption(new ContentClassOption("PG", "Parental guidance"));
        asset.addFieldAndParents(rating);
        ContentClassMetadata metadata = new ContentClassMetadata();
        metadata.addAsset(asset);
        cc.setMetadata(metadata);

        service.saveContentClass(cc);
        long id = cc.getId();
        assertTrue(id > 0);
        // not @Transactional itself: its callers are (here the test's transaction)
        TransactionManager tm = com.arjuna.ats.jta.TransactionManager.transactionManager();
        tm.begin();
        try {
            assertTrue(service.getContentClassMetadataXml(id).contains("/Fields/Rating/Value"));
        } finally {
            tm.commit();
        }

        service.updateContentClassCache(id, true);
        ContentClass read = service.getContentClassById(id);
        assertEquals(name, read.getName());
        assertTrue(read.isTitleGroup());
        assertTrue(read.getMetadata().getAsset("PACKAGE/TITLE").getField("/Fields/Rating/Value").isRequired());
        assertEquals("Parental guidance", service.getFieldsWithOptions().get("/Fields/Rating/Value").get("PG"));

        service.deleteContentClassById(id);
        try {
            service.getContentClassById(id);
            fail("a deleted content class was found");
        } catch (Exception e) {
            // the transaction aspect hands checked exceptions on wrapped
            Throwable cause = e instanceof ContentClassPersistenceException ? e : e.getCause();
            assertTrue(cause instanceof ContentClassPersistenceException);
        }
    }
}
