/*
 * Operator that joins filter siblings. invert swaps AND and OR, so inverting twice gives back the
 * original.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum TitleFilterOperator implements IsSerializable {
  AND, OR;
  public TitleFilterOperator invert() {
    if( this == AND ){
      return OR;
    }else{
      return AND;
    }
  }
}
