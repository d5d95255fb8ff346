/*
 * Deletes a MediaFirst location by its external id. The required externalId field is read trimmed
 * and handed to the client's generic delete along with the locations path template, and the result
 * becomes the reply through buildResponse.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class DeleteLocationByExternalIdMessageDispatcher extends AbstractMediaFirstMessageDispatcher {
    
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(DeleteLocationByExternalIdMessageDispatcher.class));
    
    /**
     * Parameter Name for the "externalId" of the location
     */
    private static final String EXTERNAL_ID = "externalId";

    public DeleteLocationByExternalIdMessageDispatcher() {
        super();
    }

    public DeleteLocationByExternalIdMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        try {
            Util.validateRequired(workflowMessage, EXTERNAL_ID);
            String externalId = Util.getStringValueTrimmed(workflowMessage, EXTERNAL_ID);
            // The path template and the id reach the client as two separate arguments.
            return buildResponse(workflowMessage, getMediaFirstRestClient().deleteMFResourceById("/v1/locations/%s", externalId));
        } catch (Exception ex) {
            // Every exception is caught and logged, with its message appended straight after the
            // period and no space, then rethrown as MediaFirstRunTimeException.
            String nackMsg = "An error occurs during Location deletion."+ ex.getMessage();
            logger.error(nackMsg, ex);
            throw new MediaFirstRunTimeException(nackMsg, ex);
        }        
    }
}
