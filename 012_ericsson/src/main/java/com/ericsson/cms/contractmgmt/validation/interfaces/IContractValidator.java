package com.ericsson.cms.contractmgmt.validation.interfaces;

import com.ericsson.ejb.Contract;
import com.ericsson.entitymanager.ContractManager;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IDealManager;
import com.ericsson.service.IFieldManager;

import javax.persistence.EntityManager;

/**
 * This interface validates the new contract and update contract.
 *
 */
public interface IContractValidator {

	/**
	 * This method validates contract before insertion and updation.
	 * @param contractToValidate contract for validation
	 * @param dealManager 
	 * @param entityManager current entity manager
	 * @throws ContractManagerValidationException when validation fails
	 */
	public void validate(Contract contractToValidate, IDealManager dealManager, IFieldManager fieldManager, EntityManager entityManager, ContractManager contractManager) throws ContractManagerValidationException;
}
