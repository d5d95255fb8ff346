/*
 * Builds a PartnerTaskStatus for one partner id from two independent checks. Whether any of its
 * tasks is running is answered by dispatching a nested IsPartnerTasksRunningAction through the
 * injected Dispatch. Whether any of its tasks is enabled is answered by scanning the partner's
 * tasks from the injected task manager. Both collaborators arrive through setter injection and
 * must be set before execute is called.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.PartnerTaskStatus;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.Dispatch;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.PartnerActionHandlerBase;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.shared.BooleanResult;
import com.ericsson.cms.epgmgmt.shared.CheckPartnerTaskStatusAction;
import com.ericsson.cms.epgmgmt.shared.CheckPartnerTaskStatusResult;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.IsPartnerTasksRunningAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class CheckPartnerTaskStatusActionHandler extends PartnerActionHandlerBase implements
    ActionHandler<CheckPartnerTaskStatusAction, CheckPartnerTaskStatusResult> {

  private static Logger logger = LoggerFactory.getLogger(CheckPartnerTaskStatusActionHandler.class);

  /**
   * Injected through its own setter; hasEnabledTask reads only this field, not anything the base
   * class provides.
   */
  private ITaskManager taskManager;

  private Dispatch dispatch;

  @Override
  public Class<CheckPartnerTaskStatusAction> getActionType() {
    return CheckPartnerTaskStatusAction.class;
  }

  @Override
  public CheckPartnerTaskStatusResult execute(CheckPartnerTaskStatusAction action)
      throws DispatchException {

    // Any failure in either check, including a DispatchException from the nested dispatch, is
    // logged with its stack trace and replaced by a new DispatchException with a fixed message, so
    // the original cause reaches only the log.
    try {
      PartnerTaskStatus taskStatus = new PartnerTaskStatus();
      taskStatus.setHasTaskRunning(dispatch
          .execute(new IsPartnerTasksRunningAction(action.getId())).isTrue());

      taskStatus.setHasEnabledTask(hasEnabledTask(action.getId()));

      return new CheckPartnerTaskStatusResult(taskStatus);
    } catch (Exception e) {
      logger.error("error", e);
      throw new DispatchException("Update partner fail");
    }
  }

  private boolean hasEnabledTask(long partnerId) {
    // Stops at the first enabled task; a partner with no tasks yields false.
    for (Task t : taskManager.getTasksForPartner(partnerId)) {
      if (t.isEnabled()) {
        return true;
      }
    }
    return false;
  }

  @Autowired
  public void setTaskManager(ITaskManager taskManager) {
    this.taskManager = taskManager;
  }

  @Autowired
  public void setDispatch(Dispatch dispatch) {
    this.dispatch = dispatch;
  }
}
