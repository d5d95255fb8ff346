package com.ericsson.cms.sites.distribution;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A distribution template as the site manager offers it: its workflow template id and name and the
 * required start variables (by variable name) a site has to supply.
 */
public class TemplateInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String templateId;
    private String templateName;
    private Map<String, TemplateVariable> requiredVariables;

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public Map<String, TemplateVariable> getRequiredVariables() {
        return requiredVariables;
    }

    public void addRequiredVariable(String variableName, TemplateVariable templateVariable) {
        if (requiredVariables == null) {
            requiredVariables = new HashMap<String, TemplateVariable>();
        }
        requiredVariables.put(variableName, templateVariable);
    }
}
