/*
 * Supplies rule and criteria labels as instance methods. Each method looks up a fixed key in the
 * shared message bundle and passes the matching GWT-compiled TitleConstants value as the default.
 * Every method except getString uses a key that spells its own name and reads the constant of the
 * same name. The wrappers hold no state of their own; all of them read through one static
 * constants object.
 */
package com.ericsson.cms.epgmgmt.client.i18n.wrapper;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.TitleConstants;
import com.google.gwt.core.client.GWT;

/**
 * Instances have no fields, so any two wrappers return the same text for the same key.
 */
public class TitleConstantsWrapper {
    /**
     * GWT.create runs once, during class initialization, and binds the generated TitleConstants
     * implementation for the compiled locale; every method reads from this one object.
     */
    protected static final TitleConstants constants = (TitleConstants) GWT.create(TitleConstants.class);

    /**
     * Java evaluates arguments before the call, so each method fetches the compiled constant even
     * when the bundle supplies its own text for the key.
     */
    public String containsUnparsable() {
        return GWTMessageBundleUtil.getLocalizedLable("containsUnparsable", constants.containsUnparsable());
    }

    public String lessThanToday() {
        return GWTMessageBundleUtil.getLocalizedLable("lessThanToday", constants.lessThanToday());
    }

    public String greaterThanToday() {
        return GWTMessageBundleUtil.getLocalizedLable("greaterThanToday", constants.greaterThanToday());
    }

    /**
     * Keys are string literals, not derived from the method name. Renaming a method leaves its key
     * unchanged, while editing only the literal points the lookup at a different bundle entry.
     */
    public String notEqual() {
        return GWTMessageBundleUtil.getLocalizedLable("notEqual", constants.notEqual());
    }

    public String greaterThan() {
        return GWTMessageBundleUtil.getLocalizedLable("greaterThan", constants.greaterThan());
    }

    /**
     * lessThanEqual and greaterThanEqual use keys separate from lessThan and greaterThan, so each
     * of the four comparisons can be worded on its own in the bundle.
     */
    public String lessThanEqual() {
        return GWTMessageBundleUtil.getLocalizedLable("lessThanEqual", constants.lessThanEqual());
    }

    public String greaterThanEqual() {
        return GWTMessageBundleUtil.getLocalizedLable("greaterThanEqual", constants.greaterThanEqual());
    }

    public String doesNotContain() {
        return GWTMessageBundleUtil.getLocalizedLable("doesNotContain", constants.doesNotContain());
    }

    /**
     * notIn and in are separate keys, so the negated label is stored whole rather than built from
     * not plus in.
     */
    public String notIn() {
        return GWTMessageBundleUtil.getLocalizedLable("notIn", constants.notIn());
    }
    
    public String validFloatTitle() {
        return GWTMessageBundleUtil.getLocalizedLable("validFloatTitle", constants.validFloatTitle());
    }

    public String validDateTitle() {
        return GWTMessageBundleUtil.getLocalizedLable("validDateTitle", constants.validDateTitle());
    }

    public String validTimeTitle() {
        return GWTMessageBundleUtil.getLocalizedLable("validTimeTitle", constants.validTimeTitle());
    }

    public String trueText() {
        return GWTMessageBundleUtil.getLocalizedLable("trueText", constants.trueText());
    }

    public String falseText() {
        return GWTMessageBundleUtil.getLocalizedLable("falseText", constants.falseText());
    }

    public String isNotEmpty() {
        return GWTMessageBundleUtil.getLocalizedLable("isNotEmpty", constants.isNotEmpty());
    }

    public String evalChildFields() {
        return GWTMessageBundleUtil.getLocalizedLable("evalChildFields", constants.evalChildFields());
    }

    /**
     * orTitle and andTitle are different keys from the plain or and and near the end of the class,
     * so both forms can carry different text.
     */
    public String orTitle() {
        return GWTMessageBundleUtil.getLocalizedLable("orTitle", constants.orTitle());
    }
    
    public String andTitle() {
        return GWTMessageBundleUtil.getLocalizedLable("andTitle", constants.andTitle());
    }

    public String matched() {
        return GWTMessageBundleUtil.getLocalizedLable("matched", constants.matched());
    }

    public String ruleValidationBadCriteria() {
        return GWTMessageBundleUtil.getLocalizedLable("ruleValidationBadCriteria", constants.ruleValidationBadCriteria());
    }

    /**
     * The length and totalLength comparisons use six distinct keys. Adding another comparison
     * follows the same pattern: a new constant in TitleConstants plus a wrapper method here whose
     * literal matches it.
     */
    public String lengthEquals() {
        return GWTMessageBundleUtil.getLocalizedLable("lengthEquals", constants.lengthEquals());
    }

    public String lengthLessThan() {
        return GWTMessageBundleUtil.getLocalizedLable("lengthLessThan", constants.lengthLessThan());
    }

    public String lengthGreaterThan() {
        return GWTMessageBundleUtil.getLocalizedLable("lengthGreaterThan", constants.lengthGreaterThan());
    }
    
    public String totalLengthEquals() {
        return GWTMessageBundleUtil.getLocalizedLable("totalLengthEquals", constants.totalLengthEquals());
    }

    public String regex() {
        return GWTMessageBundleUtil.getLocalizedLable("regex", constants.regex());
    }

    public String totalLengthLessThan() {
        return GWTMessageBundleUtil.getLocalizedLable("totalLengthLessThan", constants.totalLengthLessThan());
    }

    public String totalLengthGreaterThan() {
        return GWTMessageBundleUtil.getLocalizedLable("totalLengthGreaterThan", constants.totalLengthGreaterThan());
    }

    public String equalToToday() {
        return GWTMessageBundleUtil.getLocalizedLable("equalToToday", constants.equalToToday());
    }

    public String caseInsensitive() {
        return GWTMessageBundleUtil.getLocalizedLable("caseInsensitive", constants.caseInsensitive());
    }

    public String fieldInvalid() {
        return GWTMessageBundleUtil.getLocalizedLable("fieldInvalid", constants.fieldInvalid());
    }

    /**
     * Each tier number is part of its own key, tier1Equals through tier4Equals, so a fifth tier
     * needs a new constant and a new method rather than an argument.
     */
    public String tier1Equals() {
        return GWTMessageBundleUtil.getLocalizedLable("tier1Equals", constants.tier1Equals());
    }

    public String tier2Equals() {
        return GWTMessageBundleUtil.getLocalizedLable("tier2Equals", constants.tier2Equals());
    }

    public String tier3Equals() {
        return GWTMessageBundleUtil.getLocalizedLable("tier3Equals", constants.tier3Equals());
    }

    public String tier4Equals() {
        return GWTMessageBundleUtil.getLocalizedLable("tier4Equals", constants.tier4Equals());
    }

    public String addComplexCriterion() {
        return GWTMessageBundleUtil.getLocalizedLable("addComplexCriterion", constants.addComplexCriterion());
    }

    public String addCriterion() {
        return GWTMessageBundleUtil.getLocalizedLable("addCriterion", constants.addCriterion());
    }

    public String removeCriteria() {
        return GWTMessageBundleUtil.getLocalizedLable("removeCriteria", constants.removeCriteria());
    }

    /**
     * not, in, is, and, or and other are ordinary Java identifiers, not reserved words, so they
     * can name methods; their keys are the same short words.
     */
    public String not() {
        return GWTMessageBundleUtil.getLocalizedLable("not", constants.not());
    }

    public String other() {
        return GWTMessageBundleUtil.getLocalizedLable("other", constants.other());
    }

    public String titleStatus() {
        return GWTMessageBundleUtil.getLocalizedLable("titleStatus", constants.titleStatus());
    }

    public String titleId() {
        return GWTMessageBundleUtil.getLocalizedLable("titleId", constants.titleId());
    }

    public String missingContent() {
        return GWTMessageBundleUtil.getLocalizedLable("missingContent", constants.missingContent());
    }

    /**
     * The numInstances family has its own three keys, apart from the plain equal, greaterThan and
     * lessThan labels.
     */
    public String numInstancesEqual() {
        return GWTMessageBundleUtil.getLocalizedLable("numInstancesEqual", constants.numInstancesEqual());
    }
    
    public String numInstancesGreaterThan() {
        return GWTMessageBundleUtil.getLocalizedLable("numInstancesGreaterThan", constants.numInstancesGreaterThan());
    }

    public String numInstancesLessThan() {
        return GWTMessageBundleUtil.getLocalizedLable("numInstancesLessThan", constants.numInstancesLessThan());
    }

    public String between() {
        return GWTMessageBundleUtil.getLocalizedLable("between", constants.between());
    }

    public String contentClass() {
        return GWTMessageBundleUtil.getLocalizedLable("contentClass", constants.contentClass());
    }

    /**
     * The time comparisons likewise keep their own keys, so time criteria can be labelled
     * differently from numeric ones.
     */
    public String timeLessThan() {
        return GWTMessageBundleUtil.getLocalizedLable("timeLessThan", constants.timeLessThan());
    }

    public String timeGreaterThan() {
        return GWTMessageBundleUtil.getLocalizedLable("timeGreaterThan", constants.timeGreaterThan());
    }

    public String timeEquals() {
        return GWTMessageBundleUtil.getLocalizedLable("timeEquals", constants.timeEquals());
    }

    public String episode() {
        return GWTMessageBundleUtil.getLocalizedLable("episode", constants.episode());
    }

    public String series() {
        return GWTMessageBundleUtil.getLocalizedLable("series", constants.series());
    }

    public String titleTypeLabel() {
        return GWTMessageBundleUtil.getLocalizedLable("titleTypeLabel", constants.titleTypeLabel());
    }

    public String isNotWeekend() {
        return GWTMessageBundleUtil.getLocalizedLable("isNotWeekend", constants.isNotWeekend());
    }

    public String isWeekend() {
        return GWTMessageBundleUtil.getLocalizedLable("isWeekend", constants.isWeekend());
    }

    public String equal() {
        return GWTMessageBundleUtil.getLocalizedLable("equal", constants.equal());
    }

    /**
     * This lessThan is the plain operator label; lessThanToday, lengthLessThan, timeLessThan and
     * numInstancesLessThan each have a separate key.
     */
    public String lessThan() {
        return GWTMessageBundleUtil.getLocalizedLable("lessThan", constants.lessThan());
    }

    public String value() {
        return GWTMessageBundleUtil.getLocalizedLable("value", constants.value());
    }

    public String contains() {
        return GWTMessageBundleUtil.getLocalizedLable("contains", constants.contains());
    }

    public String endsWith() {
        return GWTMessageBundleUtil.getLocalizedLable("endsWith", constants.endsWith());
    }

    public String isEmpty() {
        return GWTMessageBundleUtil.getLocalizedLable("isEmpty", constants.isEmpty());
    }

    public String startsWith() {
        return GWTMessageBundleUtil.getLocalizedLable("startsWith", constants.startsWith());
    }

    public String in() {
        return GWTMessageBundleUtil.getLocalizedLable("in", constants.in());
    }

    public String field() {
        return GWTMessageBundleUtil.getLocalizedLable("field", constants.field());
    }

    public String and() {
        return GWTMessageBundleUtil.getLocalizedLable("and", constants.and());
    }

    public String or() {
        return GWTMessageBundleUtil.getLocalizedLable("or", constants.or());
    }

    /**
     * This is the only method whose key comes from the caller: strItem is both the bundle key and
     * the name passed to constants.getString. Because arguments are evaluated first, whatever
     * constants.getString does for an unknown item happens on every call, even when the bundle
     * holds that key.
     */
    public String getString(String strItem) {
        return GWTMessageBundleUtil.getLocalizedLable(strItem, constants.getString(strItem));
    }

    public String is() {
        return GWTMessageBundleUtil.getLocalizedLable("is", constants.is());
    }

    /**
     * The capital S in subStringFromIndex and subStringLength is part of the key, so the property
     * files must use the same case.
     */
    public String subStringFromIndex() {
        return GWTMessageBundleUtil.getLocalizedLable("subStringFromIndex", constants.subStringFromIndex());
    }

    public String subStringLength() {
        return GWTMessageBundleUtil.getLocalizedLable("subStringLength", constants.subStringLength());
    }
}
