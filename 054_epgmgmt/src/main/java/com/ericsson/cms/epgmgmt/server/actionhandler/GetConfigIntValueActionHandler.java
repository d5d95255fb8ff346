/*
 * Answers a request for an integer configuration value: the action's key goes to the configuration
 * manager inherited from the base class, and the returned number is wrapped in an IntResult
 * unchanged. Whatever the manager does for an unknown key reaches the caller as it is.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.ConfigurationActionHandlerBase;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetConfigIntValueAction;
import com.ericsson.cms.epgmgmt.shared.IntResult;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetConfigIntValueActionHandler extends ConfigurationActionHandlerBase
		implements ActionHandler<GetConfigIntValueAction, IntResult> {
	@Override
	public Class<GetConfigIntValueAction> getActionType() {
		return GetConfigIntValueAction.class;
	}

	@Override
	public IntResult execute(GetConfigIntValueAction action) throws DispatchException {
		return new IntResult(this.getConfigurationManager().getConfigIntValue(action.getKey_2()));
	}

}
