/*
 * Handles a deprecated localize request by asking the PMM service to nationalize a title with the
 * "TARGETED" value and save it. The service's outcome is then reported as a result flag in a new
 * ack.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.communication;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.IPMMService;
import com.sysavio.watchpoint.pmm.core.NationalizeTitleInfo;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Handler which nationalizes a Title.
 */
@Deprecated
public class LocalizeTitleMessageHandler
        extends CMDeprecatedDispatcher
{
    /**
     * Constructor.
     */
    public LocalizeTitleMessageHandler()
    {
        super("01CM19", "Localize");
    }

    /** Source component name key. */
    private static final String SOURCE_COMPONENT_NAME = "sourceComponentName";

    /** Source entity name key. */
    private static final String SOURCE_ENTITY_NAME = "sourceEntityName";

    /** Source id key. */
    private static final String SOURCEID = "sourceId";

    /**
     * Requires titleId plus all three source keys, unlike the nationalize handler, which requires
     * only titleId.
     */
    @Override
    protected WorkflowMessage performOperation(final WorkflowMessage requestMessage,
                                               final WorkflowMessage responseMessage)
        throws Exception
    {
        // Validate the request message.
        validateRequired(requestMessage, "titleId", SOURCE_COMPONENT_NAME,
                SOURCE_ENTITY_NAME, SOURCEID);

        //get the core service, IPMMService, to nationalize the title.
        final ServiceRegistry serviceRegistry = ServiceRegistry.getDefault();
        final IPMMService pmmProxy = serviceRegistry.lookup(IPMMService.class);
        // Nationalizing and saving happen in one service call, and the source values are trimmed
        // before they are passed.
        final NationalizeTitleInfo info = pmmProxy.nationalizeAndSave(
                Util.getLongValue(requestMessage, "titleId"), "TARGETED",
                Util.getStringValueTrimmed(requestMessage, SOURCE_COMPONENT_NAME),
                Util.getStringValueTrimmed(requestMessage, SOURCE_ENTITY_NAME),
                Util.getStringValueTrimmed(requestMessage, SOURCEID));
        // The ack is built from the request's UID and key, and the passed-in response is not used.
        WorkflowMessage nationalizeResponseMessage = new WorkflowMessage(
                requestMessage.getMessageUID(), requestMessage.getKey(),
                WorkflowMessage.MessageType.ack);
        // The result is the string "true" or "false". On failure the service's error message is
        // added as given, without the length cut the nationalize handler applies.
        if (!info.isSuccessfulNationalization()) {
            nationalizeResponseMessage.putValue("result", "false");
            nationalizeResponseMessage.putValue("errorMessage", info.getErrorMessage());
        } else {
            nationalizeResponseMessage.putValue("result", "true");
        }
        return nationalizeResponseMessage;
    }
}
