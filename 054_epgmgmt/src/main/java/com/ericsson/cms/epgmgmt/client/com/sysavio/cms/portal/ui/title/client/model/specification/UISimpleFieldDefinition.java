/*
 * Adds a suggested-value list and an abstract data type to a field definition, and reports these
 * fields as not batch.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.util.ArrayList;
import java.util.List;

/**
 * A field with a value of one data type, and its suggested values.
 */
public abstract class UISimpleFieldDefinition extends UIFieldDefinition {

    /**
     * The list starts empty and mutable, so the getter returns null only after
     * setSuggestedValues(null). The getter returns this same list, so callers that add to it
     * change the definition.
     */
    private List<UIValueOption> suggestedValues = new ArrayList<UIValueOption>();

    public abstract UIFieldDataType getDatatype();

    public List<UIValueOption> getSuggestedValues() {
        return suggestedValues;
    }

    /**
     * Stores the given reference as it is.
     */
    public void setSuggestedValues(List<UIValueOption> suggestedValues) {
        this.suggestedValues = suggestedValues;
    }

    @Override
    public boolean isBatch() {
        // Returns false for every simple field.
        return false;
    }
}
