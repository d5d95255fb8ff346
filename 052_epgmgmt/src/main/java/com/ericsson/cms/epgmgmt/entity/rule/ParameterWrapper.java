package com.ericsson.cms.epgmgmt.entity.rule;

import com.ericsson.cms.epgmgmt.custom.rule.param.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored form of a custom rule's parameters (CUSTOM_RULE_DATA.PARAMETERS): the list wrapped in
 * an object, so the JSON keeps each parameter's class.
 */
public class ParameterWrapper {

    private List<Parameter> params = new ArrayList<Parameter>();

    public List<Parameter> getParams() {
        return params;
    }

    public void setParams(List<Parameter> params) {
        this.params = params;
    }
}
