package com.sysavio.neptune.validation;

import com.sysavio.neptune.configuration.settings.util.ValidationMessageHelper;
import com.sysavio.neptune.configuration.settings.validator.ValidationResult;

import java.util.ArrayList;
import java.util.List;

public class SettingValidationException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	private List<ValidationResult> validationErrors;

	public SettingValidationException(List<ValidationResult> errors)  {
		// The given list is kept as is, not copied, so later changes by the caller show through.
		validationErrors = errors;
	}

	public SettingValidationException(ValidationResult error)  {
		validationErrors = new ArrayList<ValidationResult>();
		validationErrors.add(error);
	}

	public List<ValidationResult> getValidationErrors() {
		return validationErrors;
	}
	
	/**
	 * Convert the validation errors to JSON.
	 */
	public String getValidationErrorsAsJSON() {
		StringBuffer errorsJSON = new StringBuffer();

		List<String> errors = ValidationMessageHelper.formatErrorMessages(validationErrors);
		
		errorsJSON.append("{\"Errors\": { \"Error\":[ \n ");
		for (String error : errors)  {
			errorsJSON.append("\"");
			errorsJSON.append(escapeJson(error));
			errorsJSON.append("\",");
		}
				
		errorsJSON.append("]}}");
		
		// Each entry is followed by a comma, so the trailing ",]" is collapsed to "]"; with no
		// errors the array is simply empty. Message text is escaped for use in a JSON string.
		return errorsJSON.toString().replace(",]", "]");
	}

	private static String escapeJson(String text) {
		String value = String.valueOf(text);
		StringBuilder escaped = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '"' || c == '\\') {
				escaped.append('\\').append(c);
			} else if (c < 0x20) {
				escaped.append(String.format("\\u%04x", (int) c));
			} else {
				escaped.append(c);
			}
		}
		return escaped.toString();
	}
	
	@Override
	public String getMessage() {
		// Uses the same formatted messages as the JSON form, rendered as a list string such as
		// "[a, b]".
		return ValidationMessageHelper.formatErrorMessages(validationErrors).toString();
	}
	
}
