package com.ericsson.cms.contractmgmt.validation;

import com.ericsson.ejb.Contact;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.service.ContractManagerValidationException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.mail.internet.InternetAddress;

/**
 * Contract Manager contact validator.
 * 
 */
public class ContactsValidator extends ContractManagerValidator {

	protected static final int CONTACT_NAME_MAX_LENGTH = 50;

	protected static final int CONTACT_EMAIL_MAX_LENGTH = 150;

	protected static final int CONTACT_PHONE_MAX_LENGHT = 18;

	protected static final int CONTACT_PHONE_MIN_LENGHT = 7;

	/**
	 * Validates e-mail address.
	 * 
	 * @param email
	 *            Email address.
	 * @param validationMessages
	 *            List of validation messages
	 * @param screenName
	 *            Screen name.
	 */
	protected void validateEmail(String email, List<String> validationMessages, ScreenName screenName) {

		// A null or blank email is not reported here; the required check in validateContact covers
		// that case.
		if (email != null) {
			email = email.trim();
			if (!email.isEmpty()) {
				// Length is checked on the trimmed value. One address can get both the length
				// message and the invalid message.
				if (email.length() > CONTACT_EMAIL_MAX_LENGTH) {
					Object[] values = { email, CONTACT_EMAIL_MAX_LENGTH };
					validationMessages
							.add(MessageFormat.format(ValidationMessages.getString("contract.manager.email.length"), values));
				}
				try {
					// Strict parsing rejects some input the lenient form would accept. Any
					// exception counts as an invalid address.
					new InternetAddress(email, true); // Strict address check
				} catch (Exception ex) {
					Object[] values = { email, screenName };
					validationMessages
							.add(MessageFormat.format(ValidationMessages.getString("contract.manager.email.invalid"), values));
				}
			}
		}
	}
	
	/**
	 * Validate Emails for duplicates.
	 * 
	 * @param arr
	 *            String array representing list of Emails.
	 */
	protected static boolean findDuplicates(String[] arr) {
		Set<String> set = new HashSet<String>();
		if (arr == null) {
			return false;
		}
		for (int i = 0; i < arr.length; i++) {
			if(arr[i] != null) {
				if (set.contains(arr[i].trim().toLowerCase()) ) {
					return true;
				}
				set.add(arr[i].trim().toLowerCase());
			}
		}
		return false;
	}

	/**
	 * Contacts validation.
	 * 
	 * @param contacts
	 *            Set of contacts.
	 * @param existentContacts
	 * 			  Set of existent contacts.
	 * @throws ContractManagerValidationException
	 *             Validation exception.
	 */
	protected void validateContact(Set<Contact> contacts, List<Contact> existentContacts,
			ScreenName screenName) throws ContractManagerValidationException {
		List<String> validationMessages = new ArrayList<String>();
		// Emails are copied into an array for the duplicate check. Only one duplicate message is
		// added, however many repeats there are.
		Contact[] itr = contacts.toArray(new Contact[contacts.size()]);
		String[] arr = new String[contacts.size()];
		for (int i = 0; i < itr.length; i++) {
			arr[i] = itr[i].getEmail();
		}
		if (findDuplicates(arr)) {
			Object[] values = { screenName };
			validationMessages.add(MessageFormat.format(ValidationMessages.getString("contract.manager.duplicate.email"),
					values));
		}

		// Every rule runs for every contact, so all messages are collected and thrown together.
		for (Contact contact : contacts) {
			super.validateRequired(contact.getName(), "Name", "", validationMessages);
			super.validateRequired(contact.getEmail(), "E-mail Address", "", validationMessages);
			super.validateNumeric(contact.getWork(), "Phone (Work)", "", validationMessages);
			super.validateNumeric(contact.getOffice(), "Phone (Office)", "", validationMessages);
			super.validateNumeric(contact.getMobile(), "Phone (Mobile)", "", validationMessages);
			validateEmail(contact.getEmail(), validationMessages, screenName);
			
			// A null existentContacts skips the check against stored contacts.
			if (existentContacts != null) {
				if (validateSameEmail(contact.getEmail(), contact.getIdContact(), existentContacts)) {
					Object[] values = { contact.getEmail(), screenName };
					validationMessages
							.add(MessageFormat.format(ValidationMessages.getString("contract.manager.email.existent"), values));
				}
			}
		}

		// Nothing is thrown when every check passes.
		if (!validationMessages.isEmpty()) {
			throw new ContractManagerValidationException(validationMessages);
		}
	}
	
	/**
	 * Compare if the @email is same as one of the @existentContacts
	 * 
	 * @param email
	 *            Email address of contact from web gui
	 * @param idContact
	 * 			  idContact
	 * 			  		   
	 * @param existentContacts
	 * 			  List of contacts from database
	 * 			  
	 * @return True if email is same as existent contact, False otherwise           
	 */
	private boolean validateSameEmail(String email, Long idContact, List<Contact> existentContacts) {
		// Returns at the first stored contact whose trimmed email matches exactly, which is
		// case-sensitive unlike findDuplicates. The same id means the contact itself is being
		// saved again. A new contact with a null id clashes with any stored contact that has an
		// id.
		if (email != null && !existentContacts.isEmpty()) {
			for (Contact contact : existentContacts) {
				if (contact.getEmail().trim().equals(email.trim())) {
					if (idContact != null & contact.getIdContact() != null) {
						if (idContact.longValue() == contact.getIdContact().longValue()) {
							return false;
						} else {
							return true;
						}
					} else if (contact.getIdContact() != null) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
