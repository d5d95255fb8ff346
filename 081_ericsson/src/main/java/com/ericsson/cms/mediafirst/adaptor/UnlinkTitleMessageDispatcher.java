/*
 * Unlinks a title through the REST client: the required title id is read trimmed and passed to
 * unlinkTitle, and buildResponse turns the reply into the outgoing message. Failures are logged
 * and rethrown unchecked.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class UnlinkTitleMessageDispatcher extends AbstractMediaFirstMessageDispatcher {

    /**
     * Constant for Logger.
     */
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(UnlinkTitleMessageDispatcher.class));

    /**
     * Default constructor of UnlinkTitleMessageDispatcher.
     */
    public UnlinkTitleMessageDispatcher() {
    }

    /**
     * Constructor of UnlinkTitleMessageDispatcher.
     */
    public UnlinkTitleMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    /**
     * send request to MediaFirst to unlink the title.
     */
    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        try {
            // Validation comes before both the read and the client call, and anything it throws
            // ends in the catch block below.
            Util.validateRequired(workflowMessage, new String[] { "mfTitleId" });
            String mfTitleId = Util.getStringValueTrimmed(workflowMessage, "mfTitleId");
            return buildResponse(workflowMessage, getMediaFirstRestClient().unlinkTitle(mfTitleId));
        } catch (Exception e) {
            // The fixed text ends with a space before the cause's message. The same text is logged
            // and used for the rethrown exception, which keeps the cause.
            String nackMsg = "An error occurs during the Title unlinking. " + e.getMessage();
            logger.error(nackMsg, e);
            throw new RuntimeException(nackMsg, e);
        }
    }

}
