/*
 * Checks on each run whether registered title-deletion tasks have finished, and tells their
 * requesters. run takes up to fifty of the oldest entries from the shared registry and groups them
 * by title id in CustomizedMap. process first expires and removes timed-out entries. It then asks
 * the workflow adaptor service which of the remaining titles have been purged, and notifies and
 * removes every entry for those titles. Each notification carries a completeState of "expired" or
 * "completed" and is keyed by the entry's request key.
 */
package com.ericsson.cms.taskcomplete.monitor.manager;

import com.ericsson.cms.action.client.routing.AdaptorRouterImpl;
import com.ericsson.cms.action.client.routing.IRouter;
import com.ericsson.cms.taskcomplete.monitor.BaseTaskCompleteMonitor;
import com.ericsson.cms.taskcomplete.monitor.entity.TitleDeleteTaskEntry;
import com.ericsson.cms.taskcomplete.monitor.workflowmessage.builder.WorkflowMessageBuilder;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class TitleDeletionTaskCompleteMonitor extends BaseTaskCompleteMonitor<TitleDeleteTaskEntry> {
    private static final Logger logger = Logger.getLogger(TitleDeletionTaskCompleteMonitor.class);

    private static final String MASTER_TITLE_IDs = "masterTitleIds";
    private static final String NO_SITE_TITLE_MASTER_TITLE_IDs = "noSiteTitleMasterTitleIds";
    private static final String WAIT_FOR_PURGE_MSG_UID = "01MA72";
    /** maximum number of tasks processed in one run **/
    private static final int MAX_BATCH_SIZE = 50;

    /**
     * This is the same singleton the registration dispatcher writes to, so the entries registered
     * there are what run reads.
     */
    private TitleDeleteTaskCompleteMonitoringManager mgr = TitleDeleteTaskCompleteMonitoringManager.getInstance();

    public void run() {
        try {
            logger.info("TaskCompleteMonitor thread start to run...");
            List<TitleDeleteTaskEntry> currentTasks = mgr.getTaskRegistry().getAllEntries();
            // Sorting by start time before cutting the batch means the longest-waiting tasks are
            // checked first.
            Collections.sort(currentTasks);

            int currentSize = currentTasks.size();
            List<TitleDeleteTaskEntry> batchTasks = new ArrayList<TitleDeleteTaskEntry>();
            logger.info(currentSize + " task(s) are ready.");
            // Caps the batch at MAX_BATCH_SIZE: 120 entries give 50, 30 give 30. An empty registry
            // gives an empty batch, which process handles without sending a request.
            int processSize = currentSize > MAX_BATCH_SIZE ? MAX_BATCH_SIZE : currentSize;
            batchTasks = currentTasks.subList(0, processSize);
            process(new CustomizedMap(batchTasks));

        } catch (Throwable e) {
            logger.error("TitleDeletionTaskCompleteMonitor encounter error!", e);
        }

    }

    /**
     * Make a request to the workflow adaptor service, and then determine the task
     * status and notify origin.
     * 
     * @param batchTasks
     *            collection of site title in current MAX_BATCH_SIZE.
     * @throws Exception
     */
    private void process(CustomizedMap batchTasks) throws Exception {
        TitleDeleteTaskEntry entry;
        // remove all timeout entries and notify them as expired
        for (Iterator<TitleDeleteTaskEntry> iterator = batchTasks.getAllValues().iterator(); iterator.hasNext();) {
            entry = iterator.next();
            if (entry.isTimeOut()) {
                // Removing the entry from the local map as well as the registry keeps a timed-out
                // title out of the status request below, unless another entry for that title is
                // still live.
                batchTasks.removeEntry(entry);
                mgr.getTaskRegistry().removeEntry(entry);
                notifyComplete(entry, "expired");
            }
        }

        // retrieve title deletion task complete status from the workflow adaptor service
        if (batchTasks.size() > 0) {
            WorkflowMessage request = constructRequest(batchTasks.toTitleIdList());
            IRouter msgSender = new AdaptorRouterImpl(IRouter.URL.WORKFLOW_ADAPTOR_SERVICE.value());
            WorkflowMessage response = msgSender.send(request);
            // A nack aborts the rest of this run through the exception; purged entries are then
            // neither notified nor removed in this run.
            if (WorkflowMessage.MessageType.nack == response.getType()) {
                throw new RuntimeException("Fail to retrieve title purging status, error: "
                        + response.getParameterValue("error-message"));
            }

            // purging complete site title ids
            List<String> purgedSiteTitleIds = (List<String>) response.getParameterValue(NO_SITE_TITLE_MASTER_TITLE_IDs);
            if (purgedSiteTitleIds.size() > 0) {
                // notification all revised site title deletion task complete
                List<TitleDeleteTaskEntry> completed = batchTasks.queryByTitleIds(purgedSiteTitleIds);
                logger.info("Site title(s) has / have purged (ids: " + StringUtils.join(purgedSiteTitleIds.toArray(new String[] {}), ",") + ").");
                notifyComplete(completed, "completed");
                mgr.getTaskRegistry().removeEntries(completed);
            }
        }
    }

    private WorkflowMessage constructRequest(List<String> masterTitleIds) {
        WorkflowMessageBuilder msgBuilder = new WorkflowMessageBuilder();
        WorkflowMessage request = msgBuilder.createWorkflowMessage(WAIT_FOR_PURGE_MSG_UID).notificationType().build();

        // add master title ids to parameters
        request.putValue(MASTER_TITLE_IDs, masterTitleIds);
        return request;
    }

    /**
     * Logs and notifies each entry in turn and serves the completed group. The single-entry
     * overload below serves expired entries and logs nothing itself.
     */
    private void notifyComplete(List<TitleDeleteTaskEntry> entries, String completeState) {
        for (TitleDeleteTaskEntry entry : entries) {
            logger.info("Notify purge site title complete for titleid: " + entry.getTitleId() + " requestKey: " + entry.getRequestKey() + " key: "
                    + entry.getKey().value());
            sendNotifyMessage(entry, completeState);
        }
    }

    private void notifyComplete(TitleDeleteTaskEntry entry, String completeState) {
        sendNotifyMessage(entry, completeState);
    }

    private void sendNotifyMessage(TitleDeleteTaskEntry entry, String completeState) {
        // The notification is keyed by the entry's request key, not its title, so each request
        // waiting on a title gets its own message. completeState is the only parameter.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("completeState", completeState);
        mgr.sendTaskCompleteMessage(entry.getRequestKey(), params);
    }

    /**
     * Groups batch entries by title id in first-seen order. Because the input is sorted, each
     * title's list is oldest first, and titles appear in the order of their oldest entry.
     */
    private static class CustomizedMap extends LinkedHashMap<String, List<TitleDeleteTaskEntry>> {
        private static final long serialVersionUID = -6412329070220409850L;

        public CustomizedMap(List<TitleDeleteTaskEntry> sortedList) {
            for (TitleDeleteTaskEntry entry : sortedList) {
                // Titles repeat when several requests wait on the same title. For example, entries
                // (T1,R1), (T2,R2), (T1,R3) become T1 with [R1, R3] and T2 with [R2].
                if (this.get(entry.getTitleId()) != null) {
                    List<TitleDeleteTaskEntry> entries = this.get(entry.getTitleId());
                    entries.add(entry);
                } else {
                    List<TitleDeleteTaskEntry> entries = new ArrayList<TitleDeleteTaskEntry>();
                    entries.add(entry);
                    this.put(entry.getTitleId(), entries);
                }
            }
        }

        public List<String> toTitleIdList() {
            // Copies the keys, giving one id per title for the status request.
            return new ArrayList<String>(this.keySet());
        }

        public List<TitleDeleteTaskEntry> queryByTitleIds(List<String> titleIds) {
            List<TitleDeleteTaskEntry> objectList = new ArrayList<TitleDeleteTaskEntry>();
            for (String titleId : titleIds) {
                if (this.get(titleId) != null) {
                    objectList.addAll((Collection<TitleDeleteTaskEntry>) this.get(titleId));
                }
            }
            return objectList;
        }

        public List<TitleDeleteTaskEntry> getAllValues() {
            List<TitleDeleteTaskEntry> result = new ArrayList<TitleDeleteTaskEntry>();
            for (List<TitleDeleteTaskEntry> entries : this.values()) {
                result.addAll(entries);
            }
            return result;
        }

        public void removeEntry(TitleDeleteTaskEntry entry) {
            List<TitleDeleteTaskEntry> internalList = this.get(entry.getTitleId());
            if (internalList != null) {
                // TitleDeleteTaskEntry does not override equals, so this removes by identity; it
                // matches because the objects came from getAllValues of this same map.
                internalList.remove(entry);
                // Dropping an emptied title keeps it out of toTitleIdList, so a title whose
                // entries all expired is not queried.
                if (internalList.size() == 0) {
                    this.remove(entry.getTitleId());
                }
            }
        }
    }
}
