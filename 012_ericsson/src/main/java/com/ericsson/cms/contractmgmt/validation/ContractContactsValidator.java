package com.ericsson.cms.contractmgmt.validation;

import com.ericsson.cms.contractmgmt.validation.interfaces.IContractContactsValidator;
import com.ericsson.ejb.Contact;
import com.ericsson.ejb.ContractContacts;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.service.ContractManagerValidationException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Contract Manager Contract Contacts validator.
 * 
 */
public class ContractContactsValidator extends ContactsValidator implements IContractContactsValidator {

	/**
	 * {@inheritDoc}
	 */
	public void validate(Set<ContractContacts> contacts, List<ContractContacts> existentContacts) throws ContractManagerValidationException {
		// Both arguments are converted first, so neither may be null here, unlike validateContact,
		// which accepts a null existing list.
		super.validateContact(convertSet(contacts), convertList(existentContacts), ScreenName.CONTRACT);
	}

	/**
	 * Performs conversion from a set of ${@link ContractContacts} to a set of ${@link Contact}.
	 * This type of conversion is needed because ContractContacts is a subclass of Contact.
	 * 
	 * @param hSet
	 * 
	 * @return set of ${@link Contact}.
	 */
	private Set<Contact> convertSet(Set<ContractContacts> hSet) {
		// Copies into a new set; the validator works on this copy, not on the caller's set.
		Set<Contact> contacts = new HashSet<Contact>(0);

		// Generics do not let a Set<ContractContacts> be passed as a Set<Contact>, so elements are
		// moved one by one into the wider type.
		Iterator<ContractContacts> itr = hSet.iterator();
		while (itr.hasNext()) {
			Contact contact = (Contact) itr.next();
			contacts.add(contact);
		}
		return contacts;
	}
	
	/**
	 * Performs conversion from a list of ${@link ContractContacts} to a list of ${@link Contact}.
	 * This type of conversion is needed because ContractContacts is a subclass of Contact.
	 * 
	 * @param hList
	 * 
	 * @return list of ${@link Contact}.
	 */
	private List<Contact> convertList(List<ContractContacts> hList) {
		// Same copy for the list of stored contacts.
		List<Contact> contacts = new ArrayList<Contact>(0);

		Iterator<ContractContacts> itr = hList.iterator();
		while (itr.hasNext()) {
			Contact contact = (Contact) itr.next();
			contacts.add(contact);
		}
		return contacts;
	}
}
