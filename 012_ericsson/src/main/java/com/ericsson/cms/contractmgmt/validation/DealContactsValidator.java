/*
 * Validates a deal's contacts by converting its DealContacts collections into plain Contact
 * collections. It passes them to the validateContact check inherited from ContactsValidator with
 * the CONTRACT screen name, the new contacts as a set and the stored ones as a list.
 */
package com.ericsson.cms.contractmgmt.validation;

import com.ericsson.cms.contractmgmt.validation.interfaces.IDealContactsValidator;
import com.ericsson.ejb.Contact;
import com.ericsson.ejb.DealContacts;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.service.ContractManagerValidationException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DealContactsValidator extends ContactsValidator implements IDealContactsValidator {

    @Override
    public void validate(Set<DealContacts> contacts, List<DealContacts> existentContacts) throws ContractManagerValidationException {
        super.validateContact(convertSet(contacts), convertList(existentContacts), ScreenName.CONTRACT);
    }

    private Set<Contact> convertSet(Set<DealContacts> hSet) {
        Set<Contact> contacts = new HashSet<Contact>(0);
        for (Iterator<DealContacts> itr = hSet.iterator(); itr.hasNext();) {
            Contact contact = (Contact) itr.next();
            contacts.add(contact);
        }
        return contacts;
    }

    /**
     * Casts each element to Contact and copies it, in order, into a new ArrayList; duplicates are
     * kept, unlike in convertSet.
     */
    private List<Contact> convertList(List<DealContacts> hList) {
        List<Contact> contacts = new ArrayList<Contact>(0);
        for (Iterator<DealContacts> itr = hList.iterator(); itr.hasNext();) {
            Contact contact = (Contact) itr.next();
            contacts.add(contact);
        }
        return contacts;
    }
}
