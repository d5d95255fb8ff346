/*
 * Reads rows from one table's select query in chunks, through a single forward-only cursor kept
 * open across calls. The first readNext opens the connection, runs the query, and caches the
 * column count, the per-column timestamp flags and the database product name. Later calls continue
 * from where the cursor stopped until it is exhausted. close releases the statement, result set
 * and connection.
 */
package com.ericsson.cms.epgmgmt.utility.db.replicator;

import com.ericsson.cms.epgmgmt.utility.db.ResourceUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

public class DBReader implements IReader {

    private final DataSource dataSource;
    private final Table table;

    private Connection conn = null;
    private Statement stmt = null;
    private ResultSet rs = null;

    /**
     * One flag per column, true where the type name contains TIMESTAMP, so that column is read
     * with getTimestamp.
     */
    private boolean[] isTimestampChecker;

    private int colCount;

    private String dbType;

    public DBReader(DataSource dataSource, Table table) {
        this.dataSource = dataSource;
        this.table = table;
    }

    @Override
    public List<Object[]> readNext(int rowCount) throws SQLException {
        init();
        List<Object[]> rows = new ArrayList<Object[]>();
        while (rs.next()) {
            Object[] record = new Object[colCount];
            for (int i = 1; i <= colCount; i++) {
                Object value = isTimestampChecker[i - 1] ? rs.getTimestamp(i) : rs.getObject(i);
                record[i - 1] = value;
            }
            rows.add(record);
            // A rowCount of zero or less reads every remaining row; an empty list means the cursor
            // is exhausted.
            if (rowCount > 0 && rows.size() == rowCount) {
                break;
            }
        }

        return rows;
    }

    private void init() throws SQLException {
        // Guard makes setup run once, so repeated readNext calls resume the same cursor instead of
        // re-running the query.
        if (rs != null) {
            return;
        }
        conn = dataSource.getConnection();
        // dbType stays null until the first readNext.
        dbType = conn.getMetaData().getDatabaseProductName();

        stmt = ResourceUtils.createReadOnlyForwardStatement(conn);

        String selectSql = table.getSelectSql();
        rs = stmt.executeQuery(selectSql);

        ResultSetMetaData rsmd = rs.getMetaData();
        colCount = rsmd.getColumnCount();

        isTimestampChecker = new boolean[colCount];
        for (int i = 1; i <= colCount; i++) {
            String columnTypeName = rsmd.getColumnTypeName(i);
            isTimestampChecker[i - 1] = columnTypeName.toUpperCase().contains("TIMESTAMP");
        }
    }

    @Override
    public void close() {
        ResourceUtils.closeResource(stmt, rs);
        ResourceUtils.closeResource(conn);
    }

    @Override
    public String getDBType() {
        return dbType;
    }
}
