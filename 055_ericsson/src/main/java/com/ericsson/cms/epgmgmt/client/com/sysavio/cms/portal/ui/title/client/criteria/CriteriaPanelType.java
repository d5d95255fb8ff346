package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria;

/**
 * the type of criteria panel being used.
 * Both types allow building of complex predicates. The type affects the UI components 
 * (or the absence of them) displayed in the left side and right side containers of a predicaterowbase.
 *
 */
public enum CriteriaPanelType {
  /**
   * Predicates nest the same way under both types. Only the controls on each row's sides differ.
   */
  SEARCH,
  RULES
}
