/*
 * Visitor over the six data types. Each data type's accept calls visit(this), so the overload for
 * that concrete class runs without casts or instanceof checks.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype;

public interface IUIFieldDataTypeVisitor {

  public void visit( final BooleanDataType aDataType );

  public void visit( final IntegerDataType aDataType );

  public void visit( final FloatDataType aDataType );

  public void visit( final DateDataType aDataType );

  public void visit( final TimeDataType aDataType );

  public void visit( final StringDataType aDataType );

}
