package com.sysavio.cms.rules.customrules;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.watchpoint.pmm.entities.Title;

/**
 * A custom rule of the rules engine that changes (normalizes) a title.
 */
public interface CustomNormalizationRule {

    /** The rule's name in the given locale. */
    String getName(Locale locale);

    /** The parameters the rule takes, named in the given locale. */
    List<CustomRuleParameter> getParameters(Locale locale);

    /** Runs the rule on the title with the parameter values (keyed by parameter name). */
    RuleResults runRule(Map<String, Object> parameters, Title title);
}
