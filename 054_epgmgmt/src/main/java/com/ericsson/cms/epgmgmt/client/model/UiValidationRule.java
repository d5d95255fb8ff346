package com.ericsson.cms.epgmgmt.client.model;

import com.ericsson.cms.epgmgmt.client.model.predicate.UiLogPredicate;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;

/**
 * The Class UiValidationRule.
 *
 */
public class UiValidationRule extends UiRule<UiLogPredicate> {

	public UiValidationRule(final long ruleId) {
		super(ruleId);
	}

	/**
	 * Instantiates a new ui validation rule.
	 */
	public UiValidationRule() {
	}

	/**
	 * Adds the predicate to this rule's predicates.
	 *
	 * @param uiLogPredicate
	 */
	public void setPredicate(final UiLogPredicate uiLogPredicate) {
		// Appends rather than replaces, so repeated calls add more predicates.
		getPredicates().add(uiLogPredicate);
	}

	@Override
	public UiLogPredicate getLogPredicate() {
		// Returns the first predicate, or null when none has been added.
		return CollectionUtils.isEmpty(getPredicates()) ? null : getPredicates().get(0);
	}
}
