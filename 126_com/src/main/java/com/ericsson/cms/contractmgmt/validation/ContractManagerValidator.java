/*
 * Shared checks that the contract-management validators inherit: each protected method inspects
 * one value and, on failure, appends a message formatted from ValidationMessages to a list the
 * caller supplies, instead of throwing. Subclasses run several checks in a row against one list
 * and decide afterwards whether to throw, so every failure in a form is reported together. Custom
 * field values are checked by reloading each value's field definition through IFieldManager,
 * keeping only fields for the given screen, and applying rules by field type, some of which
 * resolve ids with the EntityManager. No state is held apart from the date pattern constant.
 */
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
 * Validate Contract Hierarchy treating possible exceptions
 */

public class ContractManagerValidator implements IContractManagerValidator {

	/**
	 * Custom date fields must parse with this pattern; SimpleDateFormat is lenient by default, so
	 * leniency is turned off where it is used to keep values like 13/40/2020 from rolling over.
	 */
	private static final String DATE_FORMAT = "MM/dd/yyyy";

    /**
     * Method to validate if value are provided
     * @param value
     * @param fieldName
     * @param errorLocation
     * @param validationMessages
     */
    protected void validateRequired(Object value, String fieldName
            , String errorLocation, List<String> validationMessages) {
        // && binds tighter than ||, so the test reads null OR (String AND blank). A
        // whitespace-only string such as "  " is flagged, while any non-null object that is not a
        // String, such as a Date, always passes.
        boolean nullOrEmpty =  value == null 
                || value instanceof String
                && ((String)value).trim().isEmpty();
        if(nullOrEmpty){
            Object[] values = {
                fieldName,
                errorLocation
            };
            // The message receives the field name and the location as arguments 0 and 1; the
            // subclasses shown pass an empty location.
            validationMessages.add(MessageFormat.format(ValidationMessages.
                getString("contract.manager.required"), values));
        }
    }

    /**
     * Method to validate valid percentage values
     * @param value
     * @param fieldName
     * @param errorLocation
     * @param validationMessages
     */
    protected void validatePercentage(BigDecimal value, String fieldName
            , String errorLocation, List<String> validationMessages) {

        // Bounds are inclusive and compareTo ignores scale, so 0, 100 and 100.00 pass while 100.01
        // or -0.5 are reported. A null value counts as valid, which leaves presence to
        // validateRequired.
        final BigDecimal hundred = BigDecimal.valueOf(100L);

        boolean valid = value == null
                || (value.compareTo(BigDecimal.ZERO) >= 0 
                    && (value.compareTo(hundred) <= 0));

        if(!valid){
            Object[] values = {
                fieldName,
                errorLocation
            };
            validationMessages.add(MessageFormat.format(ValidationMessages.
                getString("contract.manager.percentage"), values));
        }
    }

    /**
     * Validate if a value have less than a maximun length
     * @param value
     * @param fieldName
     * @param maxLength
     * @param errorLocation
     * @param validationMessages
     */
    protected void validateLength(String value, String fieldName, int maxLength
            , String errorLocation, List<String> validationMessages) {
        // Null is skipped. Length counts UTF-16 chars, so with a maxLength of 50 a 50-char value
        // passes and a 51-char value is reported. maxLength is passed as the third message
        // argument.
        if (value != null && value.length() > maxLength) {
            Object[] values = {
                fieldName,
                errorLocation,
                maxLength
            };
            validationMessages.add(MessageFormat.format(ValidationMessages.
                getString("contract.manager.length"), values));
        }
    }

    /**
     * Validate if a number is valid
     * @param value
     * @param fieldName
     * @param errorLocation
     * @param validationMessages
     */
    protected void validateNumeric(String value, String fieldName
            , String errorLocation, List<String> validationMessages) {
        // Null and blank values are skipped, but the digits-only pattern is matched against the
        // untrimmed string. So "123" passes, while "12 3", "-5", "1.5" and " 123" are reported.
        if (value != null && value.trim().length() > 0 && !value.matches("[0-9]+")) {
            Object[] values = {
                 fieldName,
                 errorLocation
            };
            validationMessages.add(MessageFormat.format(ValidationMessages.
                getString("contract.manager.numeric"), values));
        }
    }

    /**
     * Validate CustomFields of a screen
     * @param customLicFieldValues
     * @param screenName
     * @param validationMessages
     * @param errorLocation
     * @param fieldManager
     * @param entityManager
     */
    protected void validateCustomFields(Set<CustomLicFieldValue> customLicFieldValues
            , ScreenName screenName
            , List<String> validationMessages
            , String errorLocation
            , IFieldManager fieldManager
            , EntityManager entityManager){

        // The set must not be null. Each value's field is reloaded by id, so the stored definition
        // drives the rules. Values whose field is not found, or whose field belongs to another
        // screen, are skipped without a message.
        for(CustomLicFieldValue fieldValue : customLicFieldValues){

            Field field = fieldManager.findById(fieldValue.getField().getIdField());

            if(field != null){

                if ((screenName.equals(field.getScreenName()))) {

                	//validade mandatory and data in fields
                	validateCustomField(field, fieldValue.getValue()
                			, validationMessages, errorLocation, entityManager); 
               }

            }
        }
    }

    /**
     * Validate if a customField is valid
     * @param field
     * @param value
     * @param validationMessages
     * @param errorLocation
     * @param entityManager
     */
    private void validateCustomField(Field field
            , String value
            , List<String> validationMessages
            , String errorLocation
            , EntityManager entityManager){

        // Blank values bypass every type check. They are reported only when the field is required,
        // through the else branch at the end.
        if(value != null && !value.trim().equals("")){

            switch (field.getType()) {
            case Date:

                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
                    sdf.setLenient(false);
                    ParsePosition pos = new ParsePosition(0);
                    // parse(String, ParsePosition) returns null instead of throwing and stops at
                    // the first unused character, so both cases become a ParseException that
                    // shares one handler. "01/05/2020x" parses but leaves the index at 10 of 11
                    // and is rejected; with leniency off, "02/30/2020" returns null.
                    if (sdf.parse(value, pos) == null || pos.getIndex() != value.length()) {
                        throw new ParseException(value, pos.getErrorIndex());
                    }
                } catch (ParseException e) {
                    Object[] values = {
                            field.getName(),
                            errorLocation
                    };
                    validationMessages.add(MessageFormat.
                            format(ValidationMessages.
                                    getString("custom.field.invalid.date"), values));
                }
                break;

            case Alphanumeric:
            case Text:

                // Length bounds apply only to free-entry fields; dropdown values are accepted as
                // they are. A bound of null or zero means no limit. With minChars 3, "ab" is
                // reported; with maxChars 5, "abcdef" is reported.
                if (!field.getDropdown()) {

                    if (field.getMinChars() != null && 
                        field.getMinChars() > 0 && value.length() < field.getMinChars()) {

                        // Here the argument order is bound, field name, location, unlike the other
                        // messages, which start with the field name.
                        Object[] values = {
                                field.getMinChars(),
                                field.getName(),
                                errorLocation

                        };

                        validationMessages.add(MessageFormat.
                                format(ValidationMessages.
                                        getString("custom.field.minimum.character"), values));
                    }

                    if(field.getMaxChars() != null &&
                       field.getMaxChars() > 0 &&
                       value.length() > field.getMaxChars()) {

                        Object[] values = {
                                field.getMaxChars(),
                                field.getName(),
                                errorLocation

                        };

                        validationMessages.add(MessageFormat.
                                format(ValidationMessages.
                                        getString("custom.field.maximum.character"), values));
                    }
                }
                break;

            case Currency:  
                

                Currency currency = null;

                // Values must be a numeric id; a parse failure or a missing row both
                // leave the reference null and produce an invalid-value message.
                try {
                    currency = entityManager.find(Currency.class, Long.parseLong(value));
                } catch (Exception e) {
                }

                if(currency == null){
                    Object[] values = {
                            field.getName(),
                            errorLocation
                    };

                    validationMessages.add(MessageFormat.
                            format(ValidationMessages.
                                    getString("custom.field.invalid.value"), values));

                }

                break;

            case Frequency:

                Frequency frequency = null;

                try {
                    // Same resolution as for Currency: a non-numeric id and an unknown row both
                    // leave the reference null and give the invalid-value message.
                    frequency = entityManager.find(Frequency.class, Long.parseLong(value));
                } catch (Exception e) {
                }

                if(frequency == null){

                    Object[] values = {
                            field.getName(),
                            errorLocation
                    };

                    validationMessages.add(MessageFormat.
                            format(ValidationMessages.
                                    getString("custom.field.invalid.value"), values));
                }

                break;

            case Percentage:
            	
            	Float percentage = null;
            	
                try {
                    // A parse failure leaves percentage null and gives the percentage.value
                    // message. A parsed number outside the inclusive range 0 to 100, such as 150
                    // or -1, gives the percentage message instead, so the two cases are reported
                    // differently.
                    percentage = Float.parseFloat(value);
                } catch (Exception e) {
                }
            	if(percentage != null){
            		
            		if(percentage < 0 || percentage > 100){
            		
		            	Object[] values = {
		                        field.getName(),
		                        errorLocation
		                };
		            	
		            	validationMessages.add(MessageFormat.
	                            format(ValidationMessages.
	                                    getString("custom.field.percentage"), values));
	                }
            	
            	}else{
            		
            		Object[] values = {
                            field.getName(),
                            errorLocation
                    };
            		
            		validationMessages.add(MessageFormat.
                            format(ValidationMessages.
                                    getString("custom.field.percentage.value"), values));
            		
            	}
            	
            	break;

            case Number:
            	  Long number = null;
            	
                  try {
                	  // Long.parseLong rejects both non-digit text and numbers beyond the long
                	  // range, such as 9223372036854775808. Every rejection is reported with the
                	  // number.max message, which receives Long.MAX_VALUE as its second argument.
                	  number = Long.parseLong(value);
                  } catch (Exception e) {
                  }
                  
                  if(number == null){

                	  Object[] values = {
                			  field.getName(),
                			  Long.MAX_VALUE,
                			  errorLocation
                			  };
                	  
                      validationMessages.add(MessageFormat.
                              format(ValidationMessages.
                                      getString("custom.field.number.max"), values));
                  }
            	
            	break;
            	
            // Any other field type gets no content check.
            default:
                break;
            }
        }else if(field.getRequired()){

            // A null or blank value on a required field of any type is reported here, with the
            // field name and location as arguments.
            Object[] values = {
                    field.getName(),
                    errorLocation

            };

            validationMessages.add(MessageFormat.
                    format(ValidationMessages.
                            getString("custom.field.number.required"), values));

        }
    }

}
