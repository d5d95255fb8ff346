/*
 * An empty subtype of UiChangeCausingPredicate, adding no fields or behavior.
 */
package com.ericsson.cms.epgmgmt.client.model.predicate;

public class UiCreatePredicate extends UiChangeCausingPredicate {

}
