package com.ericsson.cms.contractmgmt.validation.interfaces;

import com.ericsson.ejb.CopyrightHolder;
import com.ericsson.entitymanager.CopyrightHolderManager;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IFieldManager;

import javax.persistence.EntityManager;

/**
 * This interface validates the copyright holder before the insertion and updation. 
 *
 */
public interface ICopyrightHolderValidator 
{
	

     /**
     * This method validates the copyright holder before the insertion and updation.
     * @param copyrightHolder copyright holder to be validated
     * @param fieldManager field Manager
     * @param entityManager current entity manager
     * @param copyrightHolderManager the copyright holder manager
     * @param isUpdate track if the copyright holder is updated
     * @throws ContractManagerValidationException
     */
	void validate(CopyrightHolder copyrightHolder, IFieldManager fieldManager, 
                  EntityManager entityManager, CopyrightHolderManager copyrightHolderManager, 
                  boolean isUpdate) throws ContractManagerValidationException;
	
}
