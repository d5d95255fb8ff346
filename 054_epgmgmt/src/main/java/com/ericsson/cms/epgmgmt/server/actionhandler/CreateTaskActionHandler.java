/*
 * Creates a task from its UI form and returns the new task's id. The UI task is converted to an
 * entity with help from the injected partner and plugin property managers, then handed to the
 * inherited task manager.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.TaskActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.TaskUtil;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.service.IPluginPropertyManager;
import com.ericsson.cms.epgmgmt.shared.CreateTaskAction;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.LongResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class CreateTaskActionHandler extends TaskActionHandlerBase implements
    ActionHandler<CreateTaskAction, LongResult> {

  private static Logger logger = LoggerFactory.getLogger(CreateTaskActionHandler.class);

  private IPartnerManager partnerManaer;

  private IPluginPropertyManager pluginPropertyManager;

  @Override
  public Class<CreateTaskAction> getActionType() {
    return CreateTaskAction.class;
  }

  @Override
  public LongResult execute(CreateTaskAction action) throws DispatchException {
    try {
      Task task = TaskUtil.convertToEntity(action.getTask(), partnerManaer, pluginPropertyManager);
      // The returned task replaces the converted one, so the id read on the next line comes from
      // what the manager created.
      task = getTaskManager().createTaskWithReset(task);
      return new LongResult(task.getId());
    } catch (Exception e) {
      logger.error("error", e);
      throw new DispatchException("Create task fail");
    }
  }

  @Autowired
  public void setPartnerManaer(IPartnerManager partnerManaer) {
    this.partnerManaer = partnerManaer;
  }

  @Autowired
  public void setPluginPropertyManager(IPluginPropertyManager pluginPropertyManager) {
    this.pluginPropertyManager = pluginPropertyManager;
  }
}
