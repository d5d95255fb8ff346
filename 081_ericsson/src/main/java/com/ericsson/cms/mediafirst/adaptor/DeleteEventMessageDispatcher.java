/*
 * Deletes the MediaFirst event named by the message's externalId field. The trimmed id and the
 * events path template go to the REST client's generic delete. The inherited buildResponse turns
 * the client's result into the reply.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class DeleteEventMessageDispatcher extends AbstractMediaFirstMessageDispatcher {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(DeleteEventMessageDispatcher.class));

    /**
     * Message key for the event id. It is protected, so other classes in this package and any
     * subclasses can read the same key.
     */
    protected static final String EXTERNAL_ID = "externalId";

    public DeleteEventMessageDispatcher() {
        super();
    }

    public DeleteEventMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        try {
            Util.validateRequired(workflowMessage, EXTERNAL_ID);
            String externalId = Util.getStringValueTrimmed(workflowMessage, EXTERNAL_ID);
            logger.debug(String.format("externalId:%s", externalId));
            return buildResponse(workflowMessage, getMediaFirstRestClient().deleteMFResourceById("/v1/events/%s", 
                    externalId));
        } catch (Exception ex) {
            // Any failure is logged and rethrown as MediaFirstRunTimeException with the cause
            // chained, whether it comes from the field check or from the client. The cause's text
            // is not added to this message.
            String errorMsg = "An error occurs during Event deletion";
            logger.error(errorMsg, ex);
            throw new MediaFirstRunTimeException(errorMsg, ex);
        }        
    }
}
