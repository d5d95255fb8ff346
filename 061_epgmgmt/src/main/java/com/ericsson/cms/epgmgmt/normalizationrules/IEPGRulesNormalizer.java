package com.ericsson.cms.epgmgmt.normalizationrules;

import com.ericsson.cms.epgmgmt.exception.NormalizationRuleException;

/**
 * IEPGRulesNormalizer processor is used for applying the normalization rules on provider
 * and publisher.
 */

public interface IEPGRulesNormalizer {

    /**
     * Applies the normalisation on provider.
     * 
     * @param providerId : The specified id of provider.
     * @throws NormalizationRuleException : Exception during applying normalisation.
     */
    void applyProviderNormalizationRules(long providerId) throws NormalizationRuleException;

    /**
     * Applies the normalisation on publisher.
     * 
     * @param publisherId : The specified id of publisher.
     * @throws NormalizationRuleException : Exception during applying normalisation.
     */
    void applyPublisherNormalizationRules(long publisherId) throws NormalizationRuleException;
}
