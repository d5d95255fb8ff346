package com.ericsson.cms.contractmgmt.validation.interfaces;

import com.ericsson.service.ContractManagerValidationException;

/**
 * This interface validates the copyright documents, file name and file path. 
 *
 */
public interface ICopyrightHolderDocumentsValidator 
{
	
	
	
     /**
     * This method validates the copyright reference documents.
     * @throws ContractManagerValidationException
     */
	void validate() throws ContractManagerValidationException;
	
}
