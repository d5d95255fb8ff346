package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UIPluginProperty;

import java.util.ArrayList;
import java.util.List;

public class PluginPropertyListResult implements Result {

    /**
     * Empty list by default, replaced by whatever list the constructor or setProperties receives,
     * including null; getProperties returns that same reference.
     */
    private List<UIPluginProperty> properties = new ArrayList<UIPluginProperty>();

    /**
     * noarg constructor for Serializable. Do not delete.
     */
    public PluginPropertyListResult() {}

    /**
     * Constructs a PluginPropertyListResult
     * @param properties The list of client side plugin properties in the response
     */
    public PluginPropertyListResult(List<UIPluginProperty> properties) {
        this.properties = properties;
    }

    public List<UIPluginProperty> getProperties() {
        return properties;
    }

    public PluginPropertyListResult setProperties(List<UIPluginProperty> properties) {
        this.properties = properties;
        return this;
    }

}
