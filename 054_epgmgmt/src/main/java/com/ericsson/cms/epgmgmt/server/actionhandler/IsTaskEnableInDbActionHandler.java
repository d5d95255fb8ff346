/*
 * Reports whether a task is enabled according to its stored record, which it reads through the
 * task manager inherited from TaskActionHandlerBase.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.TaskActionHandlerBase;
import com.ericsson.cms.epgmgmt.shared.BooleanResult;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.IsTaskEnableInDbAction;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class IsTaskEnableInDbActionHandler extends TaskActionHandlerBase implements
		ActionHandler<IsTaskEnableInDbAction, BooleanResult> {

	@Override
	public Class<IsTaskEnableInDbAction> getActionType() {
		return IsTaskEnableInDbAction.class;
	}

	@Override
	public BooleanResult execute(IsTaskEnableInDbAction action)
			throws DispatchException {
		// The task is read afresh from the manager on each call, and the answer is its enabled
		// flag as stored.
		return new BooleanResult(this.getTaskManager().getTask(action.getTaskId()).isEnabled());
	}

}
