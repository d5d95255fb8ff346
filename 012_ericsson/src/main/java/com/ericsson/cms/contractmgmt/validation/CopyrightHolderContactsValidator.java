package com.ericsson.cms.contractmgmt.validation;

import com.ericsson.cms.contractmgmt.validation.interfaces.ICopyrightHolderContactsValidator;
import com.ericsson.ejb.Contact;
import com.ericsson.ejb.CopyHolderContacts;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.service.ContractManagerValidationException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CopyrightHolderContactsValidator extends ContactsValidator
		implements ICopyrightHolderContactsValidator {
        @Override
	public void validate(Set<CopyHolderContacts> contacts, List<CopyHolderContacts> existentContacts) throws ContractManagerValidationException {
	   super.validateContact(convertSet(contacts), convertList(existentContacts), ScreenName.COPYRIGHTHOLDER);
	}
	   /**
	    * Each element is cast to Contact and copied into a new HashSet, so elements equal as
	    * Contacts collapse into one; a null set throws when iterated.
	    */
	   private Set<Contact> convertSet(Set<CopyHolderContacts> hSet){
	       Set<Contact> contacts = new HashSet<Contact>(0);
	       for(Iterator<CopyHolderContacts> itr = hSet.iterator(); itr.hasNext(); ){   
	           Contact contact = (Contact) itr.next();
	           contacts.add(contact);
	       }
	       return contacts;
	   }
	   private List<Contact> convertList(List<CopyHolderContacts> hList){
	       List<Contact> contacts = new ArrayList<Contact>(0);
	       for(Iterator<CopyHolderContacts> itr = hList.iterator(); itr.hasNext(); ){   
	           Contact contact = (Contact) itr.next();
	           contacts.add(contact);
	       }
	       return contacts;
	   }
    
}
