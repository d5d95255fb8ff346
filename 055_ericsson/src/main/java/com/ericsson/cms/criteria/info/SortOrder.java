/*
 * Sort directions with SQL keywords; getSql pads each, e.g. " ASC ".
 */
package com.ericsson.cms.criteria.info;

public enum SortOrder {

  ASCENDING("ASC"),

  DESCENDING("DESC");

  private String sql;

  SortOrder(String sql) {
    this.sql = sql;
  }

  public String getSql() {
    return " " + sql + " ";
  }
}
