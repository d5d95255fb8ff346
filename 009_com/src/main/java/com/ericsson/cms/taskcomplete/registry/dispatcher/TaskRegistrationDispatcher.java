/*
 * Registers a title-delete task when a registration message arrives. It reads the title id, wait
 * threshold and site flag, builds an entry with the message's key and origin, and adds it to the
 * shared title-delete manager's registry, where the purge-completion dispatcher later finds it. It
 * replies with an ack on success and a nack on any exception.
 */
package com.ericsson.cms.taskcomplete.registry.dispatcher;

import com.ericsson.cms.dispatcher.base.DispatcherBase;
import com.ericsson.cms.taskcomplete.monitor.entity.TitleDeleteTaskEntry;
import com.ericsson.cms.taskcomplete.monitor.manager.TitleDeleteTaskCompleteMonitoringManager;
import com.ericsson.cms.taskcomplete.monitor.registry.ITaskRegistry;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

public class TaskRegistrationDispatcher extends DispatcherBase {

  private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(TaskRegistrationDispatcher.class));
  private static final String TITLE_ID = "titleId";
  private static final String MAX_WAIT_THRESOLD = "maxWaitThresold";
  private static final String IS_SITE_TITLE = "isSiteTitle";

  public TaskRegistrationDispatcher(IDispatcherConfiguration conf, IDestination destination) {
    super(conf, destination);
  }

  @Override
  protected WorkflowMessage performOperation(WorkflowMessage workflowMessage) {

    WorkflowMessage responseMessage = null;
    // validate parameters
    Util.validateRequired(workflowMessage, new String[] { TITLE_ID, MAX_WAIT_THRESOLD, IS_SITE_TITLE });
    try {

      String titleId = Util.getStringValueTrimmed(workflowMessage, TITLE_ID);
      // This key is what the completion notification is later sent to, via the entry's request
      // key; the origin key is stored alongside it.
      String requestKey = workflowMessage.getKey().toString();
      String originKey = workflowMessage.getOrigin().toString();
      String maxWaitThresold = Util.getStringValueTrimmed(workflowMessage, MAX_WAIT_THRESOLD);
      boolean isSiteTitle = Util.getBooleanValue(workflowMessage, IS_SITE_TITLE);

      ITaskRegistry<TitleDeleteTaskEntry> taskRegistry = TitleDeleteTaskCompleteMonitoringManager.getInstance().getTaskRegistry();

      TitleDeleteTaskEntry entry = new TitleDeleteTaskEntry(titleId, requestKey, originKey, isSiteTitle);
      // A threshold that is empty after trimming leaves the entry's own default in place; a
      // non-numeric value makes Long.valueOf throw NumberFormatException, which the catch turns
      // into a nack, so "30" is stored as 30L while "30s" fails.
      if (maxWaitThresold != null && !maxWaitThresold.isEmpty()) {
        entry.setMaxWaitThresold(Long.valueOf(maxWaitThresold));
      }

      logger.debug("TaskRegistrationDispatcher.performOperation(). Register title deletion task to hazelcast: " + entry);
      // Registration happens before the ack is built, so a task is acknowledged only once it is in
      // the registry.
      taskRegistry.registerEntry(entry);

      responseMessage = WorkflowMessageFactory.createAckMessage(workflowMessage);

    } catch (Exception e) {
      logger.error("Error while registering  task entry(TitleDeleteTaskEntry).", e);
      responseMessage = generateNackMessage(workflowMessage, e.getMessage());
    }

    return responseMessage;
  }

}
