/*
 * Checks a custom field definition and reports all the problems it finds together. Each check
 * appends a message from ValidationMessages to one list that the methods share. validate throws a
 * single ContractManagerValidationException carrying that list, and only when the list is
 * non-empty. The name, screen name and data type are checked independently of each other. Only
 * when a type is present do the default-value, required and type-specific checks run. Currency and
 * frequency default values are parsed as numeric ids and looked up through the two injected
 * managers.
 */
package com.ericsson.cms.contractmgmt.validation;

import com.ericsson.cms.contractmgmt.validation.interfaces.IFieldValidator;
import com.ericsson.ejb.Field;
import com.ericsson.enumeration.FieldType;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.ICurrencyManager;
import com.ericsson.service.IFrequencyManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class FieldValidator extends ContractManagerValidator implements
        IFieldValidator {
    /**
     * Character limit for the name, the screen name and Text or Alphanumeric default values. It is
     * compared with the trimmed length, so exactly 50 characters passes and 51 fails.
     */
    private static final int VALUE_MAX_LENGTH = 50;

    /**
     * Used only by validateCurrency and validateFrequency, and only when the field has a default
     * value.
     */
    private final ICurrencyManager currencyManager;
    private final IFrequencyManager frequencyManager;

    public FieldValidator(ICurrencyManager currencyManager,
            IFrequencyManager frequencyManager) {
        this.currencyManager = currencyManager;
        this.frequencyManager = frequencyManager;
    }

    @Override
    public void validate(Field field) throws ContractManagerValidationException {
        // Every check below adds to this one list, so a caller sees all failures at once instead
        // of only the first.
        List<String> validationMessages = new ArrayList<String>();
        try {
            // A null field gives one message, and no other check runs, because each later check
            // dereferences the field.
            if (field == null) {
                validationMessages.add(ValidationMessages
                        .getString("customField.isNull"));
            } else {
                // Check that the field has a name.
                if (field.getName() == null) {
                    validationMessages.add(ValidationMessages
                            .getString("customfield.missingFieldName"));
                } else {
                    // Only a non-null name is length-checked. A missing name still lets the screen
                    // name and type checks run.
                    validateLength(FieldValidator.VALUE_MAX_LENGTH,
                            field.getName(), "Custom field name",
                            validationMessages);
                }

                // Check that the field has a screen name.
                if (field.getScreenName() == null) {
                    // The field name is passed as an argument even when it is null; MessageFormat
                    // then prints it as the text "null".
                    validationMessages.add(MessageFormat.format(
                            ValidationMessages
                                    .getString("customfield.missingResourceType"),
                            field.getName()));
                } else {
                    // The length checked is that of the screen name constant's name(), not a
                    // user-typed label.
                    validateLength(FieldValidator.VALUE_MAX_LENGTH, field
                            .getScreenName().name(),
                            "Custom field screen name", validationMessages);
                }

                // Check that the field has a data type.
                if (field.getType() == null) {
                    validationMessages.add(MessageFormat.format(
                            ValidationMessages
                                    .getString("customfield.missingDataType"),
                            field.getName()));
                } else {
                    // These two checks run for every type before the switch. The type-specific
                    // checks that follow can add more messages for the same field.
                    validateDefaultValue(field, validationMessages);
                    validateRequired(field, validationMessages);
                    // Percentage and Number defaults are already checked in validateDefaultValue,
                    // so nothing is left for them here. Only Text and Alphanumeric get min/max
                    // character checks.
                    switch (field.getType()) {
                    case Percentage:
                    case Number:
                    case Date:
                        break;
                    case Text:
                    case Alphanumeric:
                        validateMinMax(field, validationMessages);
                        break;
                    case Currency:
                        validateCurrency(field, validationMessages);
                        break;
                    case Frequency:
                        validateFrequency(field, validationMessages);
                        break;
                    // Reached for any FieldType constant not listed above. The message names the
                    // field.
                    default:
                        validationMessages
                                .add(MessageFormat.format(
                                        ValidationMessages
                                                .getString("customfield.invalidDataType"),
                                        field.getName()));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // An unexpected exception from a getter, a parse or a lookup becomes a message
            // carrying its localized text. The caller therefore gets a validation exception
            // instead of the raw failure.
            validationMessages.add(MessageFormat.format(
                    ValidationMessages
                            .getString("customfield.unhandledException"),
                    e.getLocalizedMessage()));
        }

        // Messages from the catch block are reported through the same exception as ordinary
        // failures.
        if (!validationMessages.isEmpty()) {
            throw new ContractManagerValidationException(validationMessages);
        }
    }

    /**
     * A missing default value is accepted here; validateRequired decides whether it must exist.
     * For example, "abc" fails to parse and "7" with no matching frequency returns null. Both
     * cases, and any exception from the lookup, add the same invalid-default message.
     */
    private void validateFrequency(Field field, List<String> validationMessages) {
        String defaultValue = field.getDefaultValue();
        if (defaultValue != null) {
            try {
                if (frequencyManager.findById(Long.parseLong(defaultValue)) == null) {
                    validationMessages.add(MessageFormat
                            .format(ValidationMessages
                                    .getString("customfield.invalidFrequencyDefaultValue"),
                                    defaultValue, field.getName()));
                }
            } catch (Exception e) {
                validationMessages.add(MessageFormat.format(ValidationMessages
                        .getString("customfield.invalidFrequencyDefaultValue"),
                        defaultValue, field.getName()));
            }
        }
    }

    /**
     * Follows the same rule as validateFrequency, but against currencyManager. A non-numeric
     * default, an unknown id or a lookup failure each give the invalid-currency message.
     */
    private void validateCurrency(Field field, List<String> validationMessages) {
        String defaultValue = field.getDefaultValue();
        if (defaultValue != null) {
            try {
                if (currencyManager.findById(Long.parseLong(defaultValue)) == null) {
                    validationMessages.add(MessageFormat
                            .format(ValidationMessages
                                    .getString("customfield.invalidCurrencyDefaultValue"),
                                    defaultValue, field.getName()));
                }
            } catch (Exception e) {
                validationMessages.add(MessageFormat.format(ValidationMessages
                        .getString("customfield.invalidCurrencyDefaultValue"),
                        defaultValue, field.getName()));
            }
        }
    }

    /**
     * A null value is skipped. The trimmed length is compared, so "  abc  " counts as 3. The
     * message shows the location label, the untrimmed value and the limit.
     */
    private void validateLength(int length, String value, String location,
            List<String> validationMessages) {
        if (value != null && value.trim().length() > length) {
            validationMessages.add(MessageFormat.format(ValidationMessages
                    .getString("customfield.invalidLength"), location, value,
                    length));
        }
    }

    /**
     * Only Number, Text, Alphanumeric and Percentage have default-value rules; any other type
     * passes through the switch with no message. A null type or null default value is skipped
     * entirely.
     */
    private void validateDefaultValue(Field field,
            List<String> validationMessages) {
        String name = field.getName();
        FieldType type = field.getType();
        String value = field.getDefaultValue();

        if (type != null && value != null) {
            switch (type) {
            case Number:
                try {
                    // The default must be a whole number that fits a long. "42" passes; "3.5" and
                    // "1e3" throw NumberFormatException and add a message.
                    Long.parseLong(value);
                } catch (NumberFormatException nfe) {
                    validationMessages
                            .add(MessageFormat
                                    .format(ValidationMessages
                                            .getString("customfield.invalidNumberDefaultValue"),
                                            value, name));
                }
                break;
            case Text:
                validateLength(FieldValidator.VALUE_MAX_LENGTH, value,
                        "Default text value", validationMessages);
                break;
            case Alphanumeric:
                validateLength(FieldValidator.VALUE_MAX_LENGTH, value,
                        "Default alphanumeric value", validationMessages);
                // The whole string may hold only ASCII letters, digits and spaces, so "ab 12"
                // passes and "ab_12" fails. The length check above runs independently, so one
                // value can add two messages.
                if (!value.matches("[a-zA-Z0-9 ]*")) {
                    validationMessages.add(MessageFormat
                            .format(ValidationMessages
                                    .getString("customfield.invalidAlphanumericDefaultValue"),
                                    value, name));
                }
                break;
            case Percentage:
                try {
                    // The inclusive range is 0 to 100. "100" passes and "100.5" fails the range,
                    // while "abc" fails parsing; both give the same message.
                    Double number = Double.parseDouble(value);
                    if (number < 0 || number > 100) {
                        validationMessages
                                .add(MessageFormat
                                        .format(ValidationMessages
                                                .getString("customfield.invalidPercentageDefaultValue"),
                                                value, name));
                    }
                } catch (NumberFormatException nfe) {
                    validationMessages
                            .add(MessageFormat
                                    .format(ValidationMessages
                                            .getString("customfield.invalidPercentageDefaultValue"),
                                            value, name));
                }
                break;
            }
        }

    }

    /**
     * Only Boolean.TRUE counts as required, so a null flag means optional. A required field must
     * carry a non-null default value, whatever its type.
     */
    private void validateRequired(Field field, List<String> validationMessages) {
        if (Boolean.TRUE.equals(field.getRequired())) {
            if (field.getDefaultValue() == null) {
                validationMessages.add(MessageFormat.format(ValidationMessages
                        .getString("customfield.missingDefaultValue"),
                        field.getName()));
            }
        }
    }

    /**
     * Negative minimum and maximum values are each reported. The order check runs only when both
     * are set and max is above 0. So min 10 with max 5 is reported, but min 10 with max 0 is not.
     */
    private void validateMinMax(Field field, List<String> validationMessages) {
        Integer min = field.getMinChars();
        Integer max = field.getMaxChars();
        String name = field.getName();

        if (min != null && min < 0) {
            validationMessages.add(MessageFormat.format(ValidationMessages
                    .getString("customfield.invalidMinChars"), min, name));
        }

        if (max != null && max < 0) {
            validationMessages.add(MessageFormat.format(ValidationMessages
                    .getString("customfield.invalidMaxChars"), max, name));
        }

        if (max != null && max > 0 && min != null && max < min) {
            validationMessages.add(MessageFormat.format(ValidationMessages
                    .getString("customfield.maxCharsLessThanMinChars"), max,
                    min, name));
        }
    }

}
