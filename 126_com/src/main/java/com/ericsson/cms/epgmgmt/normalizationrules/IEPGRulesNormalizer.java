package com.ericsson.cms.epgmgmt.normalizationrules;

import com.ericsson.cms.epgmgmt.exception.NormalizationRuleException;

import javax.ejb.Local;

/**
 * Local business interface; callers reach the normalizer through the container, not by
 * constructing it.
 */
@Local
public interface IEPGRulesNormalizer {
	/**
	 * This method applies the normalization rules enabled for the given provider. It does nothing if the provider is not found in database, or if there aren't any
	 * normalization rule groups or normalization rules configured or enabled. If it finds any error while applying a normalization rule, it continues to apply other
	 * normalization rules within the group without failing.
	 * If all the controls are passed, the normalization rules are applied one after other.
	 * 
	 * @param providerId, the database id of provider
	 * @return true - if no error is found while applying normalization rules
	 * 		   false - if error is found, though this is never returned. if there is any exception while applying normalization rules to any provider, exception is thrown
	 * @throws NormalizationRuleException, if any exception is found while applying normalization rules; the exception trace is logged.
	 */
	boolean applyProviderNormalizationRules(long providerId) throws NormalizationRuleException;

	/**
	 * This method applies the normalization rules enabled for the given publisher. It does nothing if the publisher is not found in database, or if there aren't any
	 * normalization rule groups or normalization rules configured or enabled. If it finds any error while applying a normalization rule, it continues to apply other
	 * normalization rules within the group without failing.
	 * If all the controls are passed, the normalization rules are applied one after other.
	 * 
	 * @param publisherId, the database id of publisher
	 * @return true - if no error is found while applying normalization rules
	 * 		   false - if error is found, though this is never returned. if there is any exception while applying normalization rules to any publisher, exception is thrown
	 * @throws NormalizationRuleException, if any exception is found while applying normalization rules; the exception trace is logged.
	 */
	boolean applyPublisherNormalizationRules(long publisherId) throws NormalizationRuleException;
}
