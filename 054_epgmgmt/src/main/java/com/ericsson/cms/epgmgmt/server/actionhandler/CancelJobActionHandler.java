/*
 * Lazily created Spring handler that stops whatever job the job executor is running for a task,
 * which it looks up by the action's task id through the inherited task manager.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.JobActionHandlerBase;
import com.ericsson.cms.epgmgmt.shared.CancelJobAction;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.VoidResult;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class CancelJobActionHandler extends JobActionHandlerBase implements
    ActionHandler<CancelJobAction, VoidResult> {

  @Override
  public Class<CancelJobAction> getActionType() {
    return CancelJobAction.class;
  }

  @Override
  public VoidResult execute(CancelJobAction action) throws DispatchException {
    Task task = getTaskManager().getTask(action.getTaskId());
    // An unknown task id is not an error: nothing is stopped and the caller still gets an empty
    // VoidResult.
    if (task != null) {
      getJobExecutor().stopJobForTask(task);
    }
    return new VoidResult();
  }
}
