/*
 * Sort direction parsed from stored text.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search;

public enum UISortOrder {
  ASCENDING, DESCENDING;

  public static UISortOrder getSortOrder( String contents ) {
    UISortOrder uiSortOrder;

    // Null means DESCENDING. Any other text must match a constant name exactly, so "ascending"
    // throws IllegalArgumentException.
    if( null != contents ){
      uiSortOrder = UISortOrder.valueOf( contents );
    }else{
      uiSortOrder = UISortOrder.DESCENDING;
    }

    return uiSortOrder;
  }
}
