/*
 * Declares what a rule host provides: metadata for its custom normalization rules, running a rule
 * over a context map, and checking a rule class's parameters.
 */
package com.ericsson.cms.epgmgmt.custom.rule;

import com.ericsson.cms.epgmgmt.custom.rule.context.CustomRuleMetaData;
import com.ericsson.cms.epgmgmt.custom.rule.param.Parameter;

import java.util.List;
import java.util.Map;

public interface CustomRuleEntryPoint {
    List<CustomRuleMetaData> getCustomNormalizationRuleMetaData();

    void execute(Map<String, Object> context) throws Exception;

    List<String> validate(String ruleClazz, List<Parameter> parameters)
            throws Exception;
}
