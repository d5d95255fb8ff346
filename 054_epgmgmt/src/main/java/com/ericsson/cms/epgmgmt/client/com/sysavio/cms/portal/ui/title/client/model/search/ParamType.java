/*
 * Kinds of criterion parameter. toString yields the key, for example "partialValue" for
 * PARTIALVALUE, while valueOf still expects the constant name.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum ParamType implements IsSerializable {
  VALUE( "value" ), LIST( "list" ), RANGE( "range" ), COMPLEX( "complex" ), NONE(
          "none" ), PARTIALVALUE( "partialValue" );
  private String key;

  ParamType(String k) {
    this.key = k;
  }

  public String toString() {
    return this.key;
  }
};
