/*
 * Local contract for running a provider's validation rules; failures surface as
 * ValidationRuleException.
 */
package com.ericsson.cms.epgmgmt.validationrules;

import com.ericsson.cms.epgmgmt.exception.ValidationRuleException;

import javax.ejb.Local;

@Local
public interface IEPGRulesValidator {
    
    boolean applyValidationRules(long providerId)throws ValidationRuleException;
}
