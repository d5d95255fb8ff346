/*
 * Describes one start variable of a template for the GWT client: its internal name, the label to
 * show, and two flags. It is a plain bean whose fields are set either all at once by the full
 * constructor or one at a time by the setters.
 */
package com.ericsson.cms.scheduling.ui.client.data;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A template start variable as the schedule screen shows it.
 */
public class UITemplateVariable implements IsSerializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String displayName;
    private boolean required;
    private boolean autoMapped;

    /**
     * Needed by GWT RPC to rebuild the object; leaves the name fields null and both flags false.
     */
    public UITemplateVariable() {
    }

    /**
     * Sets all four fields at once.
     */
    public UITemplateVariable(String name, String displayName, boolean required, boolean autoMapped) {
        this.name = name;
        this.displayName = displayName;
        this.required = required;
        this.autoMapped = autoMapped;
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
