/*
 * Binds an H2-to-H2 timestamp unchanged and without a calendar, so the driver's default zone
 * applies and the configured zone does not alter the value.
 */
package com.ericsson.cms.epgmgmt.utility.db.replicator;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

public class H2TOH2TimezoneHandler implements TimezoneHandler {
  private String timeZone;

  @Override
  public void setTimestamp(PreparedStatement ps, int columnIndex, Object time) throws SQLException {
    ps.setTimestamp(columnIndex, (Timestamp) time);
  }

  @Override
  public void setTimeZone(String timeZone) {
    this.timeZone = timeZone;
  }

}
