/*
 * Boolean field data type with the fixed key "boolean". Its display name comes from localized
 * constants on the client, and accept dispatches to the visitor's boolean overload.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype;

public class BooleanDataType extends UIFieldDataType {

  public static final String NAME = "boolean";

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public String getDisplayName() {
    return NAMES != null ? NAMES.booleanName() : getName();
  }

  @Override
  public void accept( final IUIFieldDataTypeVisitor visitor ) {
    visitor.visit( this );
  }

}
