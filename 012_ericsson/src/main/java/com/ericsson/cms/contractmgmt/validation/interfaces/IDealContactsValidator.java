package com.ericsson.cms.contractmgmt.validation.interfaces;

import com.ericsson.ejb.DealContacts;
import com.ericsson.service.ContractManagerValidationException;

import java.util.List;
import java.util.Set;

/**
 * This interface validates the deal contacts and detects duplicate contacts. 
 *
 */
public interface IDealContactsValidator 
{
	
	
    /**
     * This method validates the deal contacts and detects duplicate contacts. 
     * @param dp  Set of existing deal contacts
     * @param newDp  List of new deal contacts to be inserted
     * @throws ContractManagerValidationException
     */
	void validate(Set<DealContacts> dp, List<DealContacts> newDp)
	      throws ContractManagerValidationException;
}
