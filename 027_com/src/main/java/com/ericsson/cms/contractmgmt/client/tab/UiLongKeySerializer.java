/*
 * Converts Long table keys to and from text. A null key maps to an empty string, and null or blank
 * text maps back to null.
 */
package com.ericsson.cms.contractmgmt.client.tab;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.KeySerializer;

public class UiLongKeySerializer implements KeySerializer<Long> {

    @Override
    public Long fromString(String keyString) {
        Long value = null;
        if (keyString != null && !keyString.trim().isEmpty()) {
            // Surrounding spaces are trimmed first, so " 42 " parses as 42; other non-numeric text
            // throws NumberFormatException.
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
