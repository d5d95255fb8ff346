/*
 * Holds a subscription profile as a Java-serializable bean: its name, its plug-in name and three
 * sets of criteria, enhanced fields and parameters. The sets start null and are stored and
 * returned by reference.
 */
package com.ericsson.cms.me.client.model;

import java.io.Serializable;
import java.util.Set;

/**
 * A subscription profile on the ME screens (key: its id).
 */
public class UiSubscriptionProfile implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long key;
    private String name;
    private String pluginName;
    /**
     * UiSearchFieldCriteria, UiEnhancedField and UiProfileParam do not override equals or
     * hashCode. These sets therefore judge duplicates by identity, and two instances with equal
     * values are both kept.
     */
    private Set<UiSearchFieldCriteria> searchCriteria;
    private Set<UiEnhancedField> enhancedFields;
    private Set<UiProfileParam> params;

    public UiSubscriptionProfile() {
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public Set<UiSearchFieldCriteria> getSearchCriteria() {
        return searchCriteria;
    }

    public void setSearchCriteria(Set<UiSearchFieldCriteria> searchCriteria) {
        this.searchCriteria = searchCriteria;
    }

    public Set<UiEnhancedField> getEnhancedFields() {
        return enhancedFields;
    }

    public void setEnhancedFields(Set<UiEnhancedField> enhancedFields) {
        this.enhancedFields = enhancedFields;
    }

    public Set<UiProfileParam> getParams() {
        return params;
    }

    public void setParams(Set<UiProfileParam> params) {
        this.params = params;
    }
}
