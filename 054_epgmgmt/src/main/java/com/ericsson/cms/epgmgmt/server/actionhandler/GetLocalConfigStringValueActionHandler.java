/*
 * Returns the local configuration string stored under the action's key. The value is read through
 * the configuration manager inherited from ConfigurationActionHandlerBase and wrapped in a
 * StringResult.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.ConfigurationActionHandlerBase;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetLocalConfigStringValueAction;
import com.ericsson.cms.epgmgmt.shared.StringResult;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetLocalConfigStringValueActionHandler extends ConfigurationActionHandlerBase
		implements
			ActionHandler<GetLocalConfigStringValueAction, StringResult> {

	@Override
	public Class<GetLocalConfigStringValueAction> getActionType() {
		return GetLocalConfigStringValueAction.class;
	}

	@Override
	public StringResult execute(GetLocalConfigStringValueAction action) throws DispatchException {
		// The value is passed through as the manager returns it; no default is added here for a
		// missing key.
		return new StringResult(getConfigurationManager().getLocalConfigStringValue(action.getKey_2()));
	}

}
