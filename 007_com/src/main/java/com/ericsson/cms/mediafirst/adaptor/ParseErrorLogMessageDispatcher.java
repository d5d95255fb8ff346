/*
 * Checks an upload task's outcome from its log files. It requires success and failure log path
 * prefixes and a title name pattern, then passes them with the destination's name to
 * MediaFirstErrorLogUtil. It returns an ack holding whatever error text that lookup yields, so the
 * reply is an ack even when the task itself failed. Only an exception, such as a missing field,
 * turns the reply into a nack.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.util.MediaFirstErrorLogUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

/**
 * Parse Log Message for UA, to see whether the task is successful, if not returns the error message for task
 */
public class ParseErrorLogMessageDispatcher extends AbstractMediaFirstMessageDispatcher
{
    private static final Logger logger = Logger.getLogger(ParseErrorLogMessageDispatcher.class);

    public ParseErrorLogMessageDispatcher()
    {
        super();
    }

    public ParseErrorLogMessageDispatcher(IDispatcherConfiguration conf, IDestination destination)
    {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage)
    {
        try
        {
            Util.validateRequired(workflowMessage, MediaFirstWfsMessageConstant.SUCCESS_LOG_PATH_PREFIX,
                                  MediaFirstWfsMessageConstant.FAILURE_LOG_PATH_PREFIX,
                                  MediaFirstWfsMessageConstant.TITLE_NAME_PATTERN);
            String successlogPathPrefix = Util.getStringValueTrimmed(workflowMessage,
                                                                     MediaFirstWfsMessageConstant.SUCCESS_LOG_PATH_PREFIX);
            String failurelogPathPrefix = Util.getStringValueTrimmed(workflowMessage,
                                                                     MediaFirstWfsMessageConstant.FAILURE_LOG_PATH_PREFIX);
            String titleNamePattern = Util.getStringValueTrimmed(workflowMessage,
                                                                 MediaFirstWfsMessageConstant.TITLE_NAME_PATTERN);

            // The destination name is handed to the lookup as the resource name.
            String resourceName = getDestination().getName();

            String errMsg = MediaFirstErrorLogUtil.retrieveErrorMessage(successlogPathPrefix, failurelogPathPrefix,
                                                                        titleNamePattern, resourceName);
            WorkflowMessage ack = WorkflowMessageFactory.createAckMessage(workflowMessage);
            // The lookup result is stored as given under errorMessage, which is a different key
            // from the error-message key that nacks use.
            ack.putValue(MediaFirstWfsMessageConstant.ERROR_MESSAGE, errMsg);
            return ack;
        }
        catch (Exception e)
        {
            String nackMsg = "Error occurs when parse Upload Agent error log";
            logger.warn(nackMsg, e);
            // The nack text is the exception's localized message, not the fixed warning logged
            // above.
            return generateNackMessage(workflowMessage, e.getLocalizedMessage());
        }
    }
}
