package com.ericsson.cms.search;

/** The partner columns a partner search can filter on, each with its entity property. */
public enum PartnerSearchColumn {

    NAME("name");

    private final String fieldName;

    PartnerSearchColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    /** The property of the partner entity, also the parameter name of the search condition. */
    public String getFieldName() {
        return fieldName;
    }
}
