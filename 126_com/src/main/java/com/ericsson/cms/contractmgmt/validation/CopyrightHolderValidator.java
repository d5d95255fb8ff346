package com.ericsson.cms.contractmgmt.validation;

import com.ericsson.cms.contractmgmt.validation.interfaces.ICopyrightHolderValidator;
import com.ericsson.ejb.CopyrightHolder;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IFieldManager;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

public class CopyrightHolderValidator extends ContractManagerValidator implements ICopyrightHolderValidator  {

	/**
	 * Character limits for name, address and affiliation; for example, a 301-character address is
	 * reported.
	 */
	private static int NAME_MAX_LENGTH = 50;
	private static int ADDRESS_MAX_LENGTH = 300;
	private static int AFFILIATION_MAX_LENGTH = 50;

    @Override
    public void validate(CopyrightHolder copyrightHolder, IFieldManager fieldManager
            , EntityManager entityManager) throws ContractManagerValidationException {

        List<String> validationMessages = new ArrayList<String>();

        if (copyrightHolder == null) {

            validationMessages.add(ValidationMessages.
                    getString("audit.copyright.null"));

            throw new ContractManagerValidationException(validationMessages);
        }
        validateCopyrightFields(copyrightHolder, validationMessages, fieldManager, entityManager);

        if (!validationMessages.isEmpty()) {
            throw new ContractManagerValidationException(validationMessages);
        }
    }

    private void validateCopyrightFields(CopyrightHolder copyright
            , List<String> validationMessages, IFieldManager fieldManager, EntityManager entityManager) {

        // Presence and length are checked independently; a null value gets only the required
        // message, since validateLength skips null.
        super.validateRequired(copyright.getName(), "Name","", validationMessages);
        super.validateRequired(copyright.getAddress(), "Address","", validationMessages);
        super.validateRequired(copyright.getAffiliation(), "Affiliation","", validationMessages);
        
        super.validateLength(copyright.getName(), "Name", NAME_MAX_LENGTH,"", validationMessages);
        super.validateLength(copyright.getAddress(), "Address", ADDRESS_MAX_LENGTH, "", validationMessages);
        super.validateLength(copyright.getAffiliation(), "Affiliation", AFFILIATION_MAX_LENGTH, "", validationMessages);

        // No step here stops early, unlike ContractValidator, so custom field messages are
        // collected alongside any field messages.
        super.validateCustomFields(copyright.getCopyHolderCustomLicFieldValues()
        		, ScreenName.COPYRIGHTHOLDER, validationMessages, "", fieldManager, entityManager);
    }

}
