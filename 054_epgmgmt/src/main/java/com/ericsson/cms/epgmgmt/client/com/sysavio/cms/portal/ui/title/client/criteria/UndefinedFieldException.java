/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria;

public class UndefinedFieldException extends Exception {
  private static final long serialVersionUID = 1L;

  public UndefinedFieldException(String msg) {
    super(msg);
  }

}
