package com.ericsson.cms.contractmgmt.validation;

import com.ericsson.cms.contractmgmt.validation.interfaces.IContractManagerValidator;
import com.ericsson.ejb.Currency;
import com.ericsson.ejb.CustomLicFieldValue;
import com.ericsson.ejb.Field;
import com.ericsson.ejb.Frequency;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.service.IFieldManager;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;

/**
 * Contract Manager validator.
 * 
 */
public class ContractManagerValidator implements IContractManagerValidator {

	/**
	 * Pattern used to parse custom Date fields.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * Upper bound on a text field's configured maxChars.
	 */
	private static final int MAX_DEFAULT_CHARS = 50;

	/**
	 * Validation of required fields.
	 * 
	 * @param value
	 *            Value to be validated.
	 * @param fieldName
	 *            Property name of field to be validated.
	 * @param errorLocation
	 *            Error location description.
	 * @param validationMessages
	 *            List of validation messages
	 */
	protected void validateRequired(Object value, String fieldName, String errorLocation, List<String> validationMessages) {
		// Blank strings count as missing. Other types fail only when null.
		if (value == null || (value instanceof String && ((String) value).trim().isEmpty())) {
			Object[] values = { fieldName, errorLocation };
			validationMessages.add(MessageFormat.format(ValidationMessages.getString("contract.manager.required"),
					values));
		}
	}

	/**
	 * Validation of percentages.
	 * 
	 * @param value
	 *            Value to be validated.
	 * @param fieldName
	 *            Property name of field to be validated.
	 * @param errorLocation
	 *            Error location description.
	 * @param validationMessages
	 *            List of validation messages
	 */
	protected void validatePercentage(BigDecimal value, String fieldName, String errorLocation, List<String> validationMessages) {
		
		BigDecimal hundred = BigDecimal.valueOf(100);
		
		// The range is inclusive: 0 and 100 pass, while -0.01 and 100.01 fail. Null passes.
		if (value != null && (value.compareTo(BigDecimal.ZERO) < 0 || value.compareTo(hundred) > 0)) {
			Object[] values = { fieldName, errorLocation };
			validationMessages.add(MessageFormat.format(ValidationMessages.getString("contract.manager.percentage"),
					values));
		}
	}
	
	/**
	 * Validation of positive numbers.
	 * 
	 * @param value
	 *            Value to be validated.
	 * @param fieldName
	 *            Property name of field to be validated.
	 * @param errorLocation
	 *            Error location description.
	 * @param validationMessages
	 *            List of validation messages
	 */
	protected void validatePositiveInteger(Long value, String fieldName, String errorLocation, List<String> validationMessages) {
		
		// Only the upper bound is checked: 2147483648 fails, while negatives and null pass.
		if (value != null && value > Integer.MAX_VALUE) {
			Object[] values = { fieldName, value, Integer.MAX_VALUE, errorLocation };
			validationMessages.add(MessageFormat.format(ValidationMessages.getString("contract.manager.positiveInteger"),
					values));
		}
	}

	/**
	 * 
	 * @param value
	 *            Value to be validated.
	 * @param fieldName
	 *            Property name of field to be validated.
	 * @param maxLength
	 *            Maximum value length
	 * @param errorLocation
	 *            Error location description.
	 * @param validationMessages
	 *            List of validation messages
	 */
	protected void validateLength(String value, String fieldName, int maxLength, String errorLocation, List<String> validationMessages) {
		// Length is counted on the untrimmed value.
		if (value != null && value.length() > maxLength) {
			Object[] values = { fieldName, errorLocation, maxLength };
			validationMessages.add(MessageFormat.format(ValidationMessages.getString("contract.manager.length"),
					values));
		}
	}

	/**
	 * 
	 * @param value
	 *            Value to be validated.
	 * @param fieldName
	 *            Property name of field to be validated.
	 * @param errorLocation
	 *            Error location description.
	 * @param validationMessages
	 *            List of validation messages
	 */
	protected void validateNumeric(String value, String fieldName, String errorLocation, List<String> validationMessages) {
		// Digits only, checked untrimmed, so " 123", "+44" and "555-1234" fail, while an all-blank
		// value passes.
		if (value != null && value.trim().length() > 0 && !value.matches("[0-9]+")) {
			Object[] values = { fieldName, errorLocation };
			validationMessages.add(MessageFormat.format(ValidationMessages.getString("contract.manager.numeric"),
					values));
		}
	}

	/**
	 * Validation of positive values.
	 * 
	 * @param value
	 *            Value to be validated.
	 * @param fieldName
	 *            Property name of field to be validated.
	 * @param errorLocation
	 *            Error location description.
	 * @param validationMessages
	 *            List of validation messages
	 */
	protected void validatePositiveValue(BigDecimal value, String fieldName, String errorLocation, List<String> validationMessages) {
		// Zero passes; only negatives fail.
		if (value != null && value.signum() == -1) {
			Object[] values = { fieldName, errorLocation };
			validationMessages.add(MessageFormat.format(ValidationMessages.getString("contract.manager.numeric.positive"),
					values));
		}
	}
	
	/**
	 * Validates custom fields.
	 * 
	 * @param customLicFieldValues
	 *            Set of values for custom license fields.
	 * @param screenName
	 *            Screen name.
	 * @param validationMessages
	 *            List of validation messages.
	 * @param errorLocation
	 *            Error location description.
	 * @param fieldManager
	 *            Field manager.
	 * @param entityManager
	 *            Entity manager.
	 * 
	 */
	protected void validateCustomFields(Set<CustomLicFieldValue> customLicFieldValues, ScreenName screenName, List<String> validationMessages, String errorLocation, IFieldManager fieldManager, EntityManager entityManager) {
		// Each field definition is reloaded by id. Values whose field is not found, or belongs to
		// another screen, are skipped.
		for (CustomLicFieldValue fieldValue : customLicFieldValues) {
			final Field field = fieldManager.findById(fieldValue.getField().getIdField());
			if (field != null && screenName.equals(field.getScreenName())) {
				validateCustomField(field, fieldValue.getValue(), validationMessages, errorLocation, entityManager);
			}
		}
	}
	
	/**
	 * Performs custom fields validation.
	 * 
	 * @param field
	 *            Custom field to be validated.
	 * @param value
	 *            Value to be validated.
	 * @param validationMessages
	 *            List of validation messages.
	 * @param errorLocation
	 *            Error location description.
	 * @param entityManager
	 *            Entity manager.
	 * 
	 */
	private void validateCustomField(Field field, String value, List<String> validationMessages, String errorLocation, EntityManager entityManager) {
		
		// An empty value ends validation here. Only the required rule applies, so an optional
		// blank field skips all type checks.
		if (value == null || value.trim().equals("")) {
			//validate required
			if (field.getRequired()) {
				Object[] values = { field.getName(), errorLocation };
				validationMessages.add(MessageFormat.format(ValidationMessages.getString("custom.field.number.required"),
						values));
			}
			return;
		}
		
		Integer order = field.getFieldOrder();
		// A negative order is reported even when the value itself is valid.
		if (order != null && order < 0) {
			Object[] values = { field.getName(), Integer.MAX_VALUE, errorLocation };
			validationMessages.add(MessageFormat.format(ValidationMessages.getString("custom.field.order.positive"),
					values));
		}

		switch(field.getType()) {
			case Date:
				try {
					// A new formatter is made per call because SimpleDateFormat is not
					// thread-safe. Parsing is strict, so "2020-13-45" fails, and trailing text
					// after a valid date fails too.
					SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
					sdf.setLenient(false);
					ParsePosition pos = new ParsePosition(0);
					if (sdf.parse(value, pos) == null || pos.getIndex() != value.length()) { //validate if date is a valid date
						throw new ParseException(value, pos.getErrorIndex());
					}
				} catch (ParseException e) {
					Object[] values = { field.getName(), errorLocation };
					validationMessages.add(MessageFormat.format(ValidationMessages.getString("custom.field.invalid.date"),
							values));
				}
			break;
			case Text:
			case Alphanumeric:
				//required is validated before the switch statement
				//validate min/max length for non dropdowns
				if (!field.getDropdown()) {
					// Dropdown values skip the length checks. A limit of null or 0 means no limit.
					if (field.getMinChars() != null && field.getMinChars() > 0 && value.length() < field.getMinChars()) {
						Object[] values = { field.getMinChars(), field.getName(), errorLocation };
						validationMessages.add(MessageFormat.format(ValidationMessages.getString("custom.field.minimum.character"),
								values));
					}
					if (field.getMaxChars() != null && field.getMaxChars() > 0 && value.length() > field.getMaxChars()) {
						Object[] values = { field.getMaxChars(), field.getName(), errorLocation };
						validationMessages.add(MessageFormat.format(ValidationMessages.getString("custom.field.maximum.character"),
								values));
					}
					// Reports a field definition whose maxChars is over 50, whatever value was
					// entered.
					if (field.getMaxChars() != null && field.getMaxChars() > MAX_DEFAULT_CHARS) {
						Object[] values = { MAX_DEFAULT_CHARS, errorLocation };
						validationMessages.add(MessageFormat.format(ValidationMessages.getString("custom.field.maximum.default.character"),
								values));
					}
				}
			break;
			case Currency:
				Currency currency = null;
				try {
					// find reads the database and returns null when no currency has this id.
					currency = entityManager.find(Currency.class, Long.parseLong(value));
				} catch (Exception e) {
					//do nothing
				}
				if (currency == null) {
					Object[] values = { field.getName(), errorLocation };
					validationMessages.add(MessageFormat.format(ValidationMessages.getString("custom.field.invalid.value"),
							values));
				}
			break;
			case Frequency:
				//validate the value references an existing frequency
				Frequency frequency = null;
				try {
					// As with Currency, a value that does not parse as a long or matches no
					// stored frequency leaves this null.
					frequency = entityManager.find(Frequency.class, Long.parseLong(value));
				} catch (Exception e) {
					//do nothing
				}
				if (frequency == null) {
					Object[] values = { field.getName(), errorLocation };
					validationMessages.add(MessageFormat.format(ValidationMessages.getString("custom.field.invalid.value"),
							values));
				}
			break;
			case Percentage:
				//validate if its negative or over a hundred
				Float percentage = null;
				try {
					// Float parsing accepts forms like "1e1" and "NaN". NaN fails neither
					// comparison below, so it passes.
					percentage = Float.parseFloat(value);
				} catch (Exception e) {
					//do nothing
				}

				if (percentage != null) {
					if (percentage < 0 || percentage > 100) {
						Object[] values = { field.getName(), errorLocation };
						validationMessages.add(MessageFormat.format(ValidationMessages.getString("custom.field.percentage"),
								values));
					}
				} else {
					Object[] values = { field.getName(), errorLocation };
					validationMessages.add(MessageFormat.format(ValidationMessages.getString("custom.field.percentage.value"),
							values));
				}
			break;
			case Number:
				Long number = null;
				try {
					// Anything that does not fit a long gives the min/max message, including
					// decimals and values beyond 9223372036854775807 either way.
					number = Long.parseLong(value);
				} catch (Exception e) {
					//do nothing
				}
				//validate if its not number
				if (number == null) {
					Object[] values = { field.getName(), Long.MAX_VALUE, errorLocation, Long.MIN_VALUE };
					validationMessages.add(MessageFormat.format(ValidationMessages.getString("custom.field.number.min.max"),
							values));
				}
			break;
		}
	}
}
