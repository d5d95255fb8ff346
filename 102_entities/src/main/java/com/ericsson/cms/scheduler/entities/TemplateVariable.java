package com.ericsson.cms.scheduler.entities;

import java.io.Serializable;

/**
 * A start variable of a workflow template: name, display name, whether it is required, and whether the scheduler fills it itself (auto-mapped, e.g. the title id).
 */
public class TemplateVariable implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String displayName;
    private boolean required;
    private boolean autoMapped;

    public TemplateVariable() {
    }

    public TemplateVariable(String name, String displayName, boolean required) {
        this.name = name;
        this.displayName = displayName;
        this.required = required;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isAutoMapped() {
        return autoMapped;
    }

    public void setAutoMapped(boolean autoMapped) {
        this.autoMapped = autoMapped;
    }
}
