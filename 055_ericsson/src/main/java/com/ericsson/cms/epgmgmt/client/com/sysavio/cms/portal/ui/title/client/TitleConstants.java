/*
 * Localized UI strings for the title criteria screens: comparator labels, AND/OR list labels,
 * validation titles and special criteria names. GWT generates the implementation, and each method
 * returns the value stored under the key that matches its method name.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client;

import com.google.gwt.i18n.client.ConstantsWithLookup;

/**
 * Extending ConstantsWithLookup rather than Constants lets callers also fetch any of these strings
 * by key name at runtime through getString.
 */
public interface TitleConstants extends ConstantsWithLookup
{
    // COMPARATOR LABELS DISPLAYED TO THE USER
    String equal();

    String notEqual();

    String lessThan();

    String greaterThan();

    String lessThanEqual();

    String greaterThanEqual();

    String contains();

    String doesNotContain();

    String in();

    String notIn();

    String validFloatTitle();

    String validDateTitle();

    String validTimeTitle();

    /**
     * Named trueText and falseText because true and false are Java keywords and cannot be method
     * names.
     */
    String trueText();

    String falseText();

    String isEmpty();

    String isNotEmpty();

    String startsWith();

    String endsWith();

    // Complex Rule Criteria Constants
    String evalChildFields();

    String and();

    String or();

    String orTitle();

    String andTitle();

    String matched();
    String ruleValidationBadCriteria();

    // Complex Criteria
    String lengthEquals();

    String lengthLessThan();

    String lengthGreaterThan();

    String totalLengthEquals();

    String totalLengthLessThan();

    String totalLengthGreaterThan();

    String regex();

    // Special
    String containsUnparsable();

    String lessThanToday();

    String greaterThanToday();

    String equalToToday();

    String validStringTitle();

    String fieldInvalid();

    String caseInsensitive();

    String tier1Equals();

    String tier2Equals();

    String tier3Equals();

    String tier4Equals();

    String addComplexCriterion();

    String addCriterion();

    String removeCriteria();
    
    String not();

    String other();

    String titleStatus();

    /**
     * Its key is the method name exactly, so the capitalised TitleId and TitleTypeLabel keys must
     * be capitalised the same way in the properties files.
     */
    String TitleId();

    String missingContent();
    String numInstancesEqual();
    String numInstancesGreaterThan();
    String numInstancesLessThan();
    String between();
    String contentClass();
    String timeLessThan();
    String timeGreaterThan();
    String timeEquals();
    
    String field();
    String value();
    
    String episode();
    String series();
    String TitleTypeLabel();
    
}
