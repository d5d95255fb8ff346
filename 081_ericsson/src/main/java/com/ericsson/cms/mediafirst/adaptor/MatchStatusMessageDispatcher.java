/*
 * Asks the remote service for the match status between two titles and returns the result exactly
 * as buildResponse builds it, adding nothing of its own. Both ids go through the required-field
 * check and are read trimmed before the single REST call. Failures are logged and rethrown as
 * RuntimeException with the original message appended.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.client.MediaFirstResponse;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

/**
 * MatchStatusMessageDispatcher: base on mediaFirst titleId1 and titleId2 to
 * request the match status between the two titles
 */
public class MatchStatusMessageDispatcher extends AbstractMediaFirstMessageDispatcher {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(MatchStatusMessageDispatcher.class));
        
    public MatchStatusMessageDispatcher() {
    }

    public MatchStatusMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        try {
            // check if titleId1 and titleId2 in WorkflowMessage are null or empty
            Util.validateRequired(workflowMessage, MediaFirstWfsMessageConstant.TITLE_ID1);
            // Both checks come before either id is read and before any remote call is made.
            Util.validateRequired(workflowMessage, MediaFirstWfsMessageConstant.TITLE_ID2);
            String titleId1 = Util.getStringValueTrimmed(workflowMessage,
                                                         MediaFirstWfsMessageConstant.TITLE_ID1);
            String titleId2 = Util.getStringValueTrimmed(workflowMessage,
                                                         MediaFirstWfsMessageConstant.TITLE_ID2);            
            // The ids are passed in message order, titleId1 first.
            MediaFirstResponse mfResponse = getMediaFirstRestClient().matchStatus(titleId1, titleId2);

            return buildResponse(workflowMessage, mfResponse);
        } catch (Exception e) {
            // The exception's message follows the period directly, with no space between them.
            String nackMsg = "Failed to match status."   + e.getMessage();
            logger.error(nackMsg, e);
            throw new RuntimeException(nackMsg, e);
        }
    }
    
}
