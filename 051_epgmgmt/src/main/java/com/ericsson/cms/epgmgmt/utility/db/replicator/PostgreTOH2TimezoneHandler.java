/*
 * Binds JDBC Timestamp parameters as text that carries an explicit zone offset, computed in a
 * configurable zone; any other value is bound unchanged.
 */
package com.ericsson.cms.epgmgmt.utility.db.replicator;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class PostgreTOH2TimezoneHandler implements TimezoneHandler {

    /**
     * Starts as the JVM default zone; setTimeZone may replace it, and null makes each call use the
     * default zone.
     */
    private String timeZone = DateTimeZone.getDefault().getID();

    @Override
    public void setTimestamp(PreparedStatement ps, int columnIndex, Object time) throws SQLException {
        if (time instanceof Timestamp) {
            DateTime dateTime = timeZone != null ? new DateTime(DateTimeZone.forID(timeZone)) : new DateTime();
            dateTime = dateTime.withMillis(((Timestamp) time).getTime());
            // The ZZ pattern appends the offset with a colon, such as +01:00, so the text names an
            // exact instant rather than a bare wall-clock time.
            ps.setObject(columnIndex, dateTime.toString("yyyy-MM-dd HH:mm:ssZZ"));
        } else {
            ps.setObject(columnIndex, time);
        }
    }

    @Override
    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

}
