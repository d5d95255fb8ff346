/*
 * Runs LookupKeyManager against the test database, with every call inside a UserTransaction taken
 * from the test naming bindings. The first transaction saves a key and commits, so its id can be
 * read back in a second transaction. The second transaction checks get, the full list and two
 * refused saves, then rolls back.
 */
package com.sysavio.content.lookupkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sysavio.content.lookupkey.entities.LookupKey;
import com.sysavio.content.lookupkey.service.LookupKeyValidationException;
import com.sysavio.watchpoint.pmm.title.PmmTestDb;
import com.sysavio.watchpoint.pmm.title.PmmTestNaming;

import javax.transaction.UserTransaction;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Lookup keys through LookupKeyManager in a transaction: saved and found; a repeated or blank one is refused. */
public class LookupKeyManagerJobTest {

    @BeforeClass
    public static void setUp() throws Exception {
        // PmmTestDb reads this property into a static constant when its class is first loaded, so
        // the setting takes effect only if nothing earlier in the JVM has loaded it.
        System.setProperty("pmm.test.schema", "title5d_test");
        PmmTestDb.start();
    }

    @AfterClass
    public static void tearDown() {
        PmmTestDb.stop();
    }

    @Test
    public void keyIsSavedAndFoundAndARepeatedOrBlankOneIsRefused() throws Exception {
        LookupKeyManager manager = new LookupKeyManager();
        // Committed keys stay in the schema and names must be unique, so the nanoTime suffix keeps
        // each run's name new.
        String name = "LK" + System.nanoTime();
        UserTransaction tx = (UserTransaction) PmmTestNaming.BINDINGS.get("UserTransaction");
        tx.begin();
        long id;
        try {
            id = manager.save(key(name, "the asset's id at the partner")).getId();
        } finally {
            // Committing in finally ends the transaction even when save throws, so the second
            // begin does not find one still open.
            tx.commit();
        }
        tx.begin();
        try {
            assertEquals(name, manager.get(id).getName());
            assertTrue(manager.getLookupKeys().stream().anyMatch(k -> k.getId() == id));
            try {
                manager.save(key(name, "again"));
                fail("a lookup key name was taken twice");
            } catch (LookupKeyValidationException e) {
                // The full message list is compared as text, so the duplicate name must be the
                // only reason given.
                assertEquals("[The LookupKey Name must be unique.]", e.getValidationMessages().toString());
            }
            try {
                // A blank name and a null description are both reported in the one exception.
                manager.save(key(" ", null));
                fail("a blank lookup key was saved");
            } catch (LookupKeyValidationException e) {
                assertTrue(e.getValidationMessages().contains("Name is required."));
                assertTrue(e.getValidationMessages().contains("Description is required."));
            }
        } finally {
            // Rolling back discards anything the refused saves may have written inside this
            // transaction.
            tx.rollback();
        }
    }

    private static LookupKey key(String name, String description) {
        LookupKey key = new LookupKey();
        key.setName(name);
        key.setDescription(description);
        return key;
    }
}
