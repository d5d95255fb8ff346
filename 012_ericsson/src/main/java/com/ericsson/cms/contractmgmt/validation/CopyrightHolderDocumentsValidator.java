package com.ericsson.cms.contractmgmt.validation;

import com.ericsson.cms.contractmgmt.validation.interfaces.ICopyrightHolderDocumentsValidator;
import com.ericsson.service.ContractManagerValidationException;

/**
 * Validation is a no-op, so this validator always passes.
 */
public class CopyrightHolderDocumentsValidator extends DocumentsValidator
		implements ICopyrightHolderDocumentsValidator {
        @Override
	public void validate() throws ContractManagerValidationException {
	}   
}
