/*
 * String field data type keyed "string". Its display name falls back to that key when no localized
 * names exist, and accept calls the visitor's string overload.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype;

public class StringDataType extends UIFieldDataType {

  public static final String NAME = "string";

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public String getDisplayName() {
    return NAMES != null ? NAMES.stringName() : getName();
  }

  @Override
  public void accept( final IUIFieldDataTypeVisitor visitor ) {
    visitor.visit( this );
  }

}
