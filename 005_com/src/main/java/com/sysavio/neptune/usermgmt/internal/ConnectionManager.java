package com.sysavio.neptune.usermgmt.internal;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Thread local recyclable data source connection manager.
 *
 */
public class ConnectionManager {

    /**
     * Logger.
     */
    private static final Logger logger = Logger.getLogger(ConnectionManager.class.getName());

    /**
     * Thread local used to associate data source connections with the thread calling and controlling the scope of the
     * connection. The scope of the thread local is the scope of the entire application. The key in this map is the name
     * of data source and a connection is the value.
     */
    private static final ThreadLocal<Map<String, Connection>> CONNECTIONS = new ThreadLocal<Map<String, Connection>>();

    /**
     * The name of the data source this connection manager manages.
     */
    private final String dataSourceName;

    /**
     * Constructor.
     *
     * @param paramDataSourceName
     *            the JNDI name of the managed data source
     */
    public ConnectionManager(String paramDataSourceName) {
        // The name is the key into the per-thread map, so managers built with the same name on one
        // thread share a single connection.
        this.dataSourceName = paramDataSourceName;
    }

    /**
     * Get the name of the data source this connection manager manages.
     *
     * @return the JNDI name of the managed data source
     */
    public String getDataSourceName() {
        return this.dataSourceName;
    }

    /**
     * Check if current connection is active.
     *
     * @return true if current connection is active, false otherwise
     */
    public boolean isCurrentConnectionActive() {
        // Active here only means a connection is held for this thread and name; the connection
        // itself is never checked for being open.
        return this.isConnectionActive(this.getConnection());
    }

    /**
     * Get the current connection or a newly created connection if the manager's thread does not have a pointer to a
     * connection.
     *
     * @return the current connection
     * @throws SQLException
     *             if a new connection is to be created and an SQL exception happens
     */
    public Connection getCurrentConnection() throws SQLException {
        Connection conn = this.getConnection();
        // A new connection is opened only when this thread holds none for the data source;
        // otherwise the held one is reused, even if it was closed elsewhere.
        if (!this.isConnectionActive(conn)) {
            final DataSource dataSource = DataSourceProvider.getDataSource(this.dataSourceName);
            conn = dataSource.getConnection();
            this.putConnection(conn);
        }

        return conn;
    }

    /**
     * Close the current connection. This method can be safely called multiple times without affecting the result of the
     * method. The scope of the connection closing operation is the scope of this (and not all connections) manager's
     * thread.
     */
    public void closeCurrentConnection() {
        final Connection conn = this.getConnection();
        if (conn != null) {
            try {
                // Close failures are only logged, and the entry is removed anyway, so a broken
                // connection is never handed out again.
                conn.close();
            } catch (SQLException e) {
                logger.warn("Error closing database connection from data source[" + this.dataSourceName + "]: "
                        + e.getLocalizedMessage(), e);
            }

            // A second call finds no entry and does nothing, which is why repeated closes are
            // harmless.
            this.removeConnection();
        }
    }

    /**
     * Close the SQL statement. This method can be safely called multiple times without affecting the result of the
     * method, except after the first call it will have no effect.
     *
     * @param pstmt
     *            the SQL statement
     */
    public void closeSQLStatement(Statement pstmt) {
        if (pstmt != null) {
            try {
                pstmt.close();
            } catch (SQLException e) {
                logger.warn("Error closing SQL statement: " + e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * Get the connection from the thread local for the named data source.
     *
     * @return the connection
     */
    private Connection getConnection() {
        final Map<String, Connection> connections = CONNECTIONS.get();
        return connections != null ? connections.get(this.dataSourceName) : null;
    }

    /**
     * Set the connection in the thread local for the named data source.
     *
     * @param conn
     *            the connection
     */
    private void putConnection(Connection conn) {
        Map<String, Connection> connections = CONNECTIONS.get();
        // The map is created lazily, so threads that never open a connection hold no thread-local
        // value.
        if (connections == null) {
            connections = new HashMap<String, Connection>();
            CONNECTIONS.set(connections);
        }

        connections.put(this.dataSourceName, conn);
    }

    /**
     * Remove the connection from the thread local for the named data source.
     */
    private void removeConnection() {
        final Map<String, Connection> connections = CONNECTIONS.get();
        if (connections != null) {
            connections.remove(this.dataSourceName);
            // Clearing the thread local once the last connection goes keeps pooled threads from
            // holding an empty map.
            if (connections.isEmpty()) {
                CONNECTIONS.remove();
            }
        }
    }

    /**
     * Check if connection is active.
     *
     * @param conn
     *            the connection to check
     * @return true if connection is active, false otherwise
     */
    private boolean isConnectionActive(Connection conn) {
        return conn != null;
    }

}
