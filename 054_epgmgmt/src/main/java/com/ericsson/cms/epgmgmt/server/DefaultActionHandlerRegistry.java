/*
 * Builds a map from Action class to handler when Spring supplies the application context, asking
 * each ActionHandler bean for its action type. getHandler then matches the exact class only and
 * returns null when nothing is registered.
 */
package com.ericsson.cms.epgmgmt.server;

import com.ericsson.cms.epgmgmt.shared.Action;
import com.ericsson.cms.epgmgmt.shared.Result;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class DefaultActionHandlerRegistry implements ActionHandlerRegistry, ApplicationContextAware {

	private Map<Class<? extends Action>, ActionHandler> registry = new ConcurrentHashMap<Class<? extends Action>, ActionHandler>();

	@SuppressWarnings("unchecked")
	@Override
	public <A extends Action<R>, R extends Result> ActionHandler<A, R> getHandler(Class<A> clz) {
		return registry.get(clz);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setApplicationContext(ApplicationContext ac) {
		for (ActionHandler ah : ac.getBeansOfType(ActionHandler.class).values()) {
			// Two handlers reporting the same action type overwrite each other, and the last one
			// enumerated wins.
			registry.put(ah.getActionType(), ah);
		}
	}

}
