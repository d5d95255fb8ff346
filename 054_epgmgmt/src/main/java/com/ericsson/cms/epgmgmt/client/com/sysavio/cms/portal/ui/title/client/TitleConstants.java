/*
 * Declares localized labels for a criteria editor: comparison and text operators, length, date,
 * time and count tests, and/or combinators, validation titles and labels for criterion controls.
 * It extends GWT's ConstantsWithLookup, so an instance from GWT.create returns each string for the
 * active locale under its method name. The same strings can also be fetched at run time by passing
 * the method name as a string, so renaming a method changes its lookup key.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client;

import com.google.gwt.i18n.client.ConstantsWithLookup;

/**
 * használt hardcot string konstansok,pl: operátorok
 * 
 */
public interface TitleConstants extends ConstantsWithLookup {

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
	String trueText();
	String falseText();
	String isEmpty();
	String isNotEmpty();
	String startsWith();
	String endsWith();
	
	String evalChildFields();
	String and();
	String or();
	String orTitle();
	String andTitle();

	String matched();
	String ruleValidationBadCriteria();

	String lengthEquals();
	String lengthLessThan();
	String lengthGreaterThan();
	String totalLengthEquals();
	String totalLengthLessThan();
	String totalLengthGreaterThan();
	String regex();
	String containsUnparsable();
	String lessThanToday();
	String greaterThanToday();
	String equalToToday();
	String caseInsensitive();
	String fieldInvalid();
	String tier1Equals();
	String tier2Equals();
	String tier3Equals();
	String tier4Equals();

	String addComplexCriterion();
	String addCriterion();
	String removeCriteria();
	String is();
	String not();
	String other();
	String titleStatus();
	String titleId();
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
	String titleTypeLabel();
	String isNotWeekend();
	String isWeekend();
	String subStringFromIndex();
	String subStringLength();

}
