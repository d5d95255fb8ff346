package com.ericsson.cms.epgmgmt.utility.db.replicator;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Binds timestamp parameters for one source and target database pair. DBWriter calls setTimeZone
 * with the table's zone before binding.
 */
public interface TimezoneHandler {
    /**
     * set Timestamp
     * 
     * @param ps
     *            prepared statement
     * @param columnIndex
     *            colum index
     * @param time
     *            timestamp object
     * @throws SQLException
     *             sql exception
     */
    public void setTimestamp(PreparedStatement ps, int columnIndex, Object time) throws SQLException;

    /**
     * set time zone
     * 
     * @param timeZone
     *            time zone
     */
    public void setTimeZone(String timeZone);
}
