package com.sysavio.cms.rules.customrules;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.sysavio.watchpoint.pmm.entities.Title;

/**
 * A custom rule of the rules engine that checks a title.
 */
public interface CustomValidationRule {

    /** The rule's name in the given locale. */
    String getName(Locale locale);

    /** The parameters the rule takes, named in the given locale. */
    List<CustomRuleParameter> getParameters(Locale locale);

    /** True when the title meets the rule's criteria with the parameter values (keyed by parameter name). */
    boolean evalulteCriteria(Map<String, Object> parameters, Title title);
}
