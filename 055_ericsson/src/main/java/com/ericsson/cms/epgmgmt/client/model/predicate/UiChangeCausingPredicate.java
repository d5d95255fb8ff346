/*
 * Abstract empty base for the create, delete and update predicates, adding nothing to UiPredicate.
 */
package com.ericsson.cms.epgmgmt.client.model.predicate;

public abstract class UiChangeCausingPredicate extends UiPredicate {

}
