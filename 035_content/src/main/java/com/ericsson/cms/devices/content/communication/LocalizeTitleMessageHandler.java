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
 * The LocalizeTitleMessageHandler class is responsible for localizing a title via
 * a message on the bus.
 */
@Deprecated
public class LocalizeTitleMessageHandler extends CMDeprecatedDispatcher
{
    /**
     * These are the message keys read by this handler; all four are required below.
     */
    private static final String TITLE_ID = "titleId";
    private static final String SOURCE_COMPONENT_NAME = "sourceComponentName";
    private static final String SOURCE_ENTITY_NAME = "sourceEntityName";
    private static final String SOURCEID = "sourceId";

    /**
     * Constructor.
     * 
     * @param conf
     */
    public LocalizeTitleMessageHandler(IDispatcherConfiguration conf, IDestination destination)
    {
        // The message code and display name passed here identify this handler to the deprecated
        // dispatcher base.
        super(conf, destination, "01CM19", "Localize");
    }

    /**
     * Handles incoming message - runs localization against the given title.
     * 
     * @param message the incoming message.
     * 
     * @return an ack message whose result value tells whether localization succeeded,
     * with the error message if it did not.
     * 
     * @throws PMMException
     * @throws TitleValidationException
     */
    public WorkflowMessage handleWorkflowMessage(WorkflowMessage message) throws PMMException, TitleValidationException
    {
        // All four values must be present. Unlike the nationalize handler, localize requires the
        // source component, entity and id.
        Util.validateRequired(message, new String[]
        {
            TITLE_ID, SOURCE_COMPONENT_NAME, SOURCE_ENTITY_NAME, SOURCEID
        });

        IPMMService pmmService = ServiceRegistry.getDefault().lookup(IPMMService.class);
        // Localization is the same nationalize-and-save operation run with the "TARGETED" mode;
        // the source values are trimmed before use.
        NationalizeTitleInfo info = pmmService.nationalizeAndSave(Util.getLongValue(message, TITLE_ID), "TARGETED",
                Util.getStringValueTrimmed(message, SOURCE_COMPONENT_NAME), Util.getStringValueTrimmed(message, SOURCE_ENTITY_NAME),
                Util.getStringValueTrimmed(message, SOURCEID));

        // An ack is returned for both outcomes; the result value, not the message type, tells
        // success from failure.
        WorkflowMessage resultMessage = new WorkflowMessage(message.getMessageUID(), message.getKey(), WorkflowMessage.MessageType.ack);

        if (!info.isSuccessfulNationalization())
        {
            resultMessage.putValue("result", "false");

            // The error text is passed on as it is, with no length limit.
            resultMessage.putValue("errorMessage", info.getErrorMessage());
        }
        else
        {
            resultMessage.putValue("result", "true");
        }

        return resultMessage;
    }
}
