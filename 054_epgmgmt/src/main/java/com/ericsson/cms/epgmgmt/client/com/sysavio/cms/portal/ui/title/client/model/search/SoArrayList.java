/*
 * Operator list tied to one field tree object.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;

import java.util.ArrayList;

public class SoArrayList extends ArrayList< BaseOperator > {
  private static final long serialVersionUID = 1L;
  private IFieldTreeObject fieldObj;

  public SoArrayList(IFieldTreeObject fieldObj) {
    this.fieldObj = fieldObj;
  }

  /**
   * An operator is added only if it uses suggested values or the field supportsOther. A rejected
   * operator makes add return false instead of throwing, and fieldObj is consulted only when the
   * operator does not use suggested values.
   */
  public boolean add( BaseOperator e ) {
    if( e.useSuggestedValues() || fieldObj.supportsOther() ){
      return super.add( e );
    }else{
      return false;
    }
  }
}
