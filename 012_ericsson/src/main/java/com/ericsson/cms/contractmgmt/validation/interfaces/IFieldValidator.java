package com.ericsson.cms.contractmgmt.validation.interfaces;

import com.ericsson.ejb.Field;
import com.ericsson.service.ContractManagerValidationException;

/**
 * This interface validates the contact information fields. 
 *
 */
public interface IFieldValidator {
	

	/**
	 * Validates a single field and signals any failure by throwing rather than by a return value.
	 */
	public void validate(Field fieldToValidate) throws ContractManagerValidationException;
	  

}
