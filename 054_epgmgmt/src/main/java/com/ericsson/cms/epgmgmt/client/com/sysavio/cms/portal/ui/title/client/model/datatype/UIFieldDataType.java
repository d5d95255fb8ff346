/*
 * Base of the field data types, each giving a stable key, a display name and visitor dispatch. The
 * types are serializable for GWT RPC.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.IsSerializable;

public abstract class UIFieldDataType implements IsSerializable {

  /**
   * This is null outside the GWT client, for example on the server, which is why each subclass's
   * getDisplayName falls back to getName.
   */
  protected static final DataTypeNames NAMES = getDataTypeNames();

  private static final DataTypeNames getDataTypeNames() {
    DataTypeNames names = null;
    if( GWT.isClient() ){
      names = (DataTypeNames) GWT.create( DataTypeNames.class );
    }
    return names;
  }

  public abstract String getName();

  public abstract String getDisplayName();

  public abstract void accept( final IUIFieldDataTypeVisitor visitor );

}
