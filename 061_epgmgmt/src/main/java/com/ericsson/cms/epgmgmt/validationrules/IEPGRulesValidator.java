package com.ericsson.cms.epgmgmt.validationrules;

import com.ericsson.cms.epgmgmt.exception.ValidationRuleException;

/**
 *
 * EPG validation rules validator interface.
 *
 */
public interface IEPGRulesValidator {

    /**
     * Validate all EPG event in provider according to EPG validation rules.
     *
     * @param providerId
     *            provider id
     * @throws ValidationRuleException
     *             , throw the exception if need the job to abort
     */
    void applyValidationRules(long providerId) throws ValidationRuleException;

}
