/*
 * Turns validation results into display strings. Both the message template and each of its
 * parameters prefer English text and fall back to the first available language.
 * formatErrorMessages applies formatErrorMessage to every result and drops the nulls returned for
 * results that carry no messages.
 */
package com.sysavio.neptune.configuration.settings.util;

import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.validator.ValidationMessage;
import com.sysavio.neptune.configuration.settings.validator.ValidationResult;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ValidationMessageHelper {

    private static final String DEFAULT_LANG = "en";

    public static List<String> formatErrorMessages(List<ValidationResult> erros) {
        List<String> validationMessages = new ArrayList<String>();
        for (ValidationResult error : erros) {
            String msg = formatErrorMessage(error);
            if (msg != null) {
                validationMessages.add(msg);
            }
        }
        return validationMessages;
    }

    public static String formatErrorMessage(ValidationResult error) {
        List<ValidationMessage> vms = error.getMessages();
        ValidationMessage m = null;
        //Get the en message by default
        for (ValidationMessage defaultMsg : vms) {
            if (DEFAULT_LANG.equals(defaultMsg.getLang())) {
                m = defaultMsg;
                break;
            }
        }
        //fall back to the first available message
        if (m == null && !vms.isEmpty()) {
            m = vms.get(0);
        }
        String formattedMessage = null;
        if (m != null) {
            List<String> params = new ArrayList<String>();
            // Each parameter is a list of translations of one value, and one with no translations
            // adds nothing. That shifts later values down: for params [[], [x]], x fills {0}.
            for (List<LocalizedString> localizedParam : m.getParams()) {
                LocalizedString param = null;
                for (LocalizedString localizedParamString : localizedParam) {
                    if (DEFAULT_LANG.equals(localizedParamString.getLang())) {
                        param = localizedParamString;
                        break;
                    }
                }
                if (param == null && !localizedParam.isEmpty()) {
                    param = localizedParam.get(0);
                }
                if (param != null) {
                    params.add(param.getValue());
                }
            }
            // The template goes through MessageFormat, so single quotes inside it act as escapes,
            // while the parameter values are inserted as plain text.
            formattedMessage = MessageFormat.format(m.getMessage(),
                    params.toArray());
        }
        return formattedMessage;
    }
}
