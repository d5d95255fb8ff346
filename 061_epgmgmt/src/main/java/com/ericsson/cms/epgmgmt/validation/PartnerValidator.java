/*
 * Validates a Partner by running the inherited name, e-mail and alert checks into one message
 * list. If any check added a message, it throws a single DataValidationException carrying all of
 * them; otherwise it returns normally.
 */
package com.ericsson.cms.epgmgmt.validation;

import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.service.DataValidationException;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

/**
 *
 * Validations for Partner.
 *
 */
public class PartnerValidator extends GenericValidator implements IPartnerValidator {

    public PartnerValidator(EntityManager entityManager) {
        // Stores the EntityManager in the field inherited from GenericValidator.
        this.entityManager = entityManager;
    }

    @Override
    public void validatePartner(Partner partner) throws DataValidationException {
        List<String> errorMessages = new ArrayList<>();
        /** required field check . */
        super.validateProvidernameRequiredField(partner.getName(), errorMessages);

        super.validateEmailSyntax(partner.getEmail(), errorMessages);
        super.validateAlertSyntax(partner.isAlert(), partner.getEmail(), errorMessages);

        if (!errorMessages.isEmpty()) {
            throw new DataValidationException(errorMessages);
        }
    }
}
