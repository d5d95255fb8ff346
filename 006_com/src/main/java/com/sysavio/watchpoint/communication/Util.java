package com.sysavio.watchpoint.communication;

import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.workflow.message.WorkflowMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;

/**
 * Readers for WorkflowMessage parameters. A missing payload, a missing value and a whitespace-only
 * value are all treated as null.
 */
public class Util {

    private static final String ZERO = "0";

    /**
     * Example: "  42 " gives "42", and "   " gives null.
     */
    public static String getStringValueTrimmed(WorkflowMessage message, String paramName) {
        String value = (message.getPayload() != null) ? message.getValue(paramName) : null;
        if (value == null) {
            return null;
        }

        value = value.trim();
        if (value.length() == 0) {
            return null;
        }

        return value;
    }

    public static Long getLongValue(WorkflowMessage message, String paramName) {
        String value = Util.getStringValueTrimmed(message, paramName);
        // Non-numeric text such as "4x" throws NumberFormatException. A blank value gives null.
        return value != null ? Long.valueOf(value) : null;
    }

    public static boolean getBooleanValue(WorkflowMessage message, String paramName) {
        String value = Util.getStringValueTrimmed(message, paramName);
        // Only a case-insensitive "true" gives true. Blank or any other text gives false.
        return value != null && Boolean.parseBoolean(value);
    }

    public static Long convertZeroOrLessToNull(Long l) {
        // Example: 5 stays 5, while 0 and -3 become null.
        return (l != null && l >= 1 ? l : null);
    }

    public static String convertNullToZero(Long l) {
        // The reverse direction for output: null becomes "0".
        return (l == null ? ZERO : String.valueOf(l));
    }

    public static void validateRequired(WorkflowMessage message, String... paramNames) {
        if (paramNames == null) {
            return;
        }

        // Stops at the first missing name, so the exception reports only that one.
        for (String paramName : paramNames) {
            if (Util.getStringValueTrimmed(message, paramName) == null) {
                throw new RuntimeException("Parameter " + paramName + " is not found or does not have value");
            }
        }
    }

    /**
     * The method does not throw an exception, if at least one of the parameters has value.
     * Otherwise, it throws an exception
     * 
     * @param message
     * @param paramNames - all parameters are checked
     */
    public static void validateAtLeastOneRequired(WorkflowMessage message, String... paramNames) {
        if (paramNames == null) {
            return;
        }

        for (String paramName : paramNames) {
            if (Util.getStringValueTrimmed(message, paramName) != null) {
                // no exception must be thrown
                return;
            }
        }

        throw new RuntimeException("Parameters " + Arrays.toString(paramNames)
            + " must have at least one non-empty value");
    }

    /**
     * Example: [a, b, c] gives "a, b, c". A null or empty collection gives "". A null element
     * throws NullPointerException.
     */
    public static String getCommaSeparatedList(Collection<?> collection) {
        StringBuffer sb = new StringBuffer();

        if (collection != null) {
            boolean firstTime = true;
            for (Object object : collection) {
                if (firstTime) {
                    firstTime = false;
                } else {
                    sb.append(", ");
                }

                sb.append(object.toString());
            }
        }

        return sb.toString();
    }

    /**
     * Gets the data type for the XPATH from the DataTypeMappingReader and determines if it is a
     * datetime field. If it is a datetime field, the internal message value is checked for a valid datetime, otherwise an
     * exception is thrown.
     * 
     * @param xpath
     * @param workflowMessage
     * @param fieldValue - value parameter to get the value from internal message
     */
    public static void validateMetadataDateField(WorkflowMessage workflowMessage, String xpath, String asset_type,
                                                 String fieldValue) {
        if (xpath == null || xpath.isEmpty()) {
            return;
        }
        // Presence is checked before the data type, so a blank value fails even for fields that
        // are not dates.
        String messageFieldValue = getStringValueTrimmed(workflowMessage, fieldValue);
        if (messageFieldValue == null || xpath.isEmpty()) {
            throw new RuntimeException("There is no field value for  " + fieldValue);
        }
        String dataType = DataTypeMappingReader.getInstance().determineDataType(xpath);
        if (dataType != null && dataType.equals("date")) {
            // Parsing uses only a prefix of the text, so anything after the seconds, such as a
            // zone suffix, is still accepted.
            SimpleDateFormat formatIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                formatIn.parse(messageFieldValue);
            } catch (ParseException pe) {
                throw new RuntimeException("Invalid date format for " + fieldValue);
            }
        }
    }
}
