/*
 * Routes an action to its handler by looking up the registry with the action's runtime class and
 * running the handler found.
 */
package com.ericsson.cms.epgmgmt.server;

import com.ericsson.cms.epgmgmt.shared.Action;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.Result;

import org.springframework.beans.factory.annotation.Autowired;

public class DefaultDispatch implements Dispatch {
	
	private ActionHandlerRegistry registry;

	@Override
	public <A extends Action<R>, R extends Result> R execute(A action) throws DispatchException {
		ActionHandler<A, R> handler = registry.getHandler((Class<A>) action.getClass());
		
		// An action type with no registered handler fails here with a DispatchException naming its
		// class.
		if (handler == null) {
			throw new DispatchException("Cannot find the matched Handler for:" + action.getClass());
		}
		
		return handler.execute(action);
	}
	
	/**
	 * Spring injects the registry, and execute cannot work before this setter has run.
	 */
	@Autowired
	public void setRegistry(ActionHandlerRegistry registry) {
		this.registry = registry;
	}

}
