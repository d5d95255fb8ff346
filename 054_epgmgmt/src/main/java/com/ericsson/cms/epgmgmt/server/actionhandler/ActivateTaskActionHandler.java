/*
 * Spring handler, created lazily on first use, that turns an ActivateTaskAction into a call on the
 * inherited task manager and returns an empty VoidResult.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.TaskActionHandlerBase;
import com.ericsson.cms.epgmgmt.shared.ActivateTaskAction;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.VoidResult;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class ActivateTaskActionHandler extends TaskActionHandlerBase
    implements ActionHandler<ActivateTaskAction, VoidResult> {

  @Override
  public Class<ActivateTaskAction> getActionType() {
    return ActivateTaskAction.class;
  }

  @Override
  public VoidResult execute(ActivateTaskAction action) throws DispatchException {
    // The same call both enables and disables: when isActivate() is false, the task with this id
    // is deactivated, as the receiver deactivation handler also relies on.
    getTaskManager().activateTask(action.getId(), action.isActivate());
    return new VoidResult();
  }
}
