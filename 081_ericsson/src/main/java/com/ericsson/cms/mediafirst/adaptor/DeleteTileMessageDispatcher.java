/*
 * Reads a title id from mfTitleId and calls the client's deleteTitle with it. The result becomes
 * the reply through buildResponse, and any failure is logged and rethrown unchecked.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class DeleteTileMessageDispatcher extends AbstractMediaFirstMessageDispatcher {
    
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(DeleteTileMessageDispatcher.class));

    public DeleteTileMessageDispatcher() {
        super();
    }

    public DeleteTileMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        try {
            // The check shares the try with the delete call, so a failed check and a failed call
            // take the same error path.
            Util.validateRequired(workflowMessage, "mfTitleId");
            String titleId = Util.getStringValueTrimmed(workflowMessage, "mfTitleId");
            return buildResponse(workflowMessage, getMediaFirstRestClient().deleteTitle(titleId));
        } catch (Exception ex) {
            String nackMsg = "An error occurs during Title deletion." + ex.getMessage();
            logger.error(nackMsg, ex);
            // This is a plain RuntimeException carrying the logged text, which ends with the
            // cause's message.
            throw new RuntimeException(nackMsg, ex);
        }
    }
}
