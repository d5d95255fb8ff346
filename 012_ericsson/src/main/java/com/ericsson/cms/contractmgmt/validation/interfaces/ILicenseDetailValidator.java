/*
 * Declares the validation step for license details, given field and entity managers.
 */
package com.ericsson.cms.contractmgmt.validation.interfaces;

import com.ericsson.ejb.LicenseDetails;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IFieldManager;

import javax.persistence.EntityManager;

/**
 * This interface validates the license detail. 
 *
 */
public interface ILicenseDetailValidator {
	

	/**
	 * Failure is reported by throwing ContractManagerValidationException, as the method returns
	 * nothing.
	 */
	public void validate(LicenseDetails licenseDetailToValidate, IFieldManager fieldManager, EntityManager entityManager) throws ContractManagerValidationException;
	

}
