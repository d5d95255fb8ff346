/*
 * Picks the timestamp handler for a copy. The H2 pass-through handler is used only when both
 * database names are equal, compared case-sensitively, and the target is H2, ignoring case. Every
 * other pair, including a null source, gets the default handler.
 */
package com.ericsson.cms.epgmgmt.utility.db.replicator;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeZoneHandlerFactory {
  private static Logger logger = LoggerFactory.getLogger(DBReplicator.class);

  // Utility class
  private TimeZoneHandlerFactory() {

  }

  public static TimezoneHandler get(String sourceDBType, String targetDBType) {
    boolean isH2TOH2 = StringUtils.equals(sourceDBType, targetDBType) && "H2".equalsIgnoreCase(targetDBType);
    if (isH2TOH2) {
      logger.debug("Find a H2TOH2TimezoneHandler ");
      return new H2TOH2TimezoneHandler();
    }

    logger.debug("Find a Default TimezoneHandler ");
    return new DefaultTimezoneHandler();
  }

}
