/*
 * Checks through JDBC database metadata whether a table exists. It tries the name as given, then
 * in lower case, then in upper case, and stops at the first match.
 */
package com.ericsson.cms.epgmgmt.utility.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * provide DB metadata utility 
 */
public final class DBMetadataUtils {
    
    private DBMetadataUtils() {        
    }
    
    /**
     * check is table exists on current database
     * @param conn
     * @param tableName
     * @throws SQLException
     */
    public static boolean isTableExist(Connection conn, String tableName) throws SQLException {
        
        String[] tableNames = getWildCardTables(tableName);
        
        boolean exist = false;
        
        for (String tn : tableNames) {
            // The name is passed as a metadata pattern, so _ and % act as wildcards. Only objects
            // of type TABLE count, so a view with a matching name is not found.
            ResultSet rs = conn.getMetaData().getTables(null, null, tn, new String[] { "TABLE" });
            // One row is enough to mark the table as found. The result set is closed before the
            // next try or the return.
            exist = rs.next();
            
            // close resource
            ResourceUtils.closeResource(null, rs);
                        
            if (exist) {
                break;
            }
        }
        return exist;
    }
    
    private static String[] getWildCardTables(String tableName) {
        final String tableNameLowercase = tableName.toLowerCase();
        final String tableNameUppercase = tableName.toUpperCase();
        
        // For "Orders" the tries are Orders, orders and ORDERS. A name that is already all lower
        // or all upper case is queried twice.
        return new String[] { tableName, tableNameLowercase, tableNameUppercase };
    }
}
