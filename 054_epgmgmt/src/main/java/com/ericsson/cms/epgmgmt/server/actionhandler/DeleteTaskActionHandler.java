/*
 * Handles a delete-task request by passing the action's id to the task manager from the task base
 * class and returning an empty result once that call completes. The handler is a lazily created
 * Spring component.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.TaskActionHandlerBase;
import com.ericsson.cms.epgmgmt.shared.DeleteTaskAction;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.VoidResult;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class DeleteTaskActionHandler extends TaskActionHandlerBase implements
		ActionHandler<DeleteTaskAction, VoidResult> {

	@Override
	public Class<DeleteTaskAction> getActionType() {
		return DeleteTaskAction.class;
	}

	@Override
	public VoidResult execute(DeleteTaskAction action) throws DispatchException {
		getTaskManager().deleteTask(action.getId());
		return new VoidResult();
	}

}
