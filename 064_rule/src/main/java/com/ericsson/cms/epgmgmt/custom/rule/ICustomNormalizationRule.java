/*
 * Contract for one custom normalization rule: run it over a property map, and turn named
 * parameters into a list of error messages.
 */
package com.ericsson.cms.epgmgmt.custom.rule;

import com.ericsson.cms.epgmgmt.custom.rule.exception.CustomRuleExecutionException;
import com.ericsson.cms.epgmgmt.custom.rule.param.Parameter;

import java.util.List;
import java.util.Map;

public interface ICustomNormalizationRule {
    void execute(Map<String, Object> properties)
            throws CustomRuleExecutionException;

    List<String> validate(Map<String, Parameter> parameterValues);

}
