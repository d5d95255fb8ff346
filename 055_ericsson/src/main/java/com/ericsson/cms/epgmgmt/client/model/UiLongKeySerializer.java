/*
 * Converts table row keys between Long and String. A null or blank string becomes a null key, and
 * a null key becomes an empty string, so an absent key comes back as absent after a round trip.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.KeySerializer;

/**
 * Helper class for Table Id transitions
 */
public class UiLongKeySerializer implements KeySerializer<Long> {
    @Override
    public Long fromString(String keyString) {
        Long value = null;
        if (null != keyString && !keyString.trim().isEmpty()) {
            // The input is trimmed before parsing, so " 12 " yields 12. Text that is not a number,
            // such as "12a", throws NumberFormatException.
            value = Long.parseLong(keyString.trim());
        }
        return value;
    }

    @Override
    public String toString(Long key) {
        String value = "";
        if(null != key) {
            value = key.toString();
        }
        return value;
    }
}
