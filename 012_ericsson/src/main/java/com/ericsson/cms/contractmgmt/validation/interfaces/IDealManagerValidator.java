package com.ericsson.cms.contractmgmt.validation.interfaces;

import com.ericsson.ejb.Deal;
import com.ericsson.entitymanager.DealManager;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.ICMLicenseManager;
import com.ericsson.service.IFieldManager;

import javax.persistence.EntityManager;

/**
 * This interface validates the deal and detects duplicate deal. 
 *
 */
public interface IDealManagerValidator 
{
	/**
     * This method validates the deal and detects duplicate deal
     * @throws ContractManagerValidationException
     */

	 void validate(Deal dealToValidate, ICMLicenseManager licenseManager, IFieldManager fieldManager, EntityManager entityManager, DealManager dealManager)
             throws ContractManagerValidationException;
}
