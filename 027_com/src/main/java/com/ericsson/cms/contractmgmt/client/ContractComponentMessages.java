/*
 * Declares the parameterised and fixed texts of the contract screens as a GWT Messages interface.
 * GWT generates the implementation. Each method returns its @DefaultMessage text, unless a
 * localized resource overrides it, with {n} replaced by the argument at index n, counted from
 * zero.
 */
package com.ericsson.cms.contractmgmt.client;

import com.google.gwt.i18n.client.Messages;

/**
 * Texts of the contract screens that carry values ({0}, {1}); the fixed ones are in
 * ContractComponentConstants.
 */
public interface ContractComponentMessages extends Messages {

	@DefaultMessage("Saved successfully.")
	String saveFieldSucceeded();

	@DefaultMessage("Enter a positive whole number.")
	String positiveNumberValidationErrorTooltip();

	@DefaultMessage("The drop-down entries can be added after the field is saved.")
	String dropDownSelectionAfterSave();

	/**
	 * maxCharsValidationErrorTooltip(255) gives "Enter a number from 1 to 255."
	 */
	@DefaultMessage("Enter a number from 1 to {0}.")
	String maxCharsValidationErrorTooltip(int maxValue);

	@DefaultMessage("The default value is required.")
	String defaultValueRequired();

	@DefaultMessage("The default value must be a percentage (0 to 100).")
	String defaultValueNotPercentage();

	/**
	 * Arguments fill in order: maxGreaterThanMin(10, 20) gives "The maximum length (10) must be
	 * greater than the minimum length (20)."
	 */
	@DefaultMessage("The maximum length ({0}) must be greater than the minimum length ({1}).")
	String maxGreaterThanMin(int maxLength, int minLength);

	@DefaultMessage("The default value must have at least {0} characters.")
	String defaultValueMinLength(int minLength);

	@DefaultMessage("The default value must have at most {0} characters.")
	String defaultValueMaxLength(int maxLength);

	@DefaultMessage("This field is required.")
	String fieldRequiredValidationErrorTooltip();

	@DefaultMessage("Delete this license?")
	String deleteLicenseConfirmation();

	@DefaultMessage("The license could not be deleted.")
	String deleteLicenseError();

	@DefaultMessage("The license was deleted.")
	String deleteLicenseSucceeded();

	@DefaultMessage("Select a license first.")
	String noLicenseSelected();

	@DefaultMessage("Assets can be selected after the license is saved.")
	String assetsSelectionAfterSave();

	@DefaultMessage("Delete this record?")
	String deleteRecordConfirmation();

	@DefaultMessage("Enter at least {0} characters.")
	String minCharsValidationErrorTooltip(int minChars);

	@DefaultMessage("Enter at most {0} characters.")
	String maxCharsDefaultValidationErrorTooltip(int maxChars);

	@DefaultMessage("Delete this document?")
	String deleteDocumentConfirmation();

	/**
	 * addThingLater("deal") gives "A deal can be added after saving."
	 */
	@DefaultMessage("A {0} can be added after saving.")
	String addThingLater(String thing);

	@DefaultMessage("Delete this {0}?")
	String deleteGenericConfirmation(String recordName);

	/**
	 * The trailing space is part of the text, so appending results for A and B gives "A is not
	 * valid. B is not valid. ".
	 */
	@DefaultMessage("{0} is not valid. ")
	String invalidFieldValue(String fieldName);

	@DefaultMessage("The default value must be a date ({0}).")
	String defaultValueDateFormat(String dateFormat);

	/**
	 * Takes a long, unlike the int limits above, so the bound passed may exceed the int range.
	 */
	@DefaultMessage("The default value must be a whole number (at most {0}).")
	String defaultValueNotNumber(long maxValue);

	@DefaultMessage("The default value must be between 0 and 100.")
	String defaultValueBetween0And100();

	@DefaultMessage("Select a record first.")
	String noRecordSelected();
}
