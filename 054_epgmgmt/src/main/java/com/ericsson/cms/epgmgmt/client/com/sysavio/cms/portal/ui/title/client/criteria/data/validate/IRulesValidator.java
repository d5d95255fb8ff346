/*
 * Contract for an input rule on a field: a validity check, an input normalizer, and tooltip text
 * that describes what input is accepted.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.validate;

public interface IRulesValidator {
  public boolean validate( String in );

  /**
   * normalize input
   */
  public String normalize( String in );

  public String getToolTip();
}
