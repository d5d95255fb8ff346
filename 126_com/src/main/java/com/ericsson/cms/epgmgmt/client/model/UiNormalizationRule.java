/*
 * A rule whose predicate type is fixed to the change-causing predicates.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.ericsson.cms.epgmgmt.client.model.predicate.UiChangeCausingPredicate;

public class UiNormalizationRule extends UiRule<UiChangeCausingPredicate> {

}
