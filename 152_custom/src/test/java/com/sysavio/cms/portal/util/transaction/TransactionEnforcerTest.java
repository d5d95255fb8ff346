/*
 * Integration test of transaction handling around @Transactional methods. setUp points JNDI at the
 * in-memory factory, binds the JTA transaction manager there and creates the table. Each test
 * calls TransactionalWriter and then checks, over a separate connection, whether its row was
 * stored, which callback fired, and that no transaction is left on the thread. Keys are random
 * UUIDs, so rows left by earlier runs or other tests never collide.
 */
package com.sysavio.cms.portal.util.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.naming.Context;
import javax.transaction.TransactionManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.postgresql.xa.PGXADataSource;

/**
 * @Transactional calls through the woven TransactionEnforcer, with a JTA transaction manager
 * (Narayana) at java:/TransactionManager and the machine's PostgreSQL (db test).
 */
public class TransactionEnforcerTest {

    private static PGXADataSource dataSource;
    private static TransactionManager tm;

    /**
     * Instance fields, so the new instance JUnit makes for each test gives every test an empty
     * event list and a writer sharing it.
     */
    private final List<String> events = new ArrayList<>();
    private final TransactionalWriter writer = new TransactionalWriter(dataSource, events);

    @BeforeClass
    public static void setUp() throws Exception {
        // The object store directory is set under both property names before the transaction
        // manager is first obtained, so its store files go under target.
        System.setProperty("ObjectStoreEnvironmentBean.objectStoreDir", "target/tx-object-store");
        System.setProperty("com.arjuna.ats.arjuna.objectstore.objectStoreDir", "target/tx-object-store");
        // Makes every new InitialContext, including the one created inside TransactionalWriter,
        // use the in-memory factory.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, InMemoryInitialContextFactory.class.getName());
        tm = com.arjuna.ats.jta.TransactionManager.transactionManager();
        InMemoryInitialContextFactory.BINDINGS.put("java:/TransactionManager", tm);

        dataSource = new PGXADataSource();
        dataSource.setUrl("jdbc:postgresql://127.0.0.1:5432/test");
        dataSource.setUser("postgres");
        try (Connection c = dataSource.getConnection(); Statement s = c.createStatement()) {
            // "if not exists" keeps the table across runs; the random ids stop old rows from
            // affecting results.
            s.execute("create table if not exists tx_enforcer_test(id varchar(64) primary key)");
        }
    }

    /**
     * Uses its own connection outside any transaction, so it sees only committed rows.
     */
    private static boolean stored(String id) throws Exception {
        try (Connection c = dataSource.getConnection();
                PreparedStatement ps = c.prepareStatement("select 1 from tx_enforcer_test where id = ?")) {
            ps.setString(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        }
    }

    @Test
    public void callCommitsItsOwnTransaction() throws Exception {
        String id = UUID.randomUUID().toString();
        writer.insert(id);

        assertTrue(stored(id));
        assertEquals(1, events.size());
        assertEquals("committed " + id, events.get(0));
        // A null transaction shows the call ended the transaction it started instead of leaving it
        // bound to the thread.
        assertNull(tm.getTransaction());
    }

    @Test
    public void failingCallRollsBackAndRethrowsUncheckedAsIs() throws Exception {
        String id = UUID.randomUUID().toString();
        IllegalStateException failure = new IllegalStateException("boom");
        try {
            writer.insertThenFail(id, failure);
            fail("the failure must reach the caller");
        } catch (IllegalStateException e) {
            // assertSame proves the unchecked exception is rethrown as the very same object, not
            // wrapped.
            assertSame(failure, e);
        }

        assertFalse(stored(id));
        assertEquals(1, events.size());
        assertEquals("rolled back " + id, events.get(0));
        assertNull(tm.getTransaction());
    }

    @Test
    public void checkedFailureRollsBackAsTransactionalException() throws Exception {
        String id = UUID.randomUUID().toString();
        IOException failure = new IOException("disk");
        try {
            writer.insertThenFail(id, failure);
            fail("the failure must reach the caller");
        } catch (TransactionalException e) {
            // A checked exception arrives wrapped in TransactionalException, with the original as
            // its cause.
            assertSame(failure, e.getCause());
        }
        assertFalse(stored(id));
    }

    @Test
    public void callInsideRunningTransactionJoinsIt() throws Exception {
        String id = UUID.randomUUID().toString();
        tm.begin();
        try {
            writer.insert(id);
            // No callback has fired yet, because completion belongs to the outer transaction.
            assertTrue(events.isEmpty());
        } finally {
            // Rolling back the outer transaction undoes the row and fires the rollback callback
            // registered during the call.
            tm.rollback();
        }
        assertFalse(stored(id));
        assertEquals("rolled back " + id, events.get(0));
    }
}
