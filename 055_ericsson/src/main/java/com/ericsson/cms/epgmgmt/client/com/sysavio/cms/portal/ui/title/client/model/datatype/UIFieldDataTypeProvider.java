package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides field data types supported by the UI.
 */
public class UIFieldDataTypeProvider {

    /**
     * Gets a Map containing all field data types supported by the UI keyed by data type name.
     * @return
     */
    public Map<String, UIFieldDataType> getAll() {
        // Builds a new map on each call, so callers may change it without affecting other callers.
        Map<String, UIFieldDataType> dataTypes = new HashMap<String, UIFieldDataType>();

        // Keys come from each type's NAME, so getName() of a value always equals its key.
        dataTypes.put(BooleanDataType.NAME, new BooleanDataType());
        dataTypes.put(IntegerDataType.NAME, new IntegerDataType());
        dataTypes.put(FloatDataType.NAME, new FloatDataType());
        dataTypes.put(DateDataType.NAME, new DateDataType());
        dataTypes.put(TimeDataType.NAME, new TimeDataType());
        dataTypes.put(StringDataType.NAME, new StringDataType());

        return dataTypes;
    }

}
