/*
 * Handles a deprecated nationalize request by having the PMM service nationalize a title with the
 * "INGESTED" value and save it. It then reports success as a result flag in a new ack built from
 * the request's UID and key. Only titleId is validated, but the three source keys are still read
 * and trimmed. A failure message passes through trim before it goes on the response.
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
public class NationalizeTitleMessageHandler
        extends CMDeprecatedDispatcher
{
    /**
     * Constructor.
     */
    public NationalizeTitleMessageHandler()
    {
        super("01CM18", "Nationalize");
    }

    /** Source component name key. */
    private static final String SOURCE_COMPONENT_NAME = "sourceComponentName";

    /** Source entity name key. */
    private static final String SOURCE_ENTITY_NAME = "sourceEntityName";

    /** Source id key. */
    private static final String SOURCEID = "sourceId";
    
    /**
     * This is the longest error message kept unchanged. Longer ones are cut to MAX_LENGTH - 1
     * characters plus "...", which is 1023 characters in all.
     */
    private static final int MAX_LENGTH = 1021;

    @Override
    protected WorkflowMessage performOperation(final WorkflowMessage requestMessage,
                                               final WorkflowMessage responseMessage)
        throws Exception
    {
        // Validate the request message.
        validateRequired(requestMessage, "titleId");

        //get the core service, IPMMService, to nationalize the title.
        final ServiceRegistry serviceRegistry = ServiceRegistry.getDefault();
        final IPMMService pmmProxy = serviceRegistry.lookup(IPMMService.class);
        // The source keys reach this call even though only titleId was checked above.
        final NationalizeTitleInfo info = pmmProxy.nationalizeAndSave(
                Util.getLongValue(requestMessage, "titleId"), "INGESTED",
                Util.getStringValueTrimmed(requestMessage, SOURCE_COMPONENT_NAME),
                Util.getStringValueTrimmed(requestMessage, SOURCE_ENTITY_NAME),
                Util.getStringValueTrimmed(requestMessage, SOURCEID));
        final WorkflowMessage nationalizeResponseMessage = new WorkflowMessage(
                requestMessage.getMessageUID(), requestMessage.getKey(),
                WorkflowMessage.MessageType.ack);
        if (!info.isSuccessfulNationalization()) {
            nationalizeResponseMessage.putValue("result", "false");
            // The passed-in response is not used, and only the new ack carries the result.
            nationalizeResponseMessage.putValue("errorMessage",trim(info.getErrorMessage()));
        } else {
            nationalizeResponseMessage.putValue("result", "true");
        }
        return nationalizeResponseMessage;
    }

	/**
	 * Worked example: a 1500-character message becomes its first 1020 characters followed by
	 * "...", 1023 in total. A message of exactly 1021 characters, or a null one, comes back
	 * unchanged.
	 */
	private String trim(String errorMessage) {
		// If the error message is greater than 1021 characters, then truncate it and add ...
		if (errorMessage != null) {
			if (errorMessage.length() > MAX_LENGTH) {
				errorMessage = errorMessage.substring(0, MAX_LENGTH - 1) + "...";
			}
		}
		return errorMessage;
	}
}
