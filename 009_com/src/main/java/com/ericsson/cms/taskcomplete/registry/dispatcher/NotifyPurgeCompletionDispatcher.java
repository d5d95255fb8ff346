/*
 * Handles a purge-result message for one site title and one master title: it sends completion
 * notifications for matching registered title-delete tasks and removes them from the shared
 * registry. performOperation reads the three parameters and all registry entries. Then process
 * notifies any timed-out entries as expired and drops them. On a SUCCESS result, matching site
 * entries are completed at once. Master-title entries are completed only after a follow-up request
 * returns a non-empty list. Any other result sends error to entries matching either id. Any
 * exception becomes a nack reply.
 */
package com.ericsson.cms.taskcomplete.registry.dispatcher;

import com.ericsson.cms.action.client.routing.AdaptorRouterFactory;
import com.ericsson.cms.action.client.routing.IRouter;
import com.ericsson.cms.dispatcher.base.DispatcherBase;
import com.ericsson.cms.taskcomplete.monitor.entity.TitleDeleteTaskEntry;
import com.ericsson.cms.taskcomplete.monitor.manager.TitleDeleteTaskCompleteMonitoringManager;
import com.ericsson.cms.taskcomplete.monitor.registry.ITaskRegistry;
import com.ericsson.cms.taskcomplete.monitor.workflowmessage.builder.WorkflowMessageBuilder;
import com.ericsson.cms.util.PropertyReader;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class NotifyPurgeCompletionDispatcher extends DispatcherBase {

  private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(NotifyPurgeCompletionDispatcher.class));

  private static final String PROPERTIES_NAME = "NotifyPurgeComplete.properties";
  private static final String MASTER_TITLE_IDS = "masterTitleIds";
  private static final String NO_SITE_TITLE_MASTER_TITLE_IDS = "noSiteTitleMasterTitleIds";
  private static final String WAIT_FOR_PURGE_MSG_UID = "01MA72";
  private static final String SITE_TITLE_ID = "siteTitleId";
  private static final String MASTER_TITLE_ID = "masterTitleId";
  private static final String PURGE_RESULT = "purgeResult";
  public static final String COMPLETE_STATE = "completeState";
  public static final String EXPIRED = "expired";
  public static final String COMPLETED = "completed";
  public static final String ERROR = "error";
  /**
   * Shared singleton, also used by the registration dispatcher; every instance of this class
   * reconfigures it in its constructor.
   */
  private TitleDeleteTaskCompleteMonitoringManager mgr = null;

  /**
   * Reads the notification message UID and connection string from NotifyPurgeComplete.properties
   * and pushes them into the shared manager; since the manager is a singleton, the last dispatcher
   * constructed sets the values all of them use.
   */
  public NotifyPurgeCompletionDispatcher(IDispatcherConfiguration conf, IDestination destination) {
    super(conf, destination);
    PropertyReader propertyReader = new PropertyReader(PROPERTIES_NAME);
    String notificationMessageUID = propertyReader.getPropertyValueByKey("notificationMessageUID");
    String connectionString = propertyReader.getPropertyValueByKey("connectionString");
    mgr = TitleDeleteTaskCompleteMonitoringManager.getInstance();
    // initialize message sender
    mgr.initMessageSender();
    mgr.setConnectionString(connectionString);
    mgr.setNotificationMessageUID(notificationMessageUID);
    logger.debug("ConnectionString=" + connectionString + ", notificationMessageUID=" + notificationMessageUID);

  }

  @Override
  protected WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
    WorkflowMessage responseMessage = null;

    // validate parameters

    Util.validateRequired(workflowMessage, new String[] { SITE_TITLE_ID });
    Util.validateRequired(workflowMessage, new String[] { MASTER_TITLE_ID });
    Util.validateRequired(workflowMessage, new String[] { PURGE_RESULT });

    logger.info("NotifyPurgeCompletionDispatcher Starts to process ...");
    try {
      String siteTitleId = Util.getStringValueTrimmed(workflowMessage, SITE_TITLE_ID);
      String masterTitleId = Util.getStringValueTrimmed(workflowMessage, MASTER_TITLE_ID);
      String purgeResult = Util.getStringValueTrimmed(workflowMessage, PURGE_RESULT);
      logger.debug("SITE_TITLE_ID:" + siteTitleId);
      logger.debug("MASTER_TITLE_ID:" + masterTitleId);
      logger.debug("PURGE_RESULT:" + purgeResult);

      ITaskRegistry taskRegistry = mgr.getTaskRegistry();
      // Fetches every registered entry; the helpers below filter it by title id, so one message
      // may complete several tasks that share an id.
      List<TitleDeleteTaskEntry> currentTasks = taskRegistry.getAllEntries();
      logger.debug("currentTasks: " + currentTasks.size() + currentTasks);
      process(currentTasks, siteTitleId, masterTitleId, purgeResult);
      // The ack is sent even when no entry matched, since process then does nothing and throws
      // nothing.
      responseMessage = WorkflowMessageFactory.createAckMessage(workflowMessage);

    } catch (Exception e) {
      logger.error("Error while getting task entry.", e);
      // A nack from the follow-up purge-status request arrives here as a RuntimeException, so the
      // caller gets a nack carrying that error text.
      responseMessage = generateNackMessage(workflowMessage, e.getMessage());
    }
    return responseMessage;
  }

  private void process(List<TitleDeleteTaskEntry> batchTaskList, String siteTitleId, String masterTitleId, String purgeResult)
      throws Exception {
    logger.info("processing all the tasks... ");
    // Runs first so an expired entry is notified only once, as expired, and is no longer in the
    // list when the success or error handling below looks at it.
    removeTimeoutTasks(batchTaskList);
    // The comparison is exact and case-sensitive: any other value, such as "success" or "FAILED",
    // takes the error path.
    if (purgeResult.equals("SUCCESS")) {
      processTitlesForSuccessResponse(batchTaskList, siteTitleId, masterTitleId);
    } else {
      sendErrorNotification(batchTaskList, siteTitleId, masterTitleId);
    }

  }

  private void processTitlesForSuccessResponse(List<TitleDeleteTaskEntry> batchTaskList, String siteTitleId, String masterTitleId)
      throws Exception {

    if (!batchTaskList.isEmpty()) {
      logger.debug("Start to handle non-timeout task, batchTaskList size is: " + batchTaskList.size() + batchTaskList);
      //Group entries by isSiteTitle and TitleId
      List<TitleDeleteTaskEntry> siteTitleEntries = new ArrayList<TitleDeleteTaskEntry>();
      List<TitleDeleteTaskEntry> masterTitleEntries = new ArrayList<TitleDeleteTaskEntry>();
      boolean isSiteTitle = false;
      // A site entry whose id equals siteTitleId goes to the site list, while any entry, site or
      // not, whose id equals masterTitleId goes to the master list, so an entry can land in both
      // when the two ids are equal.
      for (int i = 0; i < batchTaskList.size(); i++) {
        TitleDeleteTaskEntry taskEntry = batchTaskList.get(i);
        isSiteTitle = taskEntry.getIsSiteTitle();
        if (isSiteTitle && taskEntry.getTitleId().equals(siteTitleId)) {
          siteTitleEntries.add(taskEntry);
        }
        if (taskEntry.getTitleId().equals(masterTitleId)) {
          masterTitleEntries.add(taskEntry);
        }
      }
      //Process site titles tasks
      handleSiteTitlePurgeTasks(siteTitleEntries);
      //Process master title tasks
      handleMasterTitleDeleteTasks(masterTitleId, masterTitleEntries);
    }
  }

  /**
   * Sends completeState error to every entry whose id equals either given id, regardless of its
   * site flag, and removes each from the registry; the list itself is left unchanged because
   * nothing uses it afterwards.
   */
  private void sendErrorNotification(List<TitleDeleteTaskEntry> batchTaskList, String siteTitleId, String masterTitleId) throws Exception {
    logger.debug("Start to handle timeout task ...");
    for (TitleDeleteTaskEntry entry : batchTaskList) {
      String titleID = entry.getTitleId();
      if (!titleID.equals(masterTitleId) && !titleID.equals(siteTitleId)) {
        continue;
      }
      notifyComplete(entry, ERROR);
      //remove entry from registry
      mgr.getTaskRegistry().removeEntry(entry);
    }
  }

  /**
   * Notifies and removes the timed out tasks, and drops them from the given list.
   * @param batchTaskList
   * @throws Exception
   */
  private void removeTimeoutTasks(List<TitleDeleteTaskEntry> batchTaskList) throws Exception {
    logger.debug("Start to handle timeout task ...");
    // Entries are collected and removed from the list after the loop, because removing them while
    // the for-each loop iterates would throw ConcurrentModificationException.
    List<TitleDeleteTaskEntry> entiresToRemove = new ArrayList<TitleDeleteTaskEntry>();
    for (TitleDeleteTaskEntry entry : batchTaskList) {
      //check timeout tasks
      if (entry.isTimeOut()) {
        entiresToRemove.add(entry);
        //send notification to complete with completeState "expired"
        notifyComplete(entry, EXPIRED);
        //remove entry from registry
        mgr.getTaskRegistry().removeEntry(entry);
      }
    }

    batchTaskList.removeAll(entiresToRemove);
  }

  /**
   * Sends the request through a router chosen by the request's message UID and returns the reply;
   * a nack reply becomes a RuntimeException carrying its error-message parameter, which stops the
   * current handling and makes performOperation reply with a nack.
   */
  private WorkflowMessage buildReMsgResponse(WorkflowMessage request) throws Exception {
    IRouter msgSender = AdaptorRouterFactory.createAdaptorRouter(request.getMessageUID().getUID());
    WorkflowMessage response = msgSender.send(request);
    if (WorkflowMessage.MessageType.nack == response.getType()) {
      //if nack, then throw ex
      throw new RuntimeException("Fail to retrieve title purging status, error: " + response.getParameterValue("error-message"));
    }
    return response;
  }

  /**
   * Sends the complete notification for the master title tasks only when the response
   * lists master titles without site titles.
   * @param masterTitleId
   * @param masterTitleEntries
   * @throws Exception
   */
  private void handleMasterTitleDeleteTasks(String masterTitleId, List<TitleDeleteTaskEntry> masterTitleEntries) throws Exception {
    logger.debug("Start to handle MasterTitleDeleteTasks, batchTasks size: " + masterTitleEntries.size() + " " + masterTitleEntries);
    if (!masterTitleEntries.isEmpty()) {
      List<String> masterTitleIDs = new ArrayList<String>();
      masterTitleIDs.add(masterTitleId);
      //Build request from master title id and send it
      WorkflowMessage request = constructMasterTitleDeleteRequest(masterTitleIDs);
      WorkflowMessage response = buildReMsgResponse(request);
      // Completion hinges only on whether the list returned under noSiteTitleMasterTitleIds is
      // empty; with an empty list the master entries stay in the registry untouched, left for a
      // later purge message or for expiry by timeout.
      List<String> toBeDeletedIDs = (List<String>) response.getParameterValue(NO_SITE_TITLE_MASTER_TITLE_IDS);
      boolean deleteTitle = !toBeDeletedIDs.isEmpty();
      logger.debug("Master Title to be deleted:  " + toBeDeletedIDs.toString());
      if (deleteTitle) {
        notifyComplete(masterTitleEntries, COMPLETED);
        //remove entry from registry
        mgr.getTaskRegistry().removeEntries(masterTitleEntries);
      }
    }
  }

  /**
   * 
   * @param siteTitleEntries
   * @throws Exception 
   */
  private void handleSiteTitlePurgeTasks(List<TitleDeleteTaskEntry> siteTitleEntries) throws Exception {
    logger.debug("HandleSiteTitlePurgeTasks siteTitleEntriesMap size: " + siteTitleEntries.size() + " " + siteTitleEntries);
    // Site entries are completed without any follow-up request, unlike master entries.
    if (!siteTitleEntries.isEmpty()) {
      notifyComplete(siteTitleEntries, COMPLETED);
      //remove entry from registry
      mgr.getTaskRegistry().removeEntries(siteTitleEntries);
    }
  }

  private WorkflowMessage constructMasterTitleDeleteRequest(List<String> masterTitleIds) {
    WorkflowMessageBuilder msgBuilder = new WorkflowMessageBuilder();
    // Builds a notification-type message with the fixed UID WAIT_FOR_PURGE_MSG_UID, which
    // buildReMsgResponse then uses to pick the router.
    WorkflowMessage request = msgBuilder.createWorkflowMessage(WAIT_FOR_PURGE_MSG_UID).notificationType().build();

    request.putValue(MASTER_TITLE_IDS, masterTitleIds);
    return request;
  }

  /**
   * Every entry in the group gets the same completeState; an exception on one entry stops the
   * loop, leaving later entries unnotified and the whole group still registered, since the callers
   * remove entries only after this returns.
   */
  private void notifyComplete(List<TitleDeleteTaskEntry> entries, String completeState) throws Exception {
    for (TitleDeleteTaskEntry entry : entries) {
      logger.debug("Notify title delete for master titleid: " + entry.getTitleId() + " requestKey: " + entry.getRequestKey() + " key: "
          + entry.getKey().value());
      sendNotifyMessage(entry, completeState);
    }
  }

  private void notifyComplete(TitleDeleteTaskEntry entry, String completeState) throws Exception {
    sendNotifyMessage(entry, completeState);
  }

  /**
   * The notification is addressed by the entry's request key, which is the key of the original
   * registration message, and carries only completeState (expired, completed or error).
   */
  private void sendNotifyMessage(TitleDeleteTaskEntry entry, String completeState) throws Exception {
    Map<String, Object> params = new HashMap<String, Object>();
    // put parameter completeState
    params.put(COMPLETE_STATE, completeState);
    mgr.sendTaskCompleteMessage(entry.getRequestKey(), params);
  }

}
