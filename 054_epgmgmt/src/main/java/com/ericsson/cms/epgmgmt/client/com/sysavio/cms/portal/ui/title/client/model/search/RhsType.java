/*
 * Kind of right-hand side that each condition node subclass reports through getRhsType.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search;

public enum RhsType {
  FIELD, VALUE, COMPLEX, PARTIALVALUE;
}
