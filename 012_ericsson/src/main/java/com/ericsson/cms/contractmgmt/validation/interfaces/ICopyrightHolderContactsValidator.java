package com.ericsson.cms.contractmgmt.validation.interfaces;

import com.ericsson.ejb.CopyHolderContacts;
import com.ericsson.service.ContractManagerValidationException;

import java.util.List;
import java.util.Set;

/**
 * This interface validates the copyright contact and detects duplicate contacts. 
 *
 */
public interface ICopyrightHolderContactsValidator 
{
	
	
     /**
     * This method validates the copyright contact for duplicate contacts per comany and contact type.
     * @param chp Set of existing set of copyright holder contacts
     * @param newCp List of new copyright holder contacts to be inserted
     * @throws ContractManagerValidationException
     */
	void validate(Set<CopyHolderContacts> chp, List<CopyHolderContacts> newCp)
          throws ContractManagerValidationException;
}
