/*
 * Server handler contract: names the Action class it serves and executes those actions into their
 * typed Result.
 */
package com.ericsson.cms.epgmgmt.server;

import com.ericsson.cms.epgmgmt.shared.Action;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.Result;

public interface ActionHandler<A extends Action<R>, R extends Result> {
	Class<A> getActionType();

	R execute(A action) throws DispatchException;
}
