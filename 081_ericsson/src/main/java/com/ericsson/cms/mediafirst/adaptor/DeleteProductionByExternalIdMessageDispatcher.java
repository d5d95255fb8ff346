/*
 * Deletes a MediaFirst production by the externalId in the message. The id is required and
 * trimmed, then passed with the productions path template to the client's generic delete. The
 * client's result is returned through buildResponse.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class DeleteProductionByExternalIdMessageDispatcher extends AbstractMediaFirstMessageDispatcher {
    
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(DeleteProductionByExternalIdMessageDispatcher.class));
    
    /**
     * Parameter Name for the "externalId" of the production
     */
    private static final String EXTERNAL_ID = "externalId";

    public DeleteProductionByExternalIdMessageDispatcher() {
        super();
    }

    public DeleteProductionByExternalIdMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        try {
            Util.validateRequired(workflowMessage, EXTERNAL_ID);
            String externalId = Util.getStringValueTrimmed(workflowMessage, EXTERNAL_ID);
            return buildResponse(workflowMessage, getMediaFirstRestClient().deleteMFResourceById("/v1/productions/%s", externalId));
        } catch (Exception ex) {
            // Errors of any kind are logged with the cause's message appended and rethrown as
            // MediaFirstRunTimeException.
            String nackMsg = "An error occurs during Production deletion."+ ex.getMessage();
            logger.error(nackMsg, ex);
            throw new MediaFirstRunTimeException(nackMsg, ex);
        }        
    }
}
