/*
 * Contract for checking a Partner, with failures reported through DataValidationException.
 */
package com.ericsson.cms.epgmgmt.validation;

import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.service.DataValidationException;

/**
 * Validations for Partner.
 *
 */
public interface IPartnerValidator {

    void validatePartner(Partner partner) throws DataValidationException;

}
