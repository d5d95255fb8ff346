/*
 * Finds the error text for a title in upload log files and returns it on an acknowledgement
 * message. performOperation checks and reads three trimmed inputs: the success and failure log
 * path prefixes and a title name pattern. It takes the destination name as the resource name and
 * hands all four values to MediaFirstErrorLogUtil.retrieveErrorMessage. Unlike the lookup
 * dispatchers, it makes no REST call and builds the ack directly. Any failure is logged and
 * rethrown as RuntimeException.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.util.MediaFirstErrorLogUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

/**
 * ParseErrorLogMessageDispatcher: base on success log path prefix, failure
 * log path prefix and title name pattern to retrieve the error message
 */
public class ParseErrorLogMessageDispatcher extends AbstractMediaFirstMessageDispatcher {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(ParseErrorLogMessageDispatcher.class));

    public ParseErrorLogMessageDispatcher() {
    }

    public ParseErrorLogMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        try {
            // check if success log path prefix, failure log path and titleNamePattern null or empty
            Util.validateRequired(workflowMessage, MediaFirstWfsMessageConstant.SUCCESS_LOG_PATH_PREFIX,
                                                   MediaFirstWfsMessageConstant.FAILURE_LOG_PATH_PREFIX,
                                                   MediaFirstWfsMessageConstant.TITLE_NAME_PATTERN);
            String successlogPathPrefix = Util.getStringValueTrimmed(workflowMessage,
                                                              MediaFirstWfsMessageConstant.SUCCESS_LOG_PATH_PREFIX);  
            String failurelogPathPrefix = Util.getStringValueTrimmed(workflowMessage,
                                                                     MediaFirstWfsMessageConstant.FAILURE_LOG_PATH_PREFIX);
            String titleNamePattern = Util.getStringValueTrimmed(workflowMessage,
                                                                 MediaFirstWfsMessageConstant.TITLE_NAME_PATTERN); 
            
            // The resource name comes from the configured destination, not from the message, so
            // the workflow input cannot change it.
            String resourceName = getDestination().getName();
            
            String errMsg = MediaFirstErrorLogUtil.retrieveErrorMessage(successlogPathPrefix, 
                                                                        failurelogPathPrefix,
                                                                        titleNamePattern,
                                                                        resourceName);
            
            // The ack is created from the incoming message, and the error text is the only value
            // added to it.
            WorkflowMessage ack = WorkflowMessageFactory.createAckMessage(workflowMessage);
            ack.putValue(MediaFirstWfsMessageConstant.ERROR_MESSAGE,
                         errMsg);
            return ack;
        } catch (Exception e) {
            String nackMsg = "An error occurs during the process of parsing Upload Agent error log";
            logger.error(nackMsg, e);
            // Unlike the other dispatchers in this package, the nack text leaves out the cause's
            // message; the cause is still attached.
            throw new RuntimeException(nackMsg, e);
        }
    }        
    
}
