package com.ericsson.cms.devices.content.file;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Kept for callers of the older message; replies point them to the replacement message.
 */
@Deprecated
public class UnregisterFilesMessageDispatcher extends UnregisterAllFilesMessageDispatcher {
    
    private static final String COMPONENT_NAME = "sourceComponentName";
    private static final String ENTITY_NAME = "sourceEntityName";
    private static final String SOURCE_ID = "sourceId";
    private static final String REPLACEMENT_UID = "01CM77";
    private static final String REPLACEMENT_MESSAGE_NAME = "Unregister All Asset Files";
    /**
     * Response key under which the deprecation notice is written on both ACK and NACK replies.
     */
    private static final String DEPRECATION_MESSAGE = "_message_";

    public UnregisterFilesMessageDispatcher(final IDispatcherConfiguration conf, final IDestination destination) {
        super(conf, destination);
    }

    /**
     * Validates the action source parameters, unregisters the files and
     * adds the deprecation message to the response.
     *
     * @param request   Incoming workflow message.
     * @return Response workflow message.
     */
    @Transactional
    @Override
    protected WorkflowMessage generateResponse(final WorkflowMessage request) {
        // These three source parameters are checked before the parent runs, so a request missing
        // them fails without touching the title.
        Util.validateRequired(request, new String[] { COMPONENT_NAME, ENTITY_NAME, SOURCE_ID });
        // The parent reads the action source through the overridden getActionSource below, so the
        // source comes from these request fields.
        WorkflowMessage response = super.generateResponse(request);
        writeDeprecationMessage(response);
        return response;
    }
    
    /**
     * Generates NACK message.
    *
    * @param message        Incoming message.
    * @param errorMessage   Error message.
    */
    @Override
    protected WorkflowMessage generateNackMessage(final WorkflowMessage message, final String errorMessage) {
        // NACK replies also carry the deprecation notice, so callers see it even when the request
        // fails.
        WorkflowMessage response = super.generateNackMessage(message, errorMessage);
        writeDeprecationMessage(response);
        return response;
    }
    
    /**
     * Creates a TitleActionSource from the received message.
    *
    * @param message    The message to create the ActionSource from.
    * @return TitleActionSource corresponding to the input parameters.
    */
    @Override
    protected ITitleActionSource getActionSource(final WorkflowMessage message) {
        // Each value is trimmed before building the source, so surrounding whitespace never
        // reaches the stored action source.
        String component = Util.getStringValueTrimmed(message, COMPONENT_NAME);
        String entity = Util.getStringValueTrimmed(message, ENTITY_NAME);
        String sourceId = Util.getStringValueTrimmed(message, SOURCE_ID);
        return new TitleActionSource(component, entity, sourceId);
    }
    
    /**
     * The notice names the replacement message by its UID and display name, for example "please
     * replace with 01CM77 - Unregister All Asset Files".
     */
    private void writeDeprecationMessage(final WorkflowMessage response) {
        String message = "This message has been deprecated, please replace with " + 
            REPLACEMENT_UID + " - " + REPLACEMENT_MESSAGE_NAME;
        response.putValue(DEPRECATION_MESSAGE, message);
    }
}
