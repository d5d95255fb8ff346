package com.ericsson.cms.epgmgmt.client.model.predicate;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Base of the rule predicates shown in the rule screens.
 */
@SuppressWarnings("serial")
public abstract class UiPredicate implements IsSerializable
{
}
