package com.ericsson.cms.contractmgmt.validation;

import com.ericsson.ejb.Contact;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.service.ContractManagerValidationException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.validator.EmailValidator;

/**
 * Contact checks shared by screens that edit contact lists; length limits are declared here for
 * subclasses.
 */
public class ContactsValidator extends ContractManagerValidator {
    protected static final int CONTACT_NAME_MAX_LENGTH = 50;
    protected static final int CONTACT_EMAIL_MAX_LENGTH = 150;
    protected static final int CONTACT_PHONE_MAX_LENGHT = 18;
    protected static final int CONTACT_PHONE_MIN_LENGHT = 7;

    /**
     * Validate if a e-mail is valid
     * @param email
     * @param validationMessages
     * @param screenName
     */
    protected void validateEmail(String email, List<String> validationMessages
            , ScreenName screenName) {
    	
    	// Commons Validator treats null as invalid, so a missing e-mail yields both a required and
    	// an invalid-email message.
    	EmailValidator validator = EmailValidator.getInstance();
    	boolean valid = validator.isValid(email);
        if(!valid){
        	Object[] values = {
        			email,
        			screenName
        	};
        	validationMessages.add(MessageFormat.format(ValidationMessages.
        			getString("contract.manager.email.invalid"), values));
        }
    }

    /**
     * Find duplicate items inside an array.
     * @param arr The array you're searching for duplicates.
     * @return true, if duplicate values were found, false otherwise.
     */
    protected static boolean findDuplicates(String[] arr) {

       boolean dup = false;
       Set<String> set = new HashSet<String>();

       for (int i = 0; i < arr.length; i++){

          if (arr[i] != null) {
             if (set.contains(arr[i].trim().toLowerCase())) {
                 dup = true;
                 break;
             }

             set.add(arr[i].trim().toLowerCase());
         }
       }

       return dup;
    }

    /**
     * Validate all fields of contact excluding the fields from Contact table
     * @param contacts
     * @param existentContacts
     * @param screenName
     * @throws ContractManagerValidationException
     */
    protected void validateContact(Set<Contact> contacts
            , List<Contact> existentContacts
            , ScreenName screenName
    ) throws ContractManagerValidationException {

        List<String> validationMessages = new ArrayList<String>();

        // Verify if exists duplicate value in each contact list.
        Contact[] itr = (Contact[]) contacts.toArray(new Contact[contacts.size()]);
        String[] arr = new String[contacts.size()];
        for (int i=0; i<itr.length; i++) {
            Contact c = (Contact) itr[i];
            arr[i] = c.getEmail();
        }

        // One duplicate message per call regardless of how many duplicates exist.
        if (findDuplicates(arr)) {
            Object[] values = { screenName };
            validationMessages
                    .add(MessageFormat.format(ValidationMessages.
                    getString("contract.manager.duplicate.email"), values));
        }

        /* Validate the contacts list */
        for(Contact contact : contacts){

            super.validateRequired(contact.getName(), "Name", "", validationMessages);
            super.validateRequired(contact.getEmail(), "Email","", validationMessages);
            super.validateNumeric(contact.getWork(), "Phone(Work)", "",  validationMessages);
            super.validateNumeric(contact.getOffice(), "Phone(Office)", "",  validationMessages);
            super.validateNumeric(contact.getMobile(), "Phone(Mobile)", "",  validationMessages);

            validateEmail(contact.getEmail(), validationMessages, screenName);

            // Null existentContacts skips the uniqueness check against stored contacts entirely.
            if(existentContacts != null){

                if(validateSameEmail(contact.getEmail(), contact.getIdContact(), existentContacts)){

                    Object[] values = {
                            contact.getEmail(),
                            screenName
                    };
                    validationMessages.add(MessageFormat.format(ValidationMessages.
                            getString("contract.manager.email.existent"), values));

                }

            }
        }

        // All messages are collected first, so the caller receives every problem in a single
        // exception.
        if (!validationMessages.isEmpty()) {
            throw new ContractManagerValidationException(validationMessages);
        }
    }

    /**
     * Validate if the e-mail is already in use.
     * @param email
     * @param id
     * @param contacts
     * @return true, if the e-mail is already in database false otherwise.
     */
    private boolean validateSameEmail(String email, Long id, List<Contact> contacts){

        if(email != null && !contacts.isEmpty()){

            for(Contact contact : contacts){

                // The match trims both sides but is case-sensitive, unlike findDuplicates.
                if(contact.getEmail().trim().equals(email.trim())){

                    /* Allows update of the contact without change the email */
                    if(id != null & contact.getIdContact() != null){

                        if(id.longValue() == contact.getIdContact().longValue()){
                            return false;

                        }else{
                            return true;
                        }

                    }else{
                        // A new contact (null id) clashes with any stored contact that has an id;
                        // a stored contact with a null id is ignored.
                        if(contact.getIdContact() != null){
                            return true;
                        }
                    }

                }
            }
        }

        return false;
    }

}
