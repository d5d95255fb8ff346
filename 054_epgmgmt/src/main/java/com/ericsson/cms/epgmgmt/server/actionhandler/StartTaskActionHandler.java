/*
 * Starts a task on demand: it loads the task through the task manager and hands it to the job
 * executor from the job base, but only when the task exists and is flagged manual.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.JobActionHandlerBase;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.StartTaskAction;
import com.ericsson.cms.epgmgmt.shared.VoidResult;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class StartTaskActionHandler
	extends JobActionHandlerBase
	implements ActionHandler<StartTaskAction, VoidResult> {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ericsson.cms.epgmgmt.server.ActionHandler#getActionType()
	 */
	@Override
	public Class<StartTaskAction> getActionType() {
		return StartTaskAction.class;
	}

	@Override
	public VoidResult execute(StartTaskAction action) throws DispatchException {
		Task task = getTaskManager().getTask(action.getTaskId());
		// only manual tasks can be started on demand
		if (task != null && task.isManual()) {
			// A missing or non-manual task is ignored without any error, and the same empty result
			// is returned, so callers cannot tell whether the task was started.
			getJobExecutor().startTask(task);
		}
		return new VoidResult();
	}
}
