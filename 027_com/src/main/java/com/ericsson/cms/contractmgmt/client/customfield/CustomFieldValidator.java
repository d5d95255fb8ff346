package com.ericsson.cms.contractmgmt.client.customfield;

import com.ericsson.cms.contractmgmt.client.ContractComponentMessages;
import com.google.gwt.core.client.GWT;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.DataTypeWidget;

/**
 * 
 * Class to perform the validation of the user defined fields.
 * 
 */
public class CustomFieldValidator {

    private static int MAX_DEFAULT = 50;

    private static ContractComponentMessages messages = (ContractComponentMessages) GWT
                .create(ContractComponentMessages.class);

    /**
     * Utility method to validate if the data filled in is based on the
     * constraints set by the user
     * 
     * @param widget
     * @param customField
     */
    public static void validate(DataTypeWidget<?> widget, UiUserDefinedField customField) {
        // Values the widget already rejects are left with their own error, so no second check runs
        // on them.
        if (!widget.isValidValue()) {
            return;
        }

        String value = widget.getTextValue();

        // Empty or blank input is never checked against length limits here.
        if (value == null || value.trim().equals("")) {
            return;
        }

        switch (customField.getType()) {
        case Alphanumeric:
        case Text:
            // Length limits apply only to free text, since a drop down offers only preset values.
            if ( !customField.isDropDown() ) {
                // Validate only if not drop down
                if (customField.getMinChars() != null && customField.getMinChars().intValue() > 0) {
                    if (value.length() < customField.getMinChars().intValue()) {
                        // Clears any earlier error first so only one message shows; when both
                        // limits fail, the max check runs last and its message wins.
                        widget.clearValidationError();
                        widget.showValidationError(messages.minCharsValidationErrorTooltip(customField
                                    .getMinChars()));
                    }
                }
                // Every free text value is capped at MAX_DEFAULT (50) characters whatever the
                // field's own settings.
                if ( value.length() > MAX_DEFAULT ) {
                    widget.clearValidationError();
                    widget.showValidationError(messages.maxCharsDefaultValidationErrorTooltip(MAX_DEFAULT));
                }
            }
            break;
        case Date:
            break;
        case Currency:
        case Frequency:
        case Number:
        case Percentage:
             //Nothing needed to be validated
            break;
        }
    }

}
