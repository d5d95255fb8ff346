/*
 * Binds a timestamp together with a calendar in the table's configured zone, or the JVM default
 * zone when none is set, so the driver writes the same instant using that zone's wall-clock time.
 */
package com.ericsson.cms.epgmgmt.utility.db.replicator;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DefaultTimezoneHandler implements TimezoneHandler {
  private String timeZone;

  @Override
  public void setTimestamp(PreparedStatement ps, int columnIndex, Object time) throws SQLException {
    DateTime now = timeZone != null ? new DateTime(DateTimeZone.forID(timeZone)) : new DateTime();
    now = now.withMillis(((Timestamp) time).getTime());
    DateTime dateTime = now;
    ps.setTimestamp(columnIndex, new java.sql.Timestamp(dateTime.getMillis()), dateTime.toGregorianCalendar());
  }

  @Override
  public void setTimeZone(String timeZone) {
    this.timeZone = timeZone;
  }

}
