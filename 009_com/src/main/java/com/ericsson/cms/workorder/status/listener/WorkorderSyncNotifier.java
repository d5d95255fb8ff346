/*
 * Turns a sub-workflow's STOPPED, FAILED or CANCELLED event into notifications for the parent
 * tokens waiting on it. isMonitoredTarget must run first, because it stores the comma-separated
 * parent token ids from the process context in parentTokenIds, which the handle methods then
 * split. notifyWaitingNode notifies each token with a SUCCESS or FAILURE complete state.
 * handleFailed also reads extra token ids from a title property and clears that property
 * afterwards. postHook removes the event that WorkorderSyncListener cached for this process.
 */
package com.ericsson.cms.workorder.status.listener;

import com.ericsson.cms.prepack.common.listener.WFSEventHandlerBase;
import com.ericsson.cms.prepack.common.util.retry.RetryHelper;
import com.ericsson.cms.util.WorkOrderSyncClusterClient;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.driver.event.WorkflowProcessEvent;
import com.sysavio.workflow.driver.event.WorkflowProcessEventType;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * A WorkorderSyncNotifier will handle all terminatable state action for Workorder sync listener
 */
public class WorkorderSyncNotifier extends WFSEventHandlerBase {

    private static final String GET_TITLE_PROPERTY_UID = "01CM25";
    private static final String SET_TITLE_PROPERTY_UID = "01CM26";
    private static final String NOTIFY_WAITING_UID = "MA0168";
    private static final String COMPLETE_STATE = "completeState";
    private static final String SUCCESS_COMPLETE_STATE = "SUCCESS";
    private static final String FAILURE_COMPLETE_STATE = "FAILURE";

    private static final String PROP_NAME = "propertyName";
    private static final String PROP_VALUE = "propertyValue";
    private static final String TITLE_ID = "titleId";
    private static final String PARENT_TOKEN_IDS = "ParentTokens";
    private static final String VARIABLE_PARENT_TOKEN_IDS = "_parent_tokens";

    private static final String UNEXPECTED_ERROR = "Unexpected error occurred, error: %s";

    /**
     * Only isMonitoredTarget sets this, and handleCompleted dereferences it, so handleCompleted
     * must run after isMonitoredTarget has returned true.
     */
    private String parentTokenIds;
    private WorkOrderSyncClusterClient client;
    private String nodeId;

    /**
     * The basic constructor
     * 
     * @param event
     *            The event which contains the information.
     */
    public WorkorderSyncNotifier(WorkflowProcessEvent event) {
        super(event);
        initClusterService();
        retrier = new RetryHelper();
    }

    /**
     * Only STOPPED, FAILED and CANCELLED events whose process context holds parent token identifiers are monitored.
     */
    @Override
    public boolean isMonitoredTarget() {
        WorkflowProcessEventType eventType = wfEvent.getType();
        if (eventType == WorkflowProcessEventType.STOPPED
                || eventType == WorkflowProcessEventType.FAILED
                || eventType == WorkflowProcessEventType.CANCELLED) {
            WorkflowProcess process = wfEvent.getProcess();
            // Keeps the value in the field so the handle methods can use it without reading the
            // context again; a null or empty value excludes the event.
            parentTokenIds = (String) process.getContextInstance().getVariable(VARIABLE_PARENT_TOKEN_IDS);
            return (parentTokenIds != null && !parentTokenIds.isEmpty());
        }

        return false;
    }

    /**
     * Notifies every parent token with a SUCCESS complete state.
     */
    @Override
    public void handleCompleted() {
        // Splits on a comma plus any following whitespace, so "11, 12,13" gives 11, 12 and 13. A
        // failed notification throws and stops the loop, and the remaining tokens are not
        // notified.
        String[] tokenIdsArr = parentTokenIds.split(",\\s*");

        for (String tokenId : tokenIdsArr) {
            notifyWaitingNode(tokenId, SUCCESS_COMPLETE_STATE);
        }
    }

    /**
     * FAILED means, the sub work order has failed for reasons. So we should notify the parent work order to fail.
     */
    @Override
    public void handleFailed() {
        String titleId = (String) wfEvent.getProcess().getContextInstance().getVariable(TITLE_ID);
        String cachedParentTokenIds;
        // With no title there is no title property to read or clear, so only the context tokens
        // are notified and removeTitleProperty is skipped.
        if (StringUtils.isBlank(titleId)) {
            String parentTokenId = (String) wfEvent.getProcess().getContextInstance().getVariable(VARIABLE_PARENT_TOKEN_IDS);
            LOGGER.debug("Get the parent token without title from context: " + parentTokenId);
            sendNotifications(parentTokenId);
            return;
        } else {
            cachedParentTokenIds = getParentTokenIdsFromTitleProperties(titleId, PARENT_TOKEN_IDS);
        }

        // Joins context and title-property tokens; a null or blank cached value adds nothing.
        String mergedTokenIds = StringUtils.isBlank(cachedParentTokenIds) ? parentTokenIds
                : parentTokenIds + "," + cachedParentTokenIds;
        // For example, context "11" and cached "21, 22" give "11,21, 22", which sendNotifications
        // splits into 11, 21 and 22. A token found in both sources is notified once for each time
        // it appears.
        LOGGER.debug("Parent token ids: [" + mergedTokenIds + "]");
        sendNotifications(mergedTokenIds);

        // Runs only if every notification succeeded; if any notifyWaitingNode call throws, the
        // title property keeps its token ids.
        removeTitleProperty(titleId, PARENT_TOKEN_IDS);
    }

    private void sendNotifications(String parentTokenIds) {
        // A blank list is logged and ignored rather than thrown, so failure handling ends without
        // notifying anyone.
        if (StringUtils.isBlank(parentTokenIds)) {
            LOGGER.error("Parent token ids is empty!");
            return;
        }

        String[] tokenIdsArray = parentTokenIds.split(",\\s*");

        for (String tokenId : tokenIdsArray) {
            notifyWaitingNode(tokenId, FAILURE_COMPLETE_STATE);
        }
    }

    /**
     * Send message to the parent work order to cancel. We will follow the logic in handleFailed.
     */
    @Override
    public void handleCancel() {
        handleFailed();
    }

    /**
     * remove process from cache
     */
    @Override
    public void postHook() {
        LOGGER.debug("Post-handle execution: remove record from cache.");
        // Deletes only when a create id exists, which matches the listener, since it caches
        // nothing for a null create id.
        String createId = wfEvent.getProcess().getCreateId();
        if (createId != null) {
            deleteCache(createId);
        }
    }

    private void initClusterService() {
        client = WorkOrderSyncClusterClient.getInstance();
        nodeId = client.getNodeId();
    }

    private void deleteCache(String id) {
        try {
            // Any exception here is logged as a warning and not rethrown, so a cache cleanup
            // failure does not fail the event handling.
            client.getEventMap().delete(id);
            client.getNodeEventIds(nodeId).remove(id);
            LOGGER.debug("Workflow process: " + id + " is removed from cache. Node " + nodeId
                    + " size: " + client.getNodeEventIds(nodeId).size()
                    + ", Owner: " + client.getOwnerId(id));
        } catch (Exception e) {
            LOGGER.warn("Failed to remove workflow process cache from Hazelcast instance: " + e.getMessage(), e);
        }
    }

    // Sends the complete state for the given parent token to the waiting node via MA0168
    private void notifyWaitingNode(String tokenId, String completeState) {
        Map<String, String> params = new HashMap<String, String>(2);
        params.put("messageKey", tokenId);
        Boolean response = null;
        if (completeState != null && !completeState.isEmpty()) {
            params.put(COMPLETE_STATE, completeState);
        }

        try {
            response = sendMANotifyMsg(NOTIFY_WAITING_UID, params);
            // A null response counts as success, and only an explicit false is treated as a
            // failure. The IllegalStateException thrown here is caught below and wrapped again
            // together with the token id.
            if (response != null && !response) {
                throw new IllegalStateException(
                        String.format(UNEXPECTED_ERROR, "Failed to notify workflow to send notification."));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Failed to notification the waiting node! Parent token id: " + tokenId, e);
        }

    }

    private String getParentTokenIdsFromTitleProperties(String titleId, String propName) {
        String tokenIds = "";
        Map<String, String> params = new HashMap<String, String>(2);
        params.put(TITLE_ID, titleId);
        params.put(PROP_NAME, propName);
        WorkflowMessage response = null;

        try {
            // A nack response becomes an exception, which the catch wraps with the title id and
            // property name, so a failed lookup stops handleFailed before any notification is
            // sent.
            response = sendOutgoingMsg(GET_TITLE_PROPERTY_UID, params);
            if (response != null && WorkflowMessage.MessageType.nack == response.getType()) {
                throw new IllegalStateException(String.format(UNEXPECTED_ERROR, response.getParameterValue("error-message")));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Failed to get prarent token ids from title property! Title id : " + titleId
                    + ", Property name: " + propName, e);
        }

        // Returns empty when no response arrives. The property value itself may be null, and
        // handleFailed treats that the same as blank through isBlank.
        if (response != null) {
            tokenIds = (String) response.getParameterValue(PROP_VALUE);
        }

        return tokenIds;
    }

    private void removeTitleProperty(String titleId, String propName) {
        Map<String, String> params = new HashMap<String, String>(3);
        params.put(TITLE_ID, titleId);
        params.put(PROP_NAME, propName);
        // Clears the property by setting it to an empty string; a nack or a send failure throws,
        // the same way as in the lookup.
        params.put(PROP_VALUE, "");
        WorkflowMessage response = null;

        try {
            response = sendOutgoingMsg(SET_TITLE_PROPERTY_UID, params);
            if (response != null && WorkflowMessage.MessageType.nack == response.getType()) {
                throw new IllegalStateException(String.format(UNEXPECTED_ERROR, response.getParameterValue("error-message")));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Failed to remove title property! Title id : " + titleId
                    + ", Property name: " + propName, e);
        }
    }
}
