/*
 * Checks that a title exists, then sends a title-ingested event for it to the rules engine and
 * answers with an empty ack. The existence check comes first, so no event is sent for a missing
 * title. Persistence failures map to ERR-003 and runtime failures to ERR-001. Each is wrapped in a
 * MessageHandlerException that keeps the original exception as its cause and its localized message
 * as text.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.communication;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;

/** Sends a title ingested event to the rules engine. */
public class SendTitleIngestedEventToRulesEngine
        extends AbstractMessageHandler
{
    /* (non-Javadoc)
     * @see com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler#performOperation(
     *              com.sysavio.workflow.message.WorkflowMessage,
     *              com.sysavio.workflow.message.WorkflowMessage)
     */
    @Transactional
    @Override
    protected WorkflowMessage performOperation(final WorkflowMessage requestMessage,
                                               final WorkflowMessage responseMessage)
        throws Exception
    {
        // Validate the request message.
        validateRequired(requestMessage, "titleId");

        // Get the title.
        final long titleId = Util.getLongValue(requestMessage, "titleId");

        // Verify if the title exists.
        String msg;
        // The registry lookup sits inside this try, so a runtime failure there is also reported as
        // ERR-001.
        try {
            final ServiceRegistry serviceRegistry = ServiceRegistry.getDefault();
            final ITitleManager titleManager = serviceRegistry.lookup(ITitleManager.class);
            titleManager.verifyTitleExists(titleId);
        } catch (final TitlePersistenceException e) {
            msg = e.getLocalizedMessage();
            throw new MessageHandlerException("ERR-003", msg, e);
        } catch (final RuntimeException e) {
            msg = e.getLocalizedMessage();
            throw new MessageHandlerException("ERR-001", msg, e);
        }

        // Send to rules engine
        try {
            // This runs only after verifyTitleExists returns normally, and a runtime failure while
            // sending is reported as ERR-001.
            RulesEngineFacade.sendIngestedEvent(titleId);
        } catch (final RuntimeException e) {
            msg = e.getLocalizedMessage();
            throw new MessageHandlerException("ERR-001", msg, e);
        }
        // The ack carries only the request's UID and key, and the passed-in response is ignored.
        return new WorkflowMessage(
                requestMessage.getMessageUID(),
                requestMessage.getKey(),
                WorkflowMessage.MessageType.ack
               );
    }
}
