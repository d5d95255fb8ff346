/*
 * Picks a CSS class for a table cell by comparing the given date text with today's date, formatted
 * with the configured date format, marking earlier-sorting dates as expired.
 */
package com.ericsson.cms.contractmgmt.client.tab.contacts;

import com.ericsson.cms.contractmgmt.client.ContractComponentConstants;
import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;

import java.util.Date;

public class DataTableStyleBuilder {
  
  private static final ContractComponentConstants constants = GWT.create(ContractComponentConstants.class);
  
  public static String getCellStyle(String date) {
    DateTimeFormat dateFormatter = DateTimeFormat.getFormat(constants.dateFormat());
    String now = dateFormatter.format(new Date());
    // Compares the strings character by character, not as dates, so text equal to today's stays
    // unexpired.
    boolean recordIsExpired = (now.compareTo(date) > 0);
    return recordIsExpired ? "cell-Expired" : "table-data-text";
  }
}
