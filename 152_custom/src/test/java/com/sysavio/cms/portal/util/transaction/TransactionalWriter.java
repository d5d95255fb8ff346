/*
 * Test helper whose insert opens an XA connection, enlists its resource in the transaction the
 * manager reports as current, inserts a row, and registers commit and rollback callbacks that
 * append to the shared event list. It needs a transaction already running on the thread, begun by
 * the woven advice or by the caller, because it calls enlistResource on whatever getTransaction
 * returns.
 */
package com.sysavio.cms.portal.util.transaction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;

import javax.naming.InitialContext;
import javax.sql.XAConnection;
import javax.transaction.TransactionManager;

import org.postgresql.xa.PGXADataSource;

/**
 * Writes rows in @Transactional methods (woven by the build), through a PostgreSQL XA connection
 * enlisted in the current JTA transaction, and notes what the TransactionalRegister callbacks saw.
 */
public class TransactionalWriter {

    private final PGXADataSource dataSource;
    private final List<String> events;

    public TransactionalWriter(PGXADataSource dataSource, List<String> events) {
        this.dataSource = dataSource;
        this.events = events;
    }

    @Transactional
    public void insert(String id) throws Exception {
        TransactionManager tm = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
        XAConnection xa = dataSource.getXAConnection();
        tm.getTransaction().enlistResource(xa.getXAResource());
        Connection connection = xa.getConnection();
        try (PreparedStatement ps = connection.prepareStatement("insert into tx_enforcer_test(id) values (?)")) {
            ps.setString(1, id);
            ps.executeUpdate();
        }
        // The callbacks are registered after the insert, so a failure before this point registers
        // none.
        TransactionalRegister.getInstance().registerCommitCallback(t -> events.add("committed " + id));
        TransactionalRegister.getInstance().registerRollbackCallback(t -> events.add("rolled back " + id));
    }

    @Transactional
    public void insertThenFail(String id, Exception failure) throws Exception {
        // The row and the callbacks come from insert. The exception thrown after it is what the
        // tests expect to trigger the rollback.
        insert(id);
        throw failure;
    }
}
