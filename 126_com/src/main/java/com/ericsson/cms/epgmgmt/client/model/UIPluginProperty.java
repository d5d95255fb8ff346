package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Carries one plugin property between client and server over GWT RPC: its name, current value,
 * default value and an active flag.
 */
public class UIPluginProperty implements IsSerializable {
    
    private String propertyName;
    private String propertyValue;
    private String propertyDefaultValue;
    private boolean isActive;
    
    /**
     * GWT RPC needs a no-argument constructor to rebuild the object on the receiving side.
     */
    public UIPluginProperty() { }
    
    /**
     * The active flag stays false here and changes only through setActive.
     */
    public UIPluginProperty(String propertyName, String propertyValue, String propertyDefaultValue) {
        this.propertyName = propertyName;
        this.propertyValue = propertyValue;
        this.propertyDefaultValue = propertyDefaultValue;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
    }

    public String getPropertyDefaultValue() {
        return propertyDefaultValue;
    }

    public void setPropertyDefaultValue(String propertyDefaultValue) {
        this.propertyDefaultValue = propertyDefaultValue;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

}
