/*
 * Exercises DefaultTitlePersistenceService and TitlePropertyManager directly against the test
 * database, without the title manager. It covers title rows and their copies, property
 * compare-and-set, the order of the status history and offer associations. Each test saves its own
 * titles through saveTitle, so no test depends on data made by another.
 */
package com.sysavio.watchpoint.pmm.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.pmm.core.TitlePropertyManager;
import com.sysavio.watchpoint.pmm.entities.ProgressItem;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleProperty;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The title rows, properties, progress history and offer references through the PMM session
 * factory of TitleMetadataManagerDB_JTA_Context.xml, in @Transactional calls (Narayana at
 * java:/TransactionManager), on PostgreSQL in the schema pmm_test.
 */
public class TitlePersistenceJobTest {

    /**
     * No metadata handler is given; the calls here use only title rows, properties, history and
     * offers.
     */
    private static DefaultTitlePersistenceService persistence;

    @BeforeClass
    public static void setUp() throws Exception {
        PmmTestDb.start();
        persistence = new DefaultTitlePersistenceService(null);
    }

    /**
     * Saves a READY title of partner 7, and a non-null originalId makes it a copy of that title.
     * save sets the id on the passed object, and callers read it back.
     */
    private static Title saveTitle(Long originalId) {
        Title t = new Title();
        t.setStatus(TitleStatus.READY);
        t.setPartnerId(7L);
        t.setOriginalId(originalId);
        t.setCreateDate(new Date());
        persistence.save(t, false);
        return t;
    }

    @AfterClass
    public static void tearDown() {
        PmmTestDb.stop();
    }

    @Test
    public void titleRowsAndCopies() {
        Title master = saveTitle(null);
        Title copy = saveTitle(master.getId());

        assertTrue(persistence.isExistingTitle(master.getId()));
        assertTrue(persistence.isActiveTitle(master.getId()));
        assertTrue(persistence.isOriginalTitle(master.getId()));
        assertFalse(persistence.isOriginalTitle(copy.getId()));
        assertEquals(Long.valueOf(7), persistence.getPartnerId(master.getId()));
        // The master has exactly one copy, the title saved just after it.
        assertEquals(Collections.singletonList(copy.getId()), persistence.getCopyIds(master.getId()));
        assertEquals(master.getId(), persistence.getOriginalId(copy.getId()));
        // No row has id -1, so it reports as not existing.
        assertFalse(persistence.isExistingTitle(-1L));
    }

    @Test
    public void propertiesWithCompareAndSet() {
        Long id = saveTitle(null).getId();
        TitlePropertyManager pm = TitlePropertyManager.getInstance();
        pm.store(new TitleProperty(id, "color", "red"));
        assertEquals("red", pm.retrieve("color", id, null, null).getValue());

        // The expected old value green does not match the stored red, so nothing changes and false
        // is returned.
        assertFalse(pm.updateByCAS(new TitleProperty(id, "color", "green", "blue")));
        // The expected old value red matches, so blue replaces it.
        assertTrue(pm.updateByCAS(new TitleProperty(id, "color", "red", "blue")));
        // The id -1 has no property, and the first entry belongs to the saved title.
        assertEquals("blue", pm.bulkRetrieve(Arrays.asList(id, -1L), "color").get(0).getValue());

        // The removal applies only because the expected value blue matches the stored one.
        assertTrue(pm.removeByCAS(new TitleProperty(id, "color", "blue", null)));
        assertNull(pm.retrieve("color", id, null, null));
    }

    @Test
    public void statusesMakeTheHistoryNewestFirst() throws Exception {
        Title title = saveTitle(null);
        TitleStatusService statuses = new TitleStatusService();
        statuses.sendStatus(title, "CREATED", null, true, "test", null, "user5b");
        // The pause gives the second status a later time, so the newest-first order is well
        // defined.
        Thread.sleep(5);
        statuses.sendStatus(title, "VALIDATED", null, true, "test", null, "user5b");

        assertEquals(Integer.valueOf(2), persistence.getTotalItemsCount(title.getId()));
        List<ProgressItem> history = (List<ProgressItem>) persistence.getTitleHistory(title.getId(), 0L);
        // VALIDATED was sent last, so it heads the list.
        assertEquals("VALIDATED", history.get(0).getName());
        // Starting at 1 instead of 0 leaves one of the two items.
        assertEquals(1, persistence.getTitleHistory(title.getId(), 1L).size());
        assertTrue(persistence.getByUsername("user5b").contains(title.getId()));
    }

    @Test
    public void offerReferences() {
        Long offer = saveTitle(null).getId();
        Long a = saveTitle(null).getId();
        Long b = saveTitle(null).getId();
        // a is listed twice but is stored once.
        persistence.addTitleAssociation(Arrays.asList(a, b, a), offer);

        // Order of first appearance is kept: a, then b.
        assertEquals(Arrays.asList(a, b), persistence.getReferencedTitleListByOfferId(offer));
        assertEquals(Collections.singletonList(offer), persistence.getAssociatedOfferListByTitleId(a));
        persistence.removeAllAssociatedOffer(a, offer);
        // Removing a's association leaves only b, so the count is 1.
        assertEquals(Long.valueOf(1), persistence.getTotalRefTitleCountByOfferId(offer));
        persistence.removeAllReferencedTitles(offer);
        assertTrue(persistence.getReferencedTitleListByOfferId(offer).isEmpty());
    }
}
