package com.ericsson.cms.contractmgmt.validation.interfaces;

import com.ericsson.ejb.ContractContacts;
import com.ericsson.service.ContractManagerValidationException;

import java.util.List;
import java.util.Set;

/**
 * This interface validates the contract contact and detects duplicate contacts. 
 *
 */
public interface IContractContactsValidator 
{
    

     /**
     * This method validates the contract contact for duplicate contacts per comany and contact type.
     * @param cp Set of contract contacts
     * @param newCp List of new contract contacts to be inserted
     * @throws ContractManagerValidationException
     */
    void validate(Set<ContractContacts> cp, List<ContractContacts> newCp)
          throws ContractManagerValidationException;
}
