package com.ericsson.cms.workorder.status.listener;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.driver.event.WorkflowProcessEvent;
import com.sysavio.workflow.driver.event.WorkflowProcessEventType;

import java.io.IOException;
import java.io.Serializable;

import org.jbpm.graph.exe.Token;

/**
 * The converter to handle {@link WorkflowProcessEvent} serialize and deserialize.
 */
public class WorkflowProcessEventConverter {

    private WorkflowProcessEventConverter() {
    }

    /**
     * Serialize the {@link WorkflowProcessEvent} instance to JSON string.
     * 
     * @param event
     *            Workflow event instance
     * @return Serialized event JSON string
     * @throws JsonProcessingException
     *             Thrown if the serialization fails
     */
    public static String serialize(WorkflowProcessEvent event) throws JsonProcessingException {
        // Only create ID, process definition name, title ID, parent token IDs, root token ID and
        // event type are copied, so nothing else on the event survives a round trip through the
        // cache.
        WorkOrderSyncEventInfo syncEvent = new WorkOrderSyncEventInfo(event);
        ObjectMapper objectMapper = new ObjectMapper();
        // The holder has no getters, so fields of any visibility must be made visible or the
        // mapper would find no properties to write.
        objectMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        return objectMapper.writeValueAsString(syncEvent);
    }

    /**
     * Deserialize the JSON string to {@link WorkflowProcessEvent} instance.
     * 
     * @param jsonObject
     *            JSON string of {@link WorkflowProcessEvent} instance
     * @return WorkflowProcessEvent instance
     * @throws IOException
     *             Thrown if the deserialization fails
     */
    public static WorkflowProcessEvent deserialize(String jsonObject) throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        // JSON written with fields beyond the six known here still loads; extra properties are
        // dropped instead of failing the read.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Reading goes through the package-private no-argument constructor and sets the private
        // fields directly.
        WorkOrderSyncEventInfo syncEvent = objectMapper.readValue(jsonObject, WorkOrderSyncEventInfo.class);
        // The rebuilt event is a cut-down copy with a fresh process, so identity checks against
        // the source event never match.
        return syncEvent.convert();
    }

    /**
     * The class represent a simple structure only contains required attributes of {@link WorkflowProcessEvent}, and these
     * attributes will be exposed for easier serialization & deserialization
     */
    private static class WorkOrderSyncEventInfo implements Serializable {

        private static final long serialVersionUID = -62998108300124493L;
        private static final String TITLE_ID = "titleId";
        private static final String VARIABLE_PARENT_TOKEN_IDS = "_parent_tokens";
        private String uuid;
        private String processDefName;
        private String titleId;
        private String parentTokenIds;
        private long rootTokenId;
        private WorkflowProcessEventType eventType;

        /**
         * Default constructor
         */
        WorkOrderSyncEventInfo() {
            // Passing null leaves every field at its default (null, and 0 for the root token ID),
            // which the mapper then fills in.
            this(null);
        }

        /**
         * The convenience constructor to generate a structure only contains required attributes of
         * {@link WorkflowProcessEvent}
         * 
         * @param event
         *            Workflow event instance
         */
        WorkOrderSyncEventInfo(WorkflowProcessEvent event) {
            if (event != null) {
                // Assumes a non-null event carries a process, definition, context instance and
                // root token; a missing one throws here.
                setUuid(event.getProcess().getCreateId());
                setProcessDefName(event.getProcess().getProcessDefinition().getName());
                // Both context variables are cast to String, so a variable holding another type
                // throws ClassCastException.
                setTitleId((String) event.getProcess().getContextInstance().getVariable(TITLE_ID));
                setParentTokenIds((String) event.getProcess().getContextInstance().getVariable(VARIABLE_PARENT_TOKEN_IDS));
                setRootTokenId(event.getProcess().getRootToken().getId());
                setEventType(event.getType());
            }
        }

        void setUuid(String uuid) {
            this.uuid = uuid;
        }

        void setProcessDefName(String processDefName) {
            this.processDefName = processDefName;
        }

        void setTitleId(String titleId) {
            this.titleId = titleId;
        }

        void setParentTokenIds(String parentTokenIds) {
            this.parentTokenIds = parentTokenIds;
        }

        void setRootTokenId(long rootTokenId) {
            this.rootTokenId = rootTokenId;
        }

        void setEventType(WorkflowProcessEventType eventType) {
            this.eventType = eventType;
        }

        /**
         * Build a {@link WorkflowProcessEvent} instance based on its cut down version
         * 
         * @return WorkflowProcessEvent instance
         */
        WorkflowProcessEvent convert() {
            // The template is rebuilt from the name alone; a null name in the JSON is passed
            // through unchanged.
            WorkflowTemplate template = new WorkflowTemplate(processDefName);
            WorkflowProcess process = new WorkflowProcess(template, uuid, null, null, null);
            process.getContextInstance().setVariable(TITLE_ID, titleId);
            process.getContextInstance().setVariable(VARIABLE_PARENT_TOKEN_IDS, parentTokenIds);
            process.getRootToken().setId(rootTokenId);
            // A new Token stands in for the event's token; only the root token keeps the original
            // ID.
            return new WorkflowProcessEvent(process, new Token(), eventType);
        }

    }
}
