/*
 * Converts table keys between Long and String: null or blank text becomes a null key, and a null
 * key becomes "", so values round-trip.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.KeySerializer;

public class UiLongKeySerializer implements KeySerializer<Long> {

    @Override
    public Long fromString(String keyString) {
        Long value = null;
        
        if ((keyString != null) && !keyString.trim().isEmpty()){
            // Surrounding spaces are trimmed, so " 42 " yields 42; non-numeric text makes
            // Long.parseLong throw NumberFormatException.
            value = Long.parseLong(keyString.trim());
        }
        
        return value;
    }

    @Override
    public String toString(Long key) {
        String value = "";
        
        if (key != null) {
            value = key.toString();
        }
        
        return value;
    }

}
