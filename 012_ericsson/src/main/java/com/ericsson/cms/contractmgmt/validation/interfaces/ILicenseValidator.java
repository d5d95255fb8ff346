package com.ericsson.cms.contractmgmt.validation.interfaces;

import com.ericsson.ejb.License;
import com.ericsson.entitymanager.CMLicenseManager;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IFieldManager;

import javax.persistence.EntityManager;

/**
 * This interface performs validation on license entity
 *
 */
public interface ILicenseValidator {
	
     /**
     * This method performs validation on license entity
     * @param licenseToValidate license
     * @param fieldManager
     * @param entityManager
     * @param licenseManager
     * @throws ContractManagerValidationException
     */
	public void validate(License licenseToValidate, IFieldManager fieldManager, EntityManager entityManager, CMLicenseManager licenseManager) throws ContractManagerValidationException;
	

}
