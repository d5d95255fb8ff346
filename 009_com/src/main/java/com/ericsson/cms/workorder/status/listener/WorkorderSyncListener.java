/*
 * Caches each workflow process event in a cluster-wide map and hands the handling of each event to
 * a new WorkorderSyncNotifier. The constructor binds the shared cluster client and this node's id.
 * preHook serializes the event to JSON and stores it under the process create id, and adds that id
 * to this node's id set, so the notifier's postHook can later remove both entries.
 */
package com.ericsson.cms.workorder.status.listener;

import com.ericsson.cms.prepack.common.listener.WFSEventHandlerBase;
import com.ericsson.cms.prepack.common.listener.WorkorderListenerBase;
import com.ericsson.cms.util.WorkOrderSyncClusterClient;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.driver.event.WorkflowProcessEvent;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * The WorkorderSync, which used to sync the status from sub workorder to parent work order
 */
public class WorkorderSyncListener extends WorkorderListenerBase {

    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(WorkorderSyncListener.class));

    private WorkOrderSyncClusterClient client;
    private String nodeId;

    /**
     * Default constructor
     */
    public WorkorderSyncListener() throws IOException {
        // Resolves the client and node id once per listener, and every saveToCache call reuses
        // them.
        initClusterService();
    }

    @Override
    protected WFSEventHandlerBase getEventHandler(WorkflowProcessEvent wfEvent) {
        return new WorkorderSyncNotifier(wfEvent);
    }

    @Override
    protected void preHook(WorkflowProcessEvent wfEvent) {
        saveToCache(wfEvent);
    }

    @Override
    public String getColleagueName() {
        return "Prepack-WorkorderSyncListener";
    }

    private void initClusterService() {
        client = WorkOrderSyncClusterClient.getInstance();
        nodeId = client.getNodeId();
    }

    private void saveToCache(WorkflowProcessEvent event) {
        try {
            // Serialization runs before the create id check, so a JsonProcessingException is
            // logged and swallowed and the event is not cached; other runtime exceptions reach the
            // caller.
            String eventJson = WorkflowProcessEventConverter.serialize(event);
            LOGGER.debug("Workflow process event info to be saved into Hazelcast: \n" + eventJson);
            String createId = event.getProcess().getCreateId();
            if (createId != null) {
                // The map entry and the node id entry are written as a pair, and
                // WorkorderSyncNotifier.deleteCache removes both using the same create id.
                client.getEventMap().set(createId, eventJson);
                client.getNodeEventIds(nodeId).add(createId);
                LOGGER.debug("Workflow process: " + createId + " is saved into cache. "
                        + "Node " + nodeId + " cache size: " + client.getNodeEventIds(nodeId).size()
                        + ", Owner: " + client.getOwnerId(createId));
            } else {
                LOGGER.debug("Create ID is null for this " + event.getType() + " event.");
            }
        } catch (JsonProcessingException e) {
            LOGGER.error("Failed to serialize workflow process event before saving it into cache: " + e.getMessage(), e);
        }
    }
}
