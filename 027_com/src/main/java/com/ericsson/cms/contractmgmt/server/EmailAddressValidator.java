package com.ericsson.cms.contractmgmt.server;

import org.apache.commons.validator.EmailValidator;

/**
 * Utility class to validate Email Addresses
 * 
 * 
 */
public class EmailAddressValidator {

	
	/**
	 * Check whether an Email Address is valid or not
	 * 
	 * @param emailAddress
	 *            the email address to be validated
	 * 
	 * @return true if email address is valid, otherwise false
	 */
	public static boolean isValidEmailAddress(String emailAddress) {
		EmailValidator validator = EmailValidator.getInstance();

		return validator.isValid(emailAddress);
	}

}
