package com.ericsson.cms.epgmgmt.utility.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JDBC helpers of the loaders and the replicator: read-only, forward-only statements for reading
 * large tables, and closing of statements, result sets and connections that logs instead of
 * throwing.
 */
public final class ResourceUtils {

    private static final Logger logger = LoggerFactory.getLogger(ResourceUtils.class);

    private ResourceUtils() {
    }

    public static Statement createReadOnlyForwardStatement(Connection connection) throws SQLException {
        return connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    public static PreparedStatement createReadOnlyForwardStatement(Connection connection, String sql)
            throws SQLException {
        return connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    /** Closes the result set, then the statement; either may be null. */
    public static void closeResource(Statement statement, ResultSet resultSet) {
        if (resultSet != null) {
            try {
                resultSet.close();
            } catch (SQLException e) {
                logger.warn("cannot close the result set", e);
            }
        }
        if (statement != null) {
            try {
                statement.close();
            } catch (SQLException e) {
                logger.warn("cannot close the statement", e);
            }
        }
    }

    /** Closes the connection (gives it back to its pool); null is ignored. */
    public static void closeResource(Connection connection) {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                logger.warn("cannot close the connection", e);
            }
        }
    }
}
