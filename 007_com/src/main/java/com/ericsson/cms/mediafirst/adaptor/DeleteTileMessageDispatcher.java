/*
 * Handles a delete-title request: it requires a title id, trims it, calls MediaFirst to delete
 * that title, and maps the result to an ack or nack through buildResponse. Missing fields, client
 * errors and any other exception are logged as warnings and answered with a nack carrying the
 * exception's localized message.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class DeleteTileMessageDispatcher extends AbstractMediaFirstMessageDispatcher
{
    private static final Logger logger = Logger.getLogger(DeleteTileMessageDispatcher.class);

    public DeleteTileMessageDispatcher()
    {
        super();
    }

    public DeleteTileMessageDispatcher(IDispatcherConfiguration conf, IDestination destination)
    {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage)
    {
        try
        {
            Util.validateRequired(workflowMessage, MediaFirstWfsMessageConstant.TITLE_ID);
            String titleId = Util.getStringValueTrimmed(workflowMessage, MediaFirstWfsMessageConstant.TITLE_ID);
            return buildResponse(workflowMessage, getMediaFirstRestClient().deleteTitle(titleId));
        }
        catch (Exception e)
        {
            String nackMsg = "Error occurs when to delete Title";
            logger.warn(nackMsg, e);
            return generateNackMessage(workflowMessage, e.getLocalizedMessage());
        }
    }
}
