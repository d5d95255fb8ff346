package com.ericsson.cms.search.util;

import java.util.LinkedHashSet;
import java.util.Set;

import com.sysavio.metadatamanager.model.Field;

/**
 * The text of a title that the quick search looks in: the title id and the values of its text
 * fields, lower case, each once, separated by spaces.
 */
public class QuickSearchStringBuilder {

    private final Set<String> values = new LinkedHashSet<String>();

    public void addTitleId(Long titleId) {
        if (titleId != null) {
            values.add(String.valueOf(titleId));
        }
    }

    /** Adds the field's value when the field is text (no data type or "string"). */
    public void addField(Field field) {
        String type = field.getDataType();
        if (field.getValue() != null && (type == null || "string".equalsIgnoreCase(type))) {
            String value = field.getValue().trim().toLowerCase();
            if (!value.isEmpty()) {
                values.add(value);
            }
        }
    }

    public String getQuickSearchString() {
        return String.join(" ", values);
    }
}
