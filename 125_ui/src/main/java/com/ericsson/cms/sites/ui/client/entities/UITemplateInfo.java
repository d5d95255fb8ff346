/*
 * Carries a template's name, id, associated and monitored resource lists and a name-keyed map of
 * required variables in a GWT-serializable object. The lists and map stay null until set, except
 * that addRequiredVariable creates the map on demand. equals and hashCode compare only the
 * template name.
 */
package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UITemplateInfo implements IsSerializable {
    
    private String templateName;
    private List<UIResource> associatedResources;
    private List<UIResource> monitoredResources;
    private Map<String, UITemplateVariable> requiredVariables;
    /**
     * Defaults to true, and only setLoaded changes it.
     */
    private boolean isLoaded = true;
    private String  templateId;

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public List<UIResource> getAssociatedResources() {
        return associatedResources;
    }

    public void setAssociatedResources(List<UIResource> associatedResources) {
        this.associatedResources = associatedResources;
    }

    public List<UIResource> getMonitoredResources() {
        return monitoredResources;
    }

    public void setMonitoredResources(List<UIResource> monitoredResources) {
        this.monitoredResources = monitoredResources;
    }

    public Map<String, UITemplateVariable> getRequiredVariables() {
        return requiredVariables;
    }

    public void setRequiredVariables(Map<String, UITemplateVariable> requiredVariables) {
        this.requiredVariables = requiredVariables;
    }
    
    /**
     * Creates the map on first use, so callers need not set one beforehand. An existing key is
     * overwritten.
     */
    public void addRequiredVariable(String variableName, UITemplateVariable uiTemplateVariable) {
        if (requiredVariables == null) {
            requiredVariables = new HashMap<String, UITemplateVariable>();
        }
        requiredVariables.put(variableName, uiTemplateVariable);
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Iterates the associated resources directly, so it needs a non-null associated list.
        for (UIResource resource : getAssociatedResources()) {
            sb.append(resource.getGroupId()).append(" : ").append(resource.getId()).append(" | "); 
        }
        
        // Every pair ends in " | ". A template T with one resource in group 4 with id 9 and no
        // variables prints "T | 4 : 9 | null".
        return getTemplateName() + " | " + sb + getRequiredVariables();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Hashes only the name, which keeps it consistent with equals. A null name yields 31.
        return prime + ((templateName == null) ? 0 : templateName.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof UITemplateInfo))
            return false;
        UITemplateInfo other = (UITemplateInfo) obj;
        // Two null names count as equal, and both hash to 31.
        if (templateName == null) {
            if (other.templateName == null)
                return true;
            return false;
        } else if (!templateName.equals(other.templateName))
            return false;
        return true;
    }
    
}
