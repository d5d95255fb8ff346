package com.ericsson.cms.sites.distribution;

import java.io.Serializable;

/**
 * A required start variable of a distribution template: the name shown for it and its data type.
 */
public class TemplateVariable implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mappedName;
    private TemplateVariableDataType dataType;

    public String getMappedName() {
        return mappedName;
    }

    public void setMappedName(String mappedName) {
        this.mappedName = mappedName;
    }

    public TemplateVariableDataType getDataType() {
        return dataType;
    }

    public void setDataType(TemplateVariableDataType dataType) {
        this.dataType = dataType;
    }
}
