package com.ericsson.cms.devices.content.communication;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.IPMMService;
import com.sysavio.watchpoint.pmm.core.NationalizeTitleInfo;
import com.sysavio.watchpoint.pmm.core.PMMException;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * The NationalizeTitleMessageHandler class is responsible for nationalizing a title via
 * a message on the bus.
 */
@Deprecated
public class NationalizeTitleMessageHandler extends CMDeprecatedDispatcher
{
    /**
     * These are the message keys read by this handler. Only titleId is required; the source values
     * may be missing.
     */
    private static final String TITLE_ID = "titleId";
    private static final String SOURCE_COMPONENT_NAME = "sourceComponentName";
    private static final String SOURCE_ENTITY_NAME = "sourceEntityName";
    private static final String SOURCEID = "sourceId";

    /**
     * This limits the size of the error text. With the ellipsis, a truncated message is 1023
     * characters long.
     */
    private static final int MAX_LENGTH = 1021;

    /**
     * Constructor.
     * 
     * @param conf
     */
    public NationalizeTitleMessageHandler(IDispatcherConfiguration conf, IDestination destination)
    {
        // The message code and display name passed here identify this handler to the deprecated
        // dispatcher base.
        super(conf, destination, "01CM18", "Nationalize");
    }

    /**
     * Handles incoming message - runs nationalization against the given title.
     * 
     * @param message the incoming message.
     * 
     * @return an ack message whose result value tells whether nationalization succeeded,
     * with the error message if it did not.
     * 
     * @throws PMMException
     * @throws TitleValidationException
     */
    public WorkflowMessage handleWorkflowMessage(WorkflowMessage message) throws PMMException, TitleValidationException
    {
        Util.validateRequired(message, new String[]
        {
            TITLE_ID
        });

        IPMMService pmmService = ServiceRegistry.getDefault().lookup(IPMMService.class);
        // Nationalization runs in the "INGESTED" mode. Source values that are absent from the
        // message are passed as whatever the util returns for a missing key.
        NationalizeTitleInfo info = pmmService.nationalizeAndSave(Util.getLongValue(message, TITLE_ID), "INGESTED",
                Util.getStringValueTrimmed(message, SOURCE_COMPONENT_NAME), Util.getStringValueTrimmed(message, SOURCE_ENTITY_NAME),
                Util.getStringValueTrimmed(message, SOURCEID));

        // An ack is returned for both outcomes; the result value, not the message type, tells
        // success from failure.
        WorkflowMessage resultMessage = new WorkflowMessage(message.getMessageUID(), message.getKey(), WorkflowMessage.MessageType.ack);

        if (!info.isSuccessfulNationalization())
        {
            resultMessage.putValue("result", "false");

            // The error text is truncated so the reply carries at most 1023 characters of it.
            resultMessage.putValue("errorMessage", trim(info.getErrorMessage()));
        }
        else
        {
            resultMessage.putValue("result", "true");
        }

        return resultMessage;
    }

    /**
     * Truncates the given string to a max length.
     * 
     * @param errorMessage the string to be trimmed
     * @return the trimmed string
     */
    private String trim(String errorMessage)
    {
        // Null is returned as null. Strings of 1021 characters or fewer are returned unchanged.
        if ((errorMessage != null) && (errorMessage.length() > MAX_LENGTH))
        {
            // The text keeps its first 1020 characters and ends with "..."; for example, a
            // 1500-character message becomes 1023 characters long.
            errorMessage = errorMessage.substring(0, MAX_LENGTH - 1) + "...";
        }

        return errorMessage;
    }
}
