/*
 * Looks up a string configuration value by the action's key through the inherited configuration
 * manager, logs the key and value at info level, and returns the value in a StringResult.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.ConfigurationActionHandlerBase;
import com.ericsson.cms.epgmgmt.service.IConfigurationManager;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetConfigStringValueAction;
import com.ericsson.cms.epgmgmt.shared.StringResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetConfigStringValueActionHandler extends ConfigurationActionHandlerBase
		implements ActionHandler<GetConfigStringValueAction, StringResult> {

	private static Logger logger = LoggerFactory.getLogger(GetConfigStringValueActionHandler.class);
	
	@Override
	public Class<GetConfigStringValueAction> getActionType() {
		return GetConfigStringValueAction.class;
	}

	@Override
	public StringResult execute(GetConfigStringValueAction action) throws DispatchException {
		IConfigurationManager configManager = this.getConfigurationManager();
		StringResult sResult = new StringResult(configManager.getConfigStringValue(action.getKey_2()));
		// String concatenation renders a null key or value as the text null rather than failing,
		// so this log line does not throw on a missing setting.
		logger.info("Get global date time setting: key = " + action.getKey_2() + " result = " + sResult.getValue());
		return sResult;
	}

}
