/*
 * Builds a new map on each call from each data type key to a new instance, so callers may change
 * the returned map without affecting others. For example, the key "float" gives a FloatDataType.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype;

import java.util.HashMap;
import java.util.Map;

public class UIFieldDataTypeProvider {

  public Map< String, UIFieldDataType > getAll() {
    final Map< String, UIFieldDataType > dataTypes = new HashMap< String, UIFieldDataType >();
    dataTypes.put( BooleanDataType.NAME, new BooleanDataType() );
    dataTypes.put( IntegerDataType.NAME, new IntegerDataType() );
    dataTypes.put( FloatDataType.NAME, new FloatDataType() );
    dataTypes.put( DateDataType.NAME, new DateDataType() );
    dataTypes.put( TimeDataType.NAME, new TimeDataType() );
    dataTypes.put( StringDataType.NAME, new StringDataType() );
    return dataTypes;
  }

}
