/*
 * Lookup contract returning the handler registered for an Action class.
 */
package com.ericsson.cms.epgmgmt.server;

import com.ericsson.cms.epgmgmt.shared.Action;
import com.ericsson.cms.epgmgmt.shared.Result;

public interface ActionHandlerRegistry {
	<A extends Action<R>, R extends Result> ActionHandler<A, R> getHandler(Class<A> clz);
}
